/*
 * Opens a VOD series or asset named by intent extras and either plays it from the start or, after
 * a return from another activity, shows its detail dialog. On each resume it loads entitlements
 * and the series or asset on a background thread, then runs a chain of checks on the main thread,
 * and the first failure shows a message. Acknowledging any message, or dismissing the blocked
 * dialog, goes back through login navigation and finishes the activity. Dismissing a detail dialog
 * relaunches the VOD screen instead.
 */
package com.braranex.android.ui.vod;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;

import com.BHTV.R;
import com.braranex.android.service.entitlements.EntitlementNetworkLists;
import com.braranex.android.service.entitlements.EntitlementNetworkListsRepository;
import com.braranex.android.service.networkstatus.NetworkStatusService;
import com.braranex.android.service.vod.VodAsset;
import com.braranex.android.service.vod.VodEvent;
import com.braranex.android.service.vod.VodManager;
import com.braranex.android.service.vod.VodSeries;
import com.braranex.android.ui.base.LoggedInActivity;
import com.braranex.android.ui.base.NetworkDialogFactory;
import com.braranex.android.ui.dialogs.AlertDialogBuilder;
import com.braranex.android.ui.home.LiveVodLauncher;
import com.braranex.android.ui.login.LoginNavigator;
import com.braranex.android.ui.vod.dialog.VodEventDialogs;
import com.braranex.android.ui.vod.dialog.VodProductDialog;
import com.braranex.android.ui.vod.player.VodPlayerActivity;
import com.braranex.android.ui.vod.series.tablet.TabletSeriesDetailDialog;
import com.braranex.android.util.AppLog;

public class VodStartOverActivity extends LoggedInActivity {
	private static final String LOG_TAG = VodStartOverActivity.class.getSimpleName();

	/**
	 * Intent extras: seriesId wins in fetchData, and assetId also picks the episode within a
	 * series.
	 */
	private String seriesId;
	private String assetId;

	private VodSeries series;
	private EntitlementNetworkLists entitlements;
	private Dialog dialog;
	/**
	 * First event of the requested asset, set only on the asset path.
	 */
	private VodEvent assetEvent;
	/**
	 * The event every playback check runs against: the chosen series episode or assetEvent.
	 */
	private VodEvent event;
	private VodProductDialog episodeDialog;
	
	/**
	 * Any activity result sets this, so the next resume shows the detail dialog instead of
	 * replaying.
	 */
	private boolean returnedFromDialog = false;

	@Override
	protected void onCreateHook(Bundle savedInstanceState) {
		seriesId = getIntent().getStringExtra("seriesId");
		assetId = getIntent().getStringExtra("assetId");
	}
	
	@Override
	protected void onResumeLoggedIn() {
		// Runs on every resume, so the data and checks are refreshed each time the user comes
		// back.
		loadData();
	}
	
	/**
	 * Dismisses whichever dialogs are still open and clears both fields.
	 */
	@Override
	protected void onDestroyNotLoggedIn() {
	    if (dialog != null) {
	        dialog.dismiss();
	        dialog = null;
	    }
	    
	    if (episodeDialog != null) {
            episodeDialog.dismiss();
            episodeDialog = null;
        }
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		returnedFromDialog = true;
	}

	private void loadData() {
		showProgressDialog("Loading...");
		new AsyncTask<Void, Void, Void>() {

			@Override
			protected Void doInBackground(Void... params) {
				// fetchData only fills fields, and onPostExecute reads them back on the main
				// thread.
				fetchData();
				return null;
			}

			protected void onPostExecute(Void result) {
				dismissProgressDialogs();
				resolvePlayback();
			}
		}.execute((Void) null);
	}
	/**
	 * Get all the data needed to direct this activity.
	 */
	private void fetchData() {
		// Each fetch has its own try, so an entitlement failure still lets the series or asset
		// load. Any failure leaves its field null for resolvePlayback to report.
		try {
			entitlements = EntitlementNetworkListsRepository.provider.get().fetchLists();
		} catch (Throwable t) {
			AppLog.warn(LOG_TAG, "loadData() exception getting featureAuth or entitlements", t);
		}

		if (seriesId != null) {
			try {
				// A non-numeric id makes Long.valueOf throw, and an empty episode list makes
				// findSelectedEpisode throw. Both are caught below, leaving event null.
				series = VodManager.instance.get().getSeries(Long.valueOf(seriesId));
				event = findSelectedEpisode();
			} catch (Throwable t) {
				AppLog.warn(LOG_TAG, "loadData() could not get vod series data. seriesId=" + seriesId, t);
			}
		} else if (assetId != null) {
			try {
			    VodAsset asset = VodManager.instance.get().getAsset(Long.valueOf(assetId));
			    // An asset with no events leaves event null, which resolvePlayback reports as not
			    // available.
			    if(asset != null && asset.getEvents() != null && asset.getEvents().size() > 0){
			    	assetEvent = asset.getEvents().get(0);
			    	event = assetEvent;
			    }
			    
			} catch (Throwable t) {
				AppLog.warn(LOG_TAG, "loadData() could not get vod asset data. assetId=" + assetId, t);
			}
		}		
	}
	
