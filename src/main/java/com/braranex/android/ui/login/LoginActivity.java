/*
 * Drives sign-in from the form to the first screen. login() shows a progress dialog and hands the
 * typed credentials and the hidden WebView to BhtvLoginService, which answers through onSuccess or
 * onError. On success, the EULA is shown first if it has not been accepted, and onActivityResult
 * then either continues or signs out. loadThenNavigate passes this activity, the AutoLoadListener,
 * to LoginNavigator. onLoadComplete then reports a failure, refuses an account without access, or
 * opens the first screen. Each step is also reported to the analytics session reporter.
 */
package com.braranex.android.ui.login;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;

import com.BHTV.R;
import com.braranex.android.service.ServiceManager;
import com.braranex.android.service.analytics.Analytics;
import com.braranex.android.service.analytics.AnalyticsEnums.AccountEvent;
import com.braranex.android.service.analytics.AnalyticsEnums.ErrorCategory;
import com.braranex.android.service.analytics.AnalyticsEnums.InitiatorType;
import com.braranex.android.service.analytics.StartupHelper;
import com.braranex.android.service.auth.BhtvLoginService;
import com.braranex.android.service.auth.BhtvLoginService.LoginCallback;
import com.braranex.android.service.auth.InvalidCredentialsException;
import com.braranex.android.service.autoload.AutoLoadListener;
import com.braranex.android.service.capabilities.CapabilitiesService;
import com.braranex.android.service.config.ActivityConfigHolder;
import com.braranex.android.service.config.BhtvConfigSettings;
import com.braranex.android.ui.base.BHNBaseActivity;
import com.braranex.android.ui.dialogs.AlertDialogBuilder;
import com.braranex.android.util.AppLog;

/**
 * The sign-in form: user name and password are checked by BhtvLoginService through a hidden
 * WebView; a first sign-in goes through the EULA, then LoginNavigator preloads and opens the first
 * screen, as the SplashScreen does for saved credentials.
 */
public class LoginActivity extends BHNBaseActivity implements LoginCallback, AutoLoadListener {

	private static final String TAG = LoginActivity.class.getSimpleName();

	private static final int EULA_REQUEST = 100;

