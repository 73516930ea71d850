/*
 * Runs the startup sequence behind the splash image. After an optional delay it resets services
 * and fetches the activity config. onResult then applies that config, checks deprecation and
 * starts authentication through saved credentials, a developer customer cookie or the login
 * screen. A successful login leads, sometimes via the secure prompt, to
 * LoginNavigator.fetchConfigThenNavigate, and its onLoadComplete call chooses between error
 * dialogs and navigation. Each callback first finishes the screen if it is no longer resumed, and
 * startTimeMillis, loginReady and inHomeChecked carry state between the timed steps and network
 * callbacks.
 */
package com.braranex.android.ui.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;

import com.BHTV.R;
import com.braranex.android.service.Preferences;
import com.braranex.android.service.ServiceManager;
import com.braranex.android.service.analytics.Analytics;
import com.braranex.android.service.analytics.AnalyticsEnums.AccountEvent;
import com.braranex.android.service.analytics.AnalyticsEnums.ErrorCategory;
import com.braranex.android.service.analytics.AnalyticsEnums.InitiatorType;
import com.braranex.android.service.analytics.StartupHelper;
import com.braranex.android.service.auth.BhtvLoginService;
import com.braranex.android.service.auth.BhtvLoginService.LoginCallback;
import com.braranex.android.service.auth.BhtvLoginService.LogoutCallback;
import com.braranex.android.service.auth.InvalidCredentialsException;
import com.braranex.android.service.autoload.AutoLoadListener;
import com.braranex.android.service.capabilities.CapabilitiesService;
import com.braranex.android.service.config.ActivityConfigFetcher;
import com.braranex.android.service.config.ActivityConfigHolder;
import com.braranex.android.service.config.ConfigRoot;
import com.braranex.android.service.config.DeprecationUtils;
import com.braranex.android.service.devprefs.DeveloperPreferenceStore;
import com.braranex.android.service.devprefs.DeveloperSettingsShortcutInstaller;
import com.braranex.android.service.http.HttpRequest;
import com.braranex.android.service.networkstatus.NetworkStatus;
import com.braranex.android.service.networkstatus.NetworkStatusService;
import com.braranex.android.ui.base.AnalyticsReporter;
import com.braranex.android.ui.base.BHNBaseActivity;
import com.braranex.android.ui.dialogs.AlertDialogBuilder;
import com.braranex.android.ui.dialogs.ConfirmAlertDialog;
import com.braranex.android.ui.dialogs.OkAlertDialog;
import com.braranex.android.ui.utils.OperatorMessageDialogs;
import com.braranex.android.ui.utils.SppImages;
import com.braranex.android.util.ActivityUtils;
import com.braranex.android.util.AppLog;
import com.braranex.android.util.async.ServiceUrls;
import com.c.a.a_2;

import java.util.Date;

