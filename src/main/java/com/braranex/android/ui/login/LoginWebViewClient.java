/*
 * Drives the hidden login WebView: it keeps every navigation inside the view, decides how
 * certificate errors are handled, and after each page load either records bad credentials or saves
 * the session cookies with BhtvLoginService. The WebView given to the constructor is the one
 * disabled once a result is known.
 */
package com.braranex.android.ui.login;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.http.SslError;
import android.webkit.CookieManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.BHTV.R;
import com.braranex.android.service.auth.BhtvLoginService;
import com.braranex.android.service.devprefs.DeveloperPreferenceStore;
import com.braranex.android.ui.base.BHNBaseActivity;
import com.braranex.android.util.AppLog;

@SuppressLint("NewApi")
public class LoginWebViewClient extends WebViewClient {

	private WebView webView;
	private BHNBaseActivity activity;
	/**
	 * The shared CookieManager from which page cookies are read and which is emptied after each
	 * result.
	 */
	CookieManager cookieManager = CookieManager.getInstance();

	public LoginWebViewClient(WebView webView, BHNBaseActivity activity) {
		this.webView = webView;
		this.activity = activity;
	}

	@Override
	public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
		// With the developer option set the load continues; otherwise the user gets an error
		// dialog whose OK cancels the load and finishes the activity.
		if (DeveloperPreferenceStore.getInstance().isDisableSslCertificateChecks()) {
			handler.proceed();
		} else {
			activity.dismissProgressDialogs();
			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			String message = activity.getResources().getString(R.string.error_message);
			builder.setTitle(activity.getResources().getString(R.string.error_header)).setMessage(message).setPositiveButton("OK",
			new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					// Cancel the load that hit the certificate error
					handler.cancel();
					dialog.dismiss();
					activity.finish();
				}
			} ).show();
		}
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		// Returning true after loading the URL here keeps every redirect inside this WebView
		// rather than handing it to another app.
		view.loadUrl(url);
		return true;

	}

	@Override
	public void onPageFinished(WebView view, String url) {
	try{
		super.onPageFinished(view, url);
		String cookie = null;
		// An ae=true URL marks bad credentials; cookie stays null on that path, so the save step
		// below is skipped.
		if (url.contains("ae=true")) {
			cookieManager.removeAllCookie();
			BhtvLoginService.SINGLETON.getInstance().clearCookies();
			webView.setEnabled(false);
			BhtvLoginService.SINGLETON.getInstance().setInvalidCredentials(true);
		} else {
			cookie = cookieManager.getCookie(url);
		}

		if (cookie != null && cookie.contains("vs_guid")) {
			// The Wayfarer cookie runs to its own ';', wherever it stands among the cookies
			int wayfarerStart = cookie.indexOf("Wayfarer");
			// Example: for a=1; Wayfarer=xyz; vs_guid=2 the extracted part is Wayfarer=xyz; when
			// Wayfarer comes last it runs to the end of the string, and when it is absent null is
			// saved beside the full cookie string.
			int wayfarerEnd = cookie.indexOf(';', Math.max(wayfarerStart, 0));
			String wayfarer = wayfarerStart < 0 ? null : cookie.substring(wayfarerStart, wayfarerEnd < 0 ? cookie.length() : wayfarerEnd);
			BhtvLoginService.SINGLETON.getInstance().saveCookies(cookie, wayfarer);
			cookieManager.removeAllCookie();
			webView.setEnabled(false);
			BhtvLoginService.SINGLETON.getInstance().setInvalidCredentials(false);
		}
	}catch(Exception e){
		// Any exception from the steps above is logged here, so this WebView callback never
		// throws.
		AppLog.error("HiddenViewClient", "SSL Exception: "+e);
		}
	}
}