	private EditText usernameText;
	private EditText passwordText;
	private WebView hiddenWebView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_activity);
		setupLogo();

		usernameText = (EditText) findViewById(R.id.loginUsername);
		passwordText = (EditText) findViewById(R.id.loginPassword);
		String savedUsername = BhtvLoginService.SINGLETON.get().getUsername();
		if (savedUsername != null) {
			usernameText.setText(savedUsername);
		}

		hiddenWebView = (WebView) findViewById(R.id.hiddenWebViewLogin);
		// BhtvLoginService uses this hidden view in login(), so JavaScript and its client are set
		// up here, once, before any sign-in.
		hiddenWebView.getSettings().setJavaScriptEnabled(true);
		hiddenWebView.setWebViewClient(new LoginWebViewClient(hiddenWebView, this));

		((Button) findViewById(R.id.loginButton)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				login();
			}
		});

		// The three links read their addresses from the loaded configuration when tapped. Each tap
		// is reported first; the two forgot links send the user name as typed, without trimming.
		final BhtvConfigSettings settings = ActivityConfigHolder.CONFIG_HOLDER.get().getConfigRoot().getSettings();
		findViewById(R.id.loginForgotUsername).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Analytics.holder.get().getSessionReporter().sendLoginAction(AccountEvent.forgotUsername, InitiatorType.user, usernameText.getText().toString());
				openUrl(settings.getUrlForgotUserName());
			}
		});
		findViewById(R.id.loginForgotPassword).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Analytics.holder.get().getSessionReporter().sendLoginAction(AccountEvent.forgotPassword, InitiatorType.user, usernameText.getText().toString());
				openUrl(settings.getUrlForgotPassword());
			}
		});
		findViewById(R.id.loginRegister).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Analytics.holder.get().getSessionReporter().sendLoginAction(AccountEvent.registered, InitiatorType.user, null);
				openUrl(settings.getUrlRegistration());
			}
		});

		Analytics.holder.get().getSessionReporter().sendLoginAction(AccountEvent.pageViewed, InitiatorType.user, null);
	}

	private void login() {
		// The user name is trimmed, but the password is sent exactly as typed, spaces included.
		String username = usernameText.getText().toString().trim();
		String password = passwordText.getText().toString();
		Analytics.holder.get().getSessionReporter().sendLoginAction(AccountEvent.login, InitiatorType.user, username);
		// This progress dialog stays up until onError, the EULA step or onLoadComplete dismisses
		// it.
		showProgressDialog(getString(R.string.authenticating));
		BhtvLoginService.SINGLETON.get().login(this, username, password, this, hiddenWebView);
	}

	private void openUrl(String url) {
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}

	@Override
	public void onSuccess() {
		AppLog.info(TAG, "onSuccess()");
		Analytics.holder.get().getSessionReporter().sendNewSessionId();
		Analytics.holder.get().getSessionReporter().sendLoginActionComplete(true, null, "");
		// An accepted EULA goes straight to loading. Otherwise the progress dialog is closed
		// first, and the EULA opens under EULA_REQUEST so that the choice comes back to
		// onActivityResult.
		if (BhtvLoginService.SINGLETON.get().isEulaAccepted()) {
			loadThenNavigate();
		} else {
			dismissProgressDialogs();
			Analytics.holder.get().getSessionReporter().sendLoginAction(AccountEvent.TOUViewed, InitiatorType.user, null);
			startActivityForResult(new Intent(this, EulaActivity.class), EULA_REQUEST);
		}
	}

	@Override
	public void onError(Throwable throwable) {
		AppLog.info(TAG, "onError() ", throwable);
		dismissProgressDialogs();
		// The password is always cleared after a failure, while the user name stays for another
		// try.
		passwordText.setText("");
		// Only a rejected name or password counts as a user error and gets the plain invalid-login
		// dialog. Any other failure is reported as a service error, and its dialog also carries
		// the cause through setError.
		if (throwable instanceof InvalidCredentialsException) {
			Analytics.holder.get().getSessionReporter().sendLoginActionComplete(false, ErrorCategory.userAuthenticationError, usernameText.getText().toString());
			showDialog(new AlertDialogBuilder(this).setTitle(R.string.invalidLoginTitle).setMessage(R.string.login_failure_default_msg));
		} else {
			Analytics.holder.get().getSessionReporter().sendLoginActionComplete(false, ErrorCategory.serviceError, usernameText.getText().toString());
			showDialog(new AlertDialogBuilder(this).setError(throwable).setTitle(R.string.loginErrorTitle).setMessage(R.string.error_message));
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == EULA_REQUEST) {
			// Acceptance means the result code equals ConsentOption.ACCEPTED.ordinal(); any other
			// code takes the logout branch when a session exists.
			if (resultCode == ConsentOption.ACCEPTED.ordinal()) {
				loadThenNavigate();
			} else if (BhtvLoginService.SINGLETON.get().isLoggedIn()) {
				// left the EULA without agreeing: the sign-in does not stand
				BhtvLoginService.SINGLETON.get().logout(null);
			}
		}
	}

	private void loadThenNavigate() {
		// Shows a loading dialog while LoginNavigator fetches the configuration; onLoadComplete
		// dismisses it.
		showProgressDialog(getString(R.string.loading));
		LoginNavigator.fetchConfigThenNavigate(this);
	}

	@Override
	public void onLoadComplete(boolean successful, Throwable exception) {
		AppLog.info(TAG, "onLoadComplete() ready=", successful);
		// The auto-load is marked done and the dialog closed before any branch, so no outcome
		// leaves progress showing.
		StartupHelper.INSTANCE.markAutoLoadDone();
		dismissProgressDialogs();
		// A failed load stops here only when no capability is available. For example, a failure
		// while capabilities are already present still goes on to the access check and can
		// navigate.
		if (!successful && !ServiceManager.isCapabilityAvailable()) {
			showDialog(new AlertDialogBuilder(this).setError(exception).setTitle(R.string.error_header).setMessage(R.string.error_message));
		} else if (!CapabilitiesService.SERVICE.get().getAllCapabilities().isAuthorizeToUseBhtv()) {
			showDialog(new AlertDialogBuilder(this) {
				protected void onOk() {
					// user has been disabled from accessing online video
					ServiceManager.clearPrelogin();
					BhtvLoginService.SINGLETON.getInstance().setParentalControl(false);
					// just logout; the user stays on this form
					BhtvLoginService.SINGLETON.getInstance().logout(null);
				}
			}.setTitle(getResources().getString(R.string.accessDisabledTitle))
					.setMessage(getResources().getString(R.string.accessDisabled)));
		} else {
			// Reached for an authorized account whose load succeeded or whose capabilities are
			// still available.
			LoginNavigator.navigateFromSplash(this, true);
		}
	}
}
