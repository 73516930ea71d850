package com.braranex.android.ui.base;

import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.braranex.android.service.ServiceManager;
import com.braranex.android.service.config.DeprecationUtils;
import com.braranex.android.service.auth.BhtvLoginService;
import com.braranex.android.ui.login.SplashScreen;
import com.braranex.android.ui.utils.OperatorMessageDialogs;
import com.braranex.android.util.AppLog;

/**
 * Base for activities that need a login; lifecycle methods are final and forward to hooks only
 * while the services are ready and no cleanup is pending.
 */
public abstract class LoggedInActivity extends BHNBaseActivity {

	private static final String TAG = LoggedInActivity.class.getSimpleName();
	
	/** true once the Splash Screen has been displayed upon not being logged in */
	private static boolean splashShown;

	private OperatorMessageDialogs sessionMonitor;

	/**
	 * Lets the splash screen be started again by the next activity that finds itself not logged
	 * in.
	 */
	public static void resetSplashShown() {
		splashShown = false;
	}

	/** This is declared final */
	@Override
	protected final void onCreate(Bundle bundle) {
		AppLog.info(TAG, "onCreate() activity=", getClass().getSimpleName());
		super.onCreate(bundle);

        // When not logged in the activity has already been finished, so the hook and the message
        // dialog are skipped.
        if (handleNotLoggedIn()) return;

		onCreateHook(bundle);
		sessionMonitor = new OperatorMessageDialogs(this);
		sessionMonitor.showNextMessage();
	}

	/** Hook to implement LoggedInActivity.onCreate */
	protected void onCreateHook(Bundle bundle) {
	};

	/** This is declared final */
	@Override
	protected final void onStart() {
		AppLog.info(TAG, "onStart() activity=", getClass().getSimpleName());
		super.onStart();

        if (handleNotLoggedIn()) return;

		onStartLoggedIn();
	}

	/** Hook called from onStart() when logged in */
	protected void onStartLoggedIn() {
	}

	/** This is declared final */
	@Override
	protected final void onRestart() {
		AppLog.info(TAG, "onRestart() activity=", getClass().getSimpleName());
		super.onRestart();

        if (handleNotLoggedIn()) return;

		onRestartLoggedIn();
	}

	/** Hook called from onRestart() when logged in */
	protected void onRestartLoggedIn() {
	}

	/** This is declared final */
	@Override
	protected final void onResume() {
		AppLog.info(TAG, "onResume() activity=", getClass().getSimpleName());
		super.onResume();

        if (handleNotLoggedIn()) return;

        // The deprecation check needs the config, so it follows the login check; a deprecated app
        // goes back to the splash screen.
        if (DeprecationUtils.isAppDeprecated()) {
            SplashScreen.start(getApplicationContext(), 1000);
            finish();
            return;
        }

		onResumeLoggedIn();
	}

	/** Hook called from onResume() when logged in */
	protected void onResumeLoggedIn() {
	}

	/** Returns true, finishing the activity and launching the SplashScreen once, when not logged in */
	protected boolean handleNotLoggedIn() {
        // If login has expired, tell the user and allow the splash screen to be shown again
        if (ServiceManager.isReady() && BhtvLoginService.SINGLETON.get().isSessionExpired()) {
            Log.w(TAG, "handleNotLoggedIn() activity=" + getClass().getSimpleName() + "  LOGIN HAS EXPIRED");
            // Clearing the flag here lets the check below start a new splash screen even though
            // one was already shown.
            splashShown = false;
            Toast.makeText(this, "StreamApp login expired, restarting", Toast.LENGTH_LONG).show();
        }
        if (!ServiceManager.isReady() || ServiceManager.isCleanupPending()) {
			// An activity that is already finishing starts nothing new but still reports true, so
			// callers skip their hooks.
			if (!isFinishing()) {
				Log.i(TAG, "handleNotLoggedIn() activity=" + getClass().getSimpleName() + " finishing because not logged in");
				// Only show a single Splash Screen
				if (!splashShown) {
					Log.i(TAG, "handleNotLoggedIn() activity=" + getClass().getSimpleName() + " starting SplashScreen");
					splashShown = true;
					SplashScreen.start(getApplicationContext(), 1000);
				}
				finish();
			}
			return true;
		}
		return false;
	}

	/** This is declared final */
	@Override
	protected final void onStop() {
		AppLog.info(TAG, "onStop() activity=", getClass().getSimpleName());

		// Only this hook needs the services; the other one runs in every case.
		if(ServiceManager.isReady())
			onStopLoggedIn();

		onStopNotLoggedIn();

		super.onStop();
	}

	/** Hook called from onStop() when the services are ready */
	protected void onStopLoggedIn() {
	}

	/** Hook always called from onStop() */
	protected void onStopNotLoggedIn() {
	}

	/** This is declared final */
	@Override
	protected final void onDestroy() {
		AppLog.info(TAG, "onDestroy() activity=", getClass().getSimpleName());

		if(ServiceManager.isReady())
			onDestroyLoggedIn();

		onDestroyNotLoggedIn();

		// Null when onCreate returned early because the user was not logged in.
		if (sessionMonitor != null)
			sessionMonitor.dismissDialog();

		super.onDestroy();
	}

	/** Hook called from onDestroy() when the services are ready */
	protected void onDestroyLoggedIn() {
	}

	/** Hook always called from onDestroy() */
	protected void onDestroyNotLoggedIn() {
	}

	/** This is declared final */
	@Override
	protected final void onPause() {
		AppLog.info(TAG, "onPause() activity=", getClass().getSimpleName());

		if (ServiceManager.isReady())
			onPauseLoggedIn();

		onPauseHook();

		super.onPause();
	}

	/** Hook called from onPause() when the services are ready */
	protected void onPauseLoggedIn() {
	}

	/** Hook always called from onPause() */
	protected void onPauseHook() {
	};
}