	/**
	 * If video is not allowed on the current network, playback is always blocked; inside the home
	 * it is always allowed; otherwise the event's own flag decides. Example: out of home with
	 * availableOutOfHome false returns false and the blocked dialog appears.
	 */
	private boolean computeAvailableOutOfHome(boolean availableOutOfHome) {
        boolean available = availableOutOfHome;
        if (!NetworkStatusService.instance.get().getStatus().isVideoAllowed()) {
            available = false;
        }
        else if (!NetworkStatusService.instance.get().getStatus().isOutOfHome()) {
            available = true;
        }
        return available;
    }
	
	private void resolvePlayback() {
		// The task can finish after the activity has stopped, and then nothing is shown. Otherwise
		// the checks below run in order and only the first failure is reported. A null event is
		// checked first because the later checks read it.
		if (!isActivityStarted()) {
			return;
		}

		// check entitlements errors
		if(event == null){
			showMessage("Not Available", "The selected show is not available at this time.");
		}else if(entitlements == null){
			showMessage(getString(R.string.error_header),getString(R.string.error_message));
		}
        else if (!computeAvailableOutOfHome(event.isAvailableOutOfHome())) {
            showBlockedDialog(event.getTitle());
        } else if (event.isParentalRestricted()) {
			showMessage("Parentally Controlled", "\"" + event.getTitle() + "\" is blocked by parental controls.");
		} else if (!event.isEntitled()) {
			showMessage("Not Authorized", "\"" + event.getTitle() + "\" is not authorized for this account.");
			
		} else if (returnedFromDialog) {
			showProductDialog();
		} else {
			playEpisode();
		}
	}
	
	private void showProductDialog() {
		// The null field checks stop a second dialog from being stacked on a resume while one is
		// open.
		if ((series != null) && (dialog == null)) {
			VodEvent event = findSelectedEpisode();
			dialog = VodEventDialogs.showSeriesDialog(this, series, "Back", series.getTitle());
			if (dialog != null) {
				// On tablets the series dialog also selects the requested episode.
				if (dialog instanceof TabletSeriesDetailDialog) {
					((TabletSeriesDetailDialog)dialog).selectEpisodeByUri(event.getUri(), false);
				}
			}
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					// Clears the field first so a later resume can show the dialog again, then
					// leaves for the VOD screen.
					VodStartOverActivity.this.dialog = null;
					LiveVodLauncher.launchVod(VodStartOverActivity.this, true);
				}
			});
		} else if((assetEvent != null) && (episodeDialog == null)){
		    // clearHistory is true only when a series is loaded but its dialog is already open.
		    boolean clearHistory = series != null;
            episodeDialog = VodEventDialogs.createEventDialog(this, assetEvent,
                    series == null ? "Back" : series.getTitle(), assetEvent.getTitle(), clearHistory);
            episodeDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    episodeDialog = null;
                    
                    // Relaunches only when no series dialog is still showing, so closing this
                    // dialog returns to the series.
                    if (VodStartOverActivity.this.dialog == null) {
                        LiveVodLauncher.launchVod(VodStartOverActivity.this, true);
                    }
                }
            });
        }
	}
	
	private void playEpisode() {
		VodEvent event = null;

		// Resolves the episode again from the series or the asset rather than reusing the event
		// field.
		if (series != null) {
			event = findSelectedEpisode();
		} else {
			event = this.assetEvent;
		}
		
		if (event != null && event.isEntitled()) {
			// Starts in RESTARTED state, and the player is titled with the series title whenever a
			// series exists.
			VodPlayerActivity.launch2(this, event, (series != null) ? series.getTitle() : event.getTitle(), 
					VodPlaybackState.VOD_PLAYBACK_STATE_RESTARTED);
		} else {
			showMessage("Not Available", "The requested show is not available on StreamBox");
		}
	}
	
	private VodEvent findSelectedEpisode() {
		VodEvent result = null;
		// There is no break, so if several episodes match, the last one wins.
		for (VodEvent checkEpisode : series.getEpisodesOfAllSeasons()) {
		    // Without an assetId no episode matches and the first one is used; the boxed Long is
		    // unboxed for the == comparison with the id.
		    if (assetId != null && checkEpisode.getId() == Long.valueOf(assetId)) {
				result = checkEpisode;
			}
		}
		if (result == null) {
			// fall back to the first episode of the series
			result = series.getEpisodesOfAllSeasons().get(0);
		}
		return result;
	}

	private void showBlockedDialog(String name) {
	    // Builds the network dialog from the current network status and Wi-Fi SSID.
	    AlertDialog retry = NetworkDialogFactory.createNetworkDialog(this, 
	            NetworkStatusService.instance.get().getStatus(), name, 
	            NetworkStatusService.instance.get().getWifiSsid(), false, false);
	    // Every dismissal, including through the dialog's own buttons, returns to login.
	    retry.setOnDismissListener(new DialogInterface.OnDismissListener() {
	        @Override
	        public void onDismiss(DialogInterface dialog) {
	            returnToLogin();
	        }
	    });
	    retry.show();
	}
	

	private void showMessage(String title, String message) {
		// Pressing OK leads back through login navigation.
		showDialog(new AlertDialogBuilder(this) {
			@Override
			protected void onOk() {
				returnToLogin();
			}
		}
		.setTitle(title)
		.setMessage(message));		
	}

	private void returnToLogin() {
		// Navigates as from the splash screen, then finishes so this activity does not stay on the
		// back stack.
		LoginNavigator.navigateFromSplash(this, false);
		finish();
	}
}