public class SplashScreen extends BHNBaseActivity
	implements ActivityConfigFetcher.ConfigCallback, AutoLoadListener, LoginCallback {

	private ViewGroup splashLayout;
	private WebView hiddenWebView;
	/**
	 * Set when the posted startup runnable runs; while it is still 0, remainingSplashDelay sees a
	 * huge elapsed time and returns 0.
	 */
	private long startTimeMillis = 0;
	/**
	 * Makes the IN_HOME check in onNetworkChanged apply only to the first change after services
	 * are ready.
	 */
	private boolean inHomeChecked;

	/**
	 * Set once the auto-load has completed successfully and the next activity
	 * may be started.
	 */
	private boolean loginReady = false;

	/**
	 * Delay, in milliseconds, before the startup sequence begins. When positive,
	 * the minimum splash screen time is not enforced.
	 */
	private int startupDelayMsec = 0;


	/**
	 * FLAG_ACTIVITY_NEW_TASK lets this start the splash from a context that is not an activity;
	 * the delay travels as the STARTUP_DELAY_MSEC extra read in onCreate.
	 */
	public static void start(Context context, int startupDelayMsec) {
		Intent intent = new Intent(context, SplashScreen.class);
		intent.putExtra("STARTUP_DELAY_MSEC", startupDelayMsec);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splashscreen);
		splashLayout = (ViewGroup) findViewById(R.id.splashscreenLayout);
		SppImages.applySplashBackground((android.widget.ImageView) findViewById(R.id.splashImage), getApplicationContext());

		hiddenWebView = (WebView) findViewById(R.id.hiddenWebViewSplash);
		// JavaScript is enabled on the hidden WebView that saved-credential login later receives,
		// with LoginWebViewClient collecting its cookies.
		hiddenWebView.getSettings().setJavaScriptEnabled(true);

		LoginWebViewClient webViewClient = new LoginWebViewClient(hiddenWebView, this);
		hiddenWebView.setWebViewClient(webViewClient);

		if (getIntent() != null && getIntent().getExtras() != null) {
			// A missing extra leaves the delay at 0, which also keeps the three-second minimum in
			// force.
			startupDelayMsec = getIntent().getExtras().getInt("STARTUP_DELAY_MSEC", 0);
		}

		// drill down to get the Developer Settings...
		DeveloperSettingsShortcutInstaller.addDeveloperSettingsShortcut(this);

		// The startup steps wait for startupDelayMsec; if the user has left the screen by then, it
		// simply finishes.
		splashLayout.postDelayed(new Runnable() {
			public void run() {
				if (!isActivityResumed()) {
					finish();
				} else {
					// Services are cleared and this screen is registered for network changes
					// before any fetch begins, and the config holder is emptied so a stale config
					// is not reused.
					ServiceManager.clearAll();

					NetworkStatusService.instance.get().addListener(SplashScreen.this);
					NetworkStatusService.instance.get().setAnalyticsReporter(new AnalyticsReporter());

					ActivityConfigHolder.CONFIG_HOLDER.setInstance(null);

					// The minimum splash time is measured from here, not from onCreate, so the
					// startup delay is not counted in it.
					startTimeMillis = System.currentTimeMillis();

					Analytics.holder.get().getSessionReporter().sendNewSessionId();

					if (NetworkStatusService.instance.get().getStatus().isConnected()) {
						showProgressDialogNearBottom("Loading...");
						try {
							// The fetcher is only constructed, with this screen as its callback,
							// and its result arrives in onResult; a failure while constructing it
							// is only logged.
							new ActivityConfigFetcher(false, SplashScreen.this);
						} catch (Throwable t) {
							AppLog.error("SplashScreen", t);
						}
					} else {
						// skip the fetch and display the "no networks" error message...
						SplashScreen.this.onNetworkChanged(
							NetworkStatusService.instance.get().getStatus(),
							NetworkStatusService.instance.get().getPreviousStatus());
					}
				}
			}
		}, startupDelayMsec);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/******************************** ConfigFetch Callback ********************************/

	@Override
	public void onResult(ConfigRoot result, Throwable exception, boolean fromCache) {
		AppLog.info("SplashScreen", "configReady()");

		// The fetch date is read before any branch below; both deprecation checks use it.
		Date lastConfigFetch = ActivityConfigHolder.CONFIG_HOLDER.getInstance().getFetchDate();

		// Branches are tried in order: screen gone, expired config needing an upgrade, no usable
		// result, no cached config root, then the normal path.
		if (!isActivityResumed()) {
			dismissProgressDialogs();
			finish();
		} else if (result == null && exception != null &&
				"activity config expired".equals(exception.getMessage())) {
			dismissProgressDialogs();
			AppLog.error("SplashScreen", "configReady() result=null exception=", exception.getMessage());
			// Expired config is recognised only by this exact exception message, and it gets the
			// upgrade-or-exit dialog instead of the generic error.
			showExitDialog(R.string.app_name_title, R.string.upgrade_message, R.string.upgrade, R.string.cancel);
		} else if (result == null || result.getSettings() == null) {
			dismissProgressDialogs();
			showDialog(new AlertDialogBuilder(SplashScreen.this) {
				protected void onOk() {
					finish();
				}
			}.setError(exception).setTitle(getResources().getString(R.string.error_header))
					.setMessage(getResources().getString(R.string.error_message)));
		} else if (ActivityConfigHolder.CONFIG_HOLDER.getInstance().getConfigRoot() == null) {
			AppLog.logException("SplashScreen", "configReady() config not in cache",
					new Exception("getCachedConfig() is null"));
			// Without a cached config root the screen finishes with only a logged exception and no
			// dialog.
			finish();
		} else {
			// The deprecation date comes from the fetched settings, so it is read only once they are here
			DeprecationUtils.setDeprecationReference(lastConfigFetch);

			// Update the Config variables
			ServiceUrls.clearInstance();
			// ServiceUrls is cleared and requested again at once, so its instance is built after
			// the new config is in place.
			ServiceUrls.getInstance();
			// Proxy disabling on connect is on only when the app is not proxy exempt and the
			// settings ask for it.
			HttpRequest.setDisableProxyOnConnect(
				!ActivityUtils.isProxyExempt(this) && result.getSettings().getAutoDisableProxy());

			if (DeprecationUtils.isAppDeprecated()) {
				// force the user to upgrade to One App to continue
				AppLog.debug("SplashScreen", "App has been deprecated for One App, locking user out of app");
				dismissProgressDialogs();

				// A deprecated app offers only the store button; nothing on this path continues to
				// authentication.
				showDialog(new OkAlertDialog(SplashScreen.this,
						R.string.oneAppDownloadButton) {
					protected void onOk() {
						goToAppStoreListing();
					}
				}.setTitle(R.string.oneAppDeprecatedTitle).setMessage(
						R.string.oneAppDeprecatedMessage));

			} else if (DeprecationUtils.isDeprecatedMessageActive(lastConfigFetch)) {
				// One App update message, display and allow user to continue to the app
				dismissProgressDialogs();

				showDialog(new ConfirmAlertDialog(SplashScreen.this,
						R.string.oneAppDownloadButton, R.string.oneAppAvailableDismissButton) {
					@Override
					public void onPositive() {
						goToAppStoreListing();
					}

					// user may continue to app
					@Override
					public void onNegative() {
						// The progress dialog was dismissed before this prompt, so it is shown
						// again before authentication resumes.
						showProgressDialogNearBottom(getString(R.string.loading));
						startAuthFlow();
					}
				}.setTitle(R.string.oneAppAvailableTitle).setMessage(
						String.format(getString(R.string.oneAppAvailableMessage),
								String.valueOf(DeprecationUtils.getDeprecatedMessageDaysLeft(lastConfigFetch)))));
			} else {
				startAuthFlow();
			}
		}
	}

	private void startAuthFlow() {
		// Auto-login needs both saved credentials and an accepted EULA; otherwise the progress
		// dialog is dismissed, since the next step either reshows it or leaves this screen.
		if (BhtvLoginService.SINGLETON.getInstance().hasSavedCredentials() && BhtvLoginService.SINGLETON.getInstance().isEulaAccepted()) {
			autoLogin();
		} else {
			dismissProgressDialogs();

			// Check developer settings to see if customer login should be used
			if(DeveloperPreferenceStore.getInstance().isLoginAsCustomerUsingWayfarer()) {
				loginWithCustomerCookie();
			} else {
				goToLoginActivity();
			}
		}
	}

	/**
	 * Finishes this screen and opens the store listing of the One App.
	 */
	private void goToAppStoreListing() {
		// The screen finishes before the store opens; the new app id comes from the current
		// config's settings.
		finish();
		goToMarket(ActivityConfigHolder.CONFIG_HOLDER.getInstance().getConfigRoot().getSettings().getOneAppDeprecatedNewAppId());
	}

	/******************************* autoLogin and sub-flows *******************************/

	private void autoLogin() {
		// The login steps sit in onQueueEmpty, so they run only when OperatorMessageDialogs fires
		// that callback after showNextMessage, not directly from this method.
		new OperatorMessageDialogs(this) {
			@Override
			protected void onQueueEmpty() {
				Analytics.holder.get().getSessionReporter().sendLoginAction(AccountEvent.login, InitiatorType.automatic, BhtvLoginService.SINGLETON.getInstance().getUsername());
				// The progress dialog stays up from onResult; only its message changes here.
				updateProgressDialogMessage(getResources().getString(R.string.authenticating));
				a_2.a("LOGIN_STARTED_TIME", new Date().toString());
				a_2.a("USERNAME", BhtvLoginService.SINGLETON.getInstance().getUsername());

				// Check developer settings to see if customer login should be used
				if (DeveloperPreferenceStore.getInstance().isLoginAsCustomerUsingWayfarer()) {
					SplashScreen.this.loginWithCustomerCookie();
				} else {
					// This screen is both context and LoginCallback, so the outcome comes back
					// through onSuccess or onError, and the hidden WebView carries the login
					// pages.
					BhtvLoginService.SINGLETON.getInstance().loginWithSavedCredentials(SplashScreen.this, SplashScreen.this, hiddenWebView);
					AppLog.info("SplashScreen", "Starting AutoLogin from the SplashScreen");
				}
			}
		}.showNextMessage();
	}

	private void loginWithCustomerCookie() {
		// The developer cookie must be non-null and not blank after trimming; otherwise an error
		// dialog finishes the screen.
		if (DeveloperPreferenceStore.getInstance().getCustomerWayfarerCookie() != null
				&& !DeveloperPreferenceStore.getInstance().getCustomerWayfarerCookie().trim().isEmpty()) {
			showProgressDialogNearBottom(getString(R.string.authenticating));
			BhtvLoginService.SINGLETON.getInstance().refreshCookies(this);
		} else {
			// No wayfarer cookie defined, show error modal
			showDialog(new AlertDialogBuilder(this) {
				protected void onOk() {
					finish();
				}
			}.setTitle("Customer Login Error").setMessage(
					"Please set customer wayferer cookie in developer preferences."));
		}
	}

	/******************************* Authentication Callback *******************************/

	protected void goToLoginActivity() {
			// The navigation to the next activity is postponed until the minimum
			// splash time computed by remainingSplashDelay() has elapsed.

			splashLayout.postDelayed(new Runnable() {
				public void run() {
					Intent login = new Intent(SplashScreen.this, LoginActivity.class);
					startActivity(login);
					finish();
					overridePendingTransition(R.anim.rotate_in, R.anim.rotate_out);
				}
			}, remainingSplashDelay());
	}

	/**
	 * Example: with no startup delay and 1200 ms since startTimeMillis it returns 1800; after 3500
	 * ms the remainder is -500 and it returns 0; any positive startupDelayMsec gives 0.
	 */
	private long remainingSplashDelay() {
		long delayMsec = 0;
		if (startupDelayMsec <= 0) {
			// without a startup delay the splash screen stays up for at least three seconds
			long elapsed = System.currentTimeMillis() - startTimeMillis;
			long remaining = 3000 - elapsed;

			if (remaining >= 0) {
				delayMsec = remaining;
			}
		}
		return delayMsec;
	}

	@Override
	public void onSuccess() {
		AppLog.info("SplashScreen", "loginCompleted()");

		// the user may have tracked out
		if (!isActivityResumed()) {
			dismissProgressDialogs();
			finish();
		} else {
			// A new session id is sent now that the user is logged in, then post-login and a
			// successful login result are reported.
			Analytics.holder.get().getSessionReporter().sendNewSessionId();
			a_2.a("SessionID", Analytics.holder.get().getSessionInfo().getSessionId());
			Analytics.holder.get().getSessionReporter().sendPostLogin();
			Analytics.holder.get().getSessionReporter().sendLoginActionComplete(true, null, "");

			a_2.a("LoginStatus", "Auto-login Completed");

			// the auto loader will call back when done

			updateProgressDialogMessage(getResources().getString(R.string.loading));

			// When the secure prompt is needed, the auto-load waits for its result under request
			// code 200, handled in onActivityResult.
			if (BhnSecureActivity.shouldShowSecurePrompt()) {
				startActivityForResult(new Intent(this, BhnSecureActivity.class), 200);
			} else {
				// this will trigger the autoLoad to start
				LoginNavigator.fetchConfigThenNavigate(this);
			}
		}
	}

	@Override
	public void onLoadComplete(boolean successful, final Throwable exception) {
		AppLog.info("SplashScreen", "autoLoadCompleted() ready=", successful);

		// The auto-load is marked done before the resumed check, so it is recorded even when the
		// screen finishes.
		StartupHelper.INSTANCE.markAutoLoadDone();

		// the user may have tracked out
		if (!isActivityResumed()) {
			dismissProgressDialogs();
			finish();
		} else {
			// A failed load ends in the logout dialog only when no capability is available; a
			// failed load that still has capabilities goes on to the authorization check.
			if (!successful && !ServiceManager.isCapabilityAvailable()) {
				dismissProgressDialogs();
				showDialog(new AlertDialogBuilder(SplashScreen.this) {
					protected void onOk() {
						// just logout
						ServiceManager.cleanupAfterLogout();
						finish();
					}
				}.setError(exception).setTitle(getResources().getString(R.string.error_header))
						.setMessage(getResources().getString(R.string.error_message)));
			} else if (!CapabilitiesService.SERVICE.get().getAllCapabilities().isAuthorizeToUseBhtv()) {
				dismissProgressDialogs();
				// Users without BHTV authorization see this dialog; OK clears prelogin data and
				// parental control and logs out, and the login screen opens only from the logout
				// callback.
				showDialog(new AlertDialogBuilder(SplashScreen.this) {
					protected void onOk() {
						// user has been disabled from accessing online video
						ServiceManager.clearPrelogin();
						BhtvLoginService.SINGLETON.getInstance().setParentalControl(false);
						// just logout
						BhtvLoginService.SINGLETON.getInstance().logout(new LogoutCallback() {
							@Override
							public void onComplete() {
								goToLoginActivity();
							}
						});
					}
				}.setTitle(getResources().getString(R.string.accessDisabledTitle))
						.setMessage(getResources().getString(R.string.accessDisabled)));
			} else {
				Analytics.holder.get().getSessionInfo().setStartupOverride(true);

				// see onNetworkTypeChanged() below
				loginReady = true;

				// While a network dialog is showing, navigation is left to onNetworkTypeChanged,
				// which checks loginReady; otherwise navigation is posted after the remaining
				// splash time.
				if (isNetworkDialogShowing()) {
					dismissProgressDialogs();
				} else {
					splashLayout.postDelayed(new Runnable() {
						public void run() {
							dismissProgressDialogs();
							LoginNavigator.navigateFromSplash(SplashScreen.this, true);
						}
					}, remainingSplashDelay());
				}
			}
		}
	}

	@Override
	public void onStatusUpdateInProgress(boolean inProgress) {
		// nothing to do here, network changes are handled in onNetworkChanged
	}


	@Override
	public void onNetworkChanged(NetworkStatus newStatus, NetworkStatus oldStatus) {

		// Before services are ready a new connection restarts the whole splash, while a lost one
		// is left to the base class.
		if (!ServiceManager.isReady()) {
			if (newStatus.isConnected()) {
				// restart the whole thing...
				startActivity(new Intent(this, SplashScreen.class));
				finish();
			} else {
				// nothing special to do here, let base class figure this one out
				super.onNetworkChanged(newStatus, oldStatus);
			}
		} else {
			// Once services are ready, only the first change is checked for IN_HOME; that case
			// dismisses the network dialog and skips the base handling.
			if (!inHomeChecked) {
				inHomeChecked = true;
				if (newStatus == NetworkStatus.IN_HOME) {
					dismissNetworkDialog();
					return;
				}
			}
			super.onNetworkChanged(newStatus, oldStatus);
		}
	}


	@Override
	public void onNetworkTypeChanged(NetworkStatus newStatus, NetworkStatus oldStatus) {
		super.onNetworkTypeChanged(newStatus, oldStatus);

		// A reconnect navigates if the auto-load already succeeded, or restarts the splash if
		// services are not ready; in any other state nothing more happens here.
		if (newStatus.isConnected()) {
			// follow the same logic as the onLoadComplete code above if the auto-load is done
			if (loginReady) {
				LoginNavigator.navigateFromSplash(this, true);
			} else if (!ServiceManager.isReady()) {
				startActivity(new Intent(this, SplashScreen.class));
				finish();
			}
		}
	}


	@Override
	public void onError(Throwable throwable) {

		AppLog.info("SplashScreen", "loginFailed()");

		// the user may have tracked out
		if (!isActivityResumed()) {
			finish();
		} else {
			ErrorCategory errorCategory = ErrorCategory.serviceError;
			String errorMessage = getString(R.string.error_message);

			// Check developer settings to see if customer login should be used
			if (DeveloperPreferenceStore.getInstance().isLoginAsCustomerUsingWayfarer()) {
				showDialog(new AlertDialogBuilder(SplashScreen.this) {
					protected void onOk() {
						// just logout
						ServiceManager.cleanupAfterLogout();
						finish();
					}
				}.setTitle("Invalid Login").setMessage(throwable.getMessage()));
			}

			// Invalid credentials send the user to the login screen after the remaining splash
			// time; any other error shows a dialog that logs out and finishes.
			if (throwable instanceof InvalidCredentialsException) {
				errorMessage = getString(R.string.login_failure_default_msg);
				errorCategory = ErrorCategory.userAuthenticationError;
				handleLoginFailure(errorCategory);
				showDialog(new AlertDialogBuilder(SplashScreen.this).setTitle
						("Invalid Login").setMessage(errorMessage));
				goToLoginActivity();
			} else {
				handleLoginFailure(errorCategory);
				showDialog(new AlertDialogBuilder(SplashScreen.this) {
					protected void onOk() {
						// just logout
						ServiceManager.cleanupAfterLogout();
						finish();
					}
				}.setError(throwable).setTitle("Login Error").setMessage(errorMessage));
			}
		}
	}

	private void handleLoginFailure(ErrorCategory errorCategory) {
		// The failure is reported with the username stored in Preferences under Username, and the
		// progress dialog is dismissed last.
		Analytics.holder.get().getSessionReporter().sendLoginActionComplete(false, errorCategory, Preferences.holder.get().getString("Username"));
		a_2.a("LoginStatus", "Auto-login Failed: " + errorCategory);
		StartupHelper.INSTANCE.getThread();
		dismissProgressDialogs();
	}



    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 200 is the secure prompt from onSuccess; any result code continues to the
        // auto-load.
        if (requestCode == 200) {
            LoginNavigator.fetchConfigThenNavigate(this);
        }
    }

}
