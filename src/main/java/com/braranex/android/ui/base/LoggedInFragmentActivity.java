/*
 * Base FragmentActivity for screens that need a logged-in session. onCreate, onStart, onRestart
 * and onResume are final; each calls checkLoggedIn before delegating to its hook, so subclasses
 * override the hooks. When the session is missing or cleanup is pending, the activity finishes and
 * the splash screen starts after a delay. Network status callbacks show a network dialog or a
 * blocking progress dialog, each held in one field so a new one replaces the old. onDestroy
 * unregisters, dismisses every dialog and clears the services if an exit was requested.
 */
package com.braranex.android.ui.base;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.BHTV.R;
import com.braranex.android.service.ServiceManager;
import com.braranex.android.service.config.DeprecationUtils;
import com.braranex.android.service.networkstatus.NetworkStateListener;
import com.braranex.android.service.networkstatus.NetworkStatus;
import com.braranex.android.service.networkstatus.NetworkStatusService;
import com.braranex.android.ui.dialogs.AlertBuilder;
import com.braranex.android.ui.dialogs.ConfirmAlertDialog;
import com.braranex.android.ui.login.SplashScreen;
import com.braranex.android.ui.utils.DeviceUtils;
import com.braranex.android.ui.utils.OperatorMessageDialogs;
import com.braranex.android.ui.utils.ProgressDialogHelper;
import com.braranex.android.ui.utils.TranslucentDialogFragment;
import com.braranex.android.util.AppLog;

public abstract class LoggedInFragmentActivity extends FragmentActivity implements NetworkStateListener, DialogHandler {
	private final String logTag = this.getClass().getSimpleName();

	/**
	 * Static handler shared by all instances. Built with no Looper argument, it binds to the
	 * thread that loads the class.
	 */
	protected static final Handler mainHandler = new Handler();

	/**
	 * Set by a confirmed exit or by markFinishRequested; onDestroy then clears all service state.
	 */
	private boolean finishRequested = false;

	private boolean created = false;

	private boolean started = false;

	private boolean resumed = false;

	/**
	 * Fragment of the current network dialog; non-null only while showNetworkDialog's dialog is
	 * tracked.
	 */
	private DialogFragment networkDialog;

	private ProgressDialog networkProgressDialog;

	private OperatorMessageDialogs sessionMonitor;

	/**
	 * Dialogs passed to showDialog go through this controller, which replaces any previous one.
	 */
	private DialogController dialogController = new DialogController(this);

	@Override
	protected void attachBaseContext(Context newBase) {
		super.attachBaseContext(c.a.a.a.b_2.a(newBase));
	}

    /**
     * Wraps an already built Dialog in a fragment so the fragment manager owns it. A fragment with
     * the same tag is removed in the same transaction, so repeated calls with one tag leave only
     * the newest dialog.
     */
    protected DialogFragment showDialogFragment(final Dialog dialog, String fragmentTag) {
        AppLog.info(logTag, "showDialogFragment() fragmentTag=", fragmentTag);

        TranslucentDialogFragment fragment = new TranslucentDialogFragment() {

            @Override
            public Dialog onCreateDialog(Bundle savedInstanceState) {
                return dialog;
            }

        };

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        Fragment frag = getSupportFragmentManager().findFragmentByTag(fragmentTag);
        if (frag != null) {
        	transaction.remove(frag);
        }
        fragment.show(transaction, fragmentTag);
        return fragment;
    }

	/**
	 * commitAllowingStateLoss lets this run after the activity state has been saved, for example
	 * from onDestroy, where a plain commit would throw.
	 */
	protected void dismissDialogFragment(String fragmentTag) {
		AppLog.info(logTag, "dismissDialogFragment() tag=", fragmentTag);
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		Fragment frag = getSupportFragmentManager().findFragmentByTag(fragmentTag);
		if (frag != null) {
			transaction.remove(frag);
		}
		transaction.commitAllowingStateLoss();
	}

	/**
	 * The previous network dialog is dismissed first, so at most one is tracked under the
	 * networkDialog tag.
	 */
	protected void showNetworkDialog(Dialog dialog) {
		dismissNetworkDialog();
		AppLog.info(logTag, "showNetworkDialog()");
		networkDialog = showDialogFragment(dialog, "networkDialog");
	}

	protected void dismissNetworkDialog() {
		if (networkDialog != null) {
			dismissDialogFragment("networkDialog");
			networkDialog = null;
		}
	}

	@Override
	public void onNetworkChanged(NetworkStatus newState, NetworkStatus prevConnectedState) {
        AppLog.info(logTag, "networkStateChanged() newState=", newState, ", prevConnectedState=", prevConnectedState);
		Dialog dialog = NetworkDialogFactory.createNetworkDialog(this, newState, null, NetworkStatusService.instance.get().getWifiSsid(), false, true);
		this.showNetworkDialog(dialog);
	}

