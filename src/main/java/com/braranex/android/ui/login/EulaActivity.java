/*
 * Shows the EULA in a web view and reports the user's choice as the activity result code, using
 * ConsentOption ordinals. Agree stores the bundled EULA asset URL as the accepted one and finishes
 * with ACCEPTED. Disagree opens a confirm dialog with two paths. Its positive path logs out and
 * then finishes with DECLINED. Its negative path opens the system uninstall screen for this
 * package. Back moves through the web view's history before leaving the activity.
 */
package com.braranex.android.ui.login;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;

import com.BHTV.R;
import com.braranex.android.service.auth.BhtvLoginService;
import com.braranex.android.ui.base.LoggedInActivity;
import com.braranex.android.ui.dialogs.ConfirmAlertDialog;
import com.braranex.android.ui.utils.SppImages;
import com.braranex.android.util.AppLog;
import com.braranex.android.util.WebViewSetup;

public class EulaActivity extends LoggedInActivity {
    public static final String TAG = EulaActivity.class.getSimpleName();

    private WebView webView;
    public Button disagreeButton;
    public Button agreeButton;

    @Override
    public void onCreateHook(Bundle savedInstanceState) {
        setContentView(R.layout.eula_activity);
        webView = (WebView) findViewById(R.id.eulaWebView);
        SppImages.applySppLogo((ImageView) findViewById(R.id.sppBhnLogo), getApplicationContext());

        // Configuration happens before loadUrl so the settings apply to the first page load.
        WebViewSetup.configure(webView);

        webView.loadUrl(BhtvLoginService.getEulaUrl());
        webView.setVisibility(View.VISIBLE);

        AppLog.debug(TAG, "Loading eula to webview: "  + BhtvLoginService.getEulaUrl());

        agreeButton = (Button) findViewById(R.id.agreeButton);
        agreeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The stored URL is the local asset, not the remote URL loaded into the web view
                // above.
                BhtvLoginService.LoginManagerHolder.instance().setEulaAcceptedUrl("file:///android_asset/eula.html");
                // The result code is the enum's ordinal, so callers must compare against ordinals,
                // and reordering ConsentOption changes the codes.
                setResult(ConsentOption.ACCEPTED.ordinal());
                finish();
            }
        });

        disagreeButton = (Button) findViewById(R.id.disagreeButton);
        disagreeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ConfirmAlertDialog eulaDialog = new ConfirmAlertDialog(EulaActivity.this,
                        R.string.eulaDisagreeDialogLogin, R.string.eulaDisagreeDialogUninstall) {
                    @Override
                    public void onPositive() {
                        // Setting the result and finishing wait for the logout callback, so the
                        // activity stays open until logout reports completion.
                        BhtvLoginService.LoginManagerHolder.instance().logout(
                                new BhtvLoginService.LogoutCallback() {
                                    @Override
                                    public void onComplete() {
                                        EulaActivity.this.setResult(ConsentOption.DECLINED.ordinal());
                                        EulaActivity.this.finish();
                                    }
                                }
                        );
                    }

                    @Override
                    public void onNegative() {
                        // Builds a package: URI for this app and asks the system to delete it.
                        // This path sets no result and does not finish the activity.
                        Uri packageURI = Uri.fromParts("package", EulaActivity.this.getPackageName(), null);
                        Intent intent = new Intent(Intent.ACTION_DELETE, packageURI);
                        EulaActivity.this.startActivity(intent);
                    }
                };
                eulaDialog.setTitle(R.string.eulaDisagreeDialogTitle).setMessage(R.string.disagree_alert).show();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Links followed inside the EULA are undone one by one before back closes the activity.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