	@Override
	public void onNetworkTypeChanged(NetworkStatus newState, NetworkStatus prevConnectedState) {
        AppLog.info(logTag, "networkStateChangeUserAck() newState=", newState, "prevConnectedState=", prevConnectedState);

		dismissNetworkDialog();

		if (!newState.isConnected()) {
			ServiceManager.clearAll(); // the connection was lost, so clear the service state
			finish();
		}
	}

	@Override
	public void onStatusUpdateInProgress(boolean inProgress) {
		if (inProgress) {
			showNetworkProgressDialog();
		} else {
			dismissNetworkProgressDialog();
		}
	}

	/**
	 * The user cannot cancel this dialog, so it stays until onStatusUpdateInProgress(false),
	 * another show, or onDestroy dismisses it.
	 */
	protected void showNetworkProgressDialog() {
		dismissNetworkProgressDialog();
		AppLog.info(logTag, "showNetworkProgressDialog()");
		networkProgressDialog = new ProgressDialog(this);
		networkProgressDialog.setCancelable(false);
		networkProgressDialog.setMessage("Establishing network connection...");
		networkProgressDialog.show();
	}

	protected void dismissNetworkProgressDialog() {
		if (networkProgressDialog != null) {
			AppLog.info(logTag, "dismissNetworkProgressDialog()");
			networkProgressDialog.dismiss();
			networkProgressDialog = null;
		}
	}

    /** Option to suppress passing the saved state to onCreate */
    protected boolean clearSavedState = false;

	@Override
	protected final void onCreate(Bundle savedInstanceState) {
		AppLog.warn(logTag, "onCreate() activity=" + getActivityId());
        // With clearSavedState, an empty Bundle replaces the saved state, so restored fragments
        // and views start fresh. The flag must be set before onCreate runs, for example in a field
        // initialiser.
        if (clearSavedState) savedInstanceState = new Bundle();
		super.onCreate(savedInstanceState);

		created = true;

		// Registered before the login check, so an activity that finishes at once still has its
		// listener removed in onDestroy.
		NetworkStatusService.instance.get().addListener(this);

		// Counted before the login check, as onDestroy decrements on either path.
		BHNBaseActivity.incrementActivityCount();

        // When not logged in, the orientation, the hook and the operator messages are all skipped,
        // and the activity is already finishing.
        if (checkLoggedIn()) return;

		// Lock the orientation
		this.setRequestedOrientation(getOrientation());

		onCreateHook(savedInstanceState);

        // Pending operator messages are shown after onCreateHook has built the subclass UI.
        sessionMonitor = new OperatorMessageDialogs(this);
        sessionMonitor.showNextMessage();
	}

	/** Hook so that subclasses implementing sub-name space onCreate */
	protected void onCreateHook(Bundle savedInstanceState) {
	}

	@Override
	protected final void onStart() {
		AppLog.warn(logTag, "onStart() activity=" + getActivityId());
		super.onStart();

		started = true;

        if (checkLoggedIn()) return;

		onStartHook();
	}

	/** Hook so that subclasses can implement activity.onStart */
	protected void onStartHook() {
	}

	/** Declared final */
	@Override
	protected final void onRestart() {
		AppLog.warn(logTag, "onRestart() activity=" + getActivityId());
		super.onRestart();

        if (checkLoggedIn()) return;

		onRestartHook();
	}

	/** Hook so that subclasses can implement activity.onRestart */
	protected void onRestartHook() {
	}

	/** Declared final */
	@Override
	protected final void onResume() {
		AppLog.warn(logTag, "onResume() activity=" + getActivityId());
		super.onResume();

        resumed = true;

        // A deprecated app never reaches onResumeHook; it finishes and the splash restarts after
        // 1000 ms.
        if (checkLoggedIn()) return;

        // The deprecation check needs the config, so it follows the login check.
        if (DeprecationUtils.isAppDeprecated()) {
            SplashScreen.start(getApplicationContext(), 1000);
            finish();
            return;
        }

		onResumeHook();
	}

	/**
	 * This check occurs at onCreate(), onStart(), onRestart() and onResume(); when not logged in it
	 * finishes the activity and launches the SplashScreen
	 */
	protected boolean checkLoggedIn() {
        // If not logged in, run the splash screen & finish the activity
        if (!ServiceManager.isReady() || ServiceManager.isCleanupPending()) {
            // Once finish() has been called, isFinishing is true, so later lifecycle calls on this
            // activity post no second splash launch.
            if (!isFinishing()) {
                AppLog.info(logTag, "handleNotLoggedIn() User is not logged in launching SplashScreen, this activity=", getClass().getSimpleName());
                // The splash starts 1000 ms later from the shared handler, while finish() below is
                // called right away.
                mainHandler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        Intent intent = new Intent(getApplicationContext(), SplashScreen.class);
                        startActivity(intent);
                    }

                }, 1000);
                finish();
            }
            // Returns true whenever the user is not logged in, even if the activity is already
            // finishing, so each caller skips its hook.
            return true;
        }
		return false;
	}

	/** Hook so that subclasses can implement activity.onResume */
	protected void onResumeHook() {
	}

	@Override
	protected void onDestroy() {
		AppLog.warn(logTag, "onDestroy() activity=" + getActivityId());

		BHNBaseActivity.decrementActivityCount();

		NetworkStatusService.instance.get().removeListener(this);
		created = false;

		// If this activity manage app exit/logout, then clean up the service manager
		if (finishRequested) {
			// Service cleanup runs here, when the activity is destroyed, not at the moment the
			// exit is confirmed.
			ServiceManager.clearAll();
		}

		// Cancel any dialogs
		dismissNetworkDialog();
		dismissNetworkProgressDialog();
		// Each dismiss is null-guarded, so these calls are no-ops when nothing is shown.
		dismissProgressDialogs();
        if (sessionMonitor != null) sessionMonitor.dismissDialog();

		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
        // On tablets, back asks for confirmation first; on phones it behaves as usual.
        if (shouldConfirmExit()) {
            new ConfirmAlertDialog(this) {

                @Override
                public void onPositive() {
                    // OK waits 250 ms, then sets finishRequested so onDestroy clears the services.
                    // It also marks cleanup pending, which makes checkLoggedIn treat the user as
                    // logged out.
                    LoggedInFragmentActivity.this.getWindow().getDecorView().postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            finishRequested = true;
                            ServiceManager.markCleanupPending();
                            LoggedInFragmentActivity.this.finish();
                        }
                    }, 250);
                }
            }.setTitle(R.string.app_name_title).setMessage(R.string.confirmMessage).show();
        } else {
            super.onBackPressed();
        }
	}

    public boolean shouldConfirmExit() { return DeviceUtils.isTablet(this); }

	/**
	 * Tablets lock to landscape with sensor flipping. Phones lock to portrait, using sensor
	 * portrait from Gingerbread on and fixed portrait before it.
	 */
	public int getOrientation() {
		if (DeviceUtils.isTablet(getBaseContext())) {
			return ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
		} else {
			if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
				return ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT;
			} else {
				return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
			}
		}
	}

	protected void setHeaderBackButton(String title) {

		// Only layouts that contain this button get the behaviour; otherwise nothing happens. A
		// non-null title is shown with a leading space, and a click finishes the activity.
		Button button = (Button) findViewById(R.id.phoneHeaderBackButton);

		if (button != null) {
			if (title != null)
				button.setText(" " + title);
			button.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					finish();
				}

			});
		}

	}

	/** Dismiss any progress dialog that we know about */
	public void dismissProgressDialogs() {
        // Errors from dismiss are logged and swallowed so the rest of teardown still runs; the
        // field is cleared either way.
        if (progressDialog != null) {
            try {
                progressDialog.dismiss();
            }
            catch (Throwable t) {
                Log.e(logTag, "dismissProgressDialog()", t);
            }
            progressDialog = null;
        }
        if (appProgressDialog != null) {
            AppLog.info(logTag, "dismissProgressDialog() dismissing streamAppProgressdialog");
            try {
                appProgressDialog.dismiss();
            }
            catch (Throwable t) {
                Log.e(logTag, "dismissProgressDialog()", t);
            }
            appProgressDialog = null;
        }
	}

    private ProgressDialog progressDialog;

    private ProgressDialogHelper appProgressDialog;

    public void showProgressDialog(String message) {
        dismissProgressDialogs();
        // Any earlier progress dialog is dismissed first, so this activity shows one at a time.
        appProgressDialog = ProgressDialogHelper.createAndShow(this, "", message, true, -1);
    }

	@Override
	protected void onPause() {
		AppLog.warn(logTag, "onPause() activity=" + getActivityId());
		super.onPause();

		resumed = false;
	}

	@Override
	protected void onStop() {
		AppLog.warn(logTag, "onStop() activity=" + getActivityId());
		super.onStop();

		started = false;
	}

	/**
	 * Lets subclasses have onDestroy clear the services, as a confirmed exit does, without marking
	 * cleanup pending.
	 */
	protected void markFinishRequested() {
		finishRequested = true;
	}

	private String getActivityId() {
		// identityHashCode tells apart two instances of one class in the logs.
		return this.getClass().getSimpleName() + "@" + System.identityHashCode(this);
	}

    /** Delegate dialog management to the DialogController */
    @Override
	public void showDialog(AlertBuilder builder) {
    	dialogController.showDialog(builder);
    }
}
