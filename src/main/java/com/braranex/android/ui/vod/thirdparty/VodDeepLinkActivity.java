/*
 * Handles a link into on-demand content that names a series, an asset or both, read from intent
 * extras or from query parameters of the intent data. On the first resume it either starts the
 * splash/login screen or, when services are ready, loads data; a later resume with the content not
 * yet presented loads data, or finishes if services are still not ready. Loading runs in an
 * AsyncTask that fetches entitlements, the series and the asset's first event; then, on the main
 * thread, entitlement and on-demand capability are checked before a series dialog and/or an event
 * dialog opens. Dismissing those dialogs asks whether to return to the calling app or go on into
 * this one. The loginStarted and linkedContentPresented flags are saved with instance state, so a
 * recreated activity neither restarts login nor presents the content twice.
 */
package com.braranex.android.ui.vod.thirdparty;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.Gravity;
import android.view.WindowManager;

import com.BHTV.R;
import com.braranex.android.service.ServiceManager;
import com.braranex.android.service.capabilities.CapabilitiesService;
import com.braranex.android.service.entitlements.EntitlementNetworkLists;
import com.braranex.android.service.entitlements.EntitlementNetworkListsRepository;
import com.braranex.android.service.networkstatus.NetworkStatusService;
import com.braranex.android.service.vod.VodAsset;
import com.braranex.android.service.vod.VodEvent;
import com.braranex.android.service.vod.VodManager;
import com.braranex.android.service.vod.VodSeries;
import com.braranex.android.ui.base.BHNBaseActivity;
import com.braranex.android.ui.base.NetworkDialogFactory;
import com.braranex.android.ui.dialogs.AlertDialogBuilder;
import com.braranex.android.ui.dialogs.AlertBuilder;
import com.braranex.android.ui.dialogs.ConfirmAlertDialog;
import com.braranex.android.ui.login.LoginNavigator;
import com.braranex.android.ui.login.SplashScreen;
import com.braranex.android.ui.vod.VodPlaybackState;
import com.braranex.android.ui.vod.dialog.VodEventDialogs;
import com.braranex.android.ui.vod.dialog.VodProductDialog;
import com.braranex.android.ui.vod.series.tablet.TabletSeriesDetailDialog;
import com.braranex.android.util.AppLog;

public class VodDeepLinkActivity extends BHNBaseActivity {
	private static final String LOG_TAG = VodDeepLinkActivity.class.getSimpleName();
	
	private String seriesUri;
	private String assetUri;

	private VodEvent assetEvent;
	private VodSeries vodSeries;
	/**
	 * Set on the first onResume; true means the splash/login step has been started or skipped.
	 */
	private boolean loginStarted;
	/**
	 * Set just before loadData(), so later resumes, for example after playback, do not load again.
	 */
	private boolean linkedContentPresented;

	/**
	 * Dialog for the linked series, cleared by its dismiss listener; whether it is still set
	 * decides if the event dialog's dismissal opens the return prompt.
	 */
	private Dialog seriesDialog;


	private VodProductDialog productDialog;
	private EntitlementNetworkLists entitlements;

	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The splash layout stays behind the progress and content dialogs.
		setContentView(R.layout.splashscreen);
		readIntentExtras();
	}
	
	/**
	 * Extras win: the intent data's query parameters are read only when both extras are missing,
	 * and then replace both values, so either may still be null.
	 */
	private void readIntentExtras() {
		seriesUri = getIntent().getStringExtra("seriesUri");
		assetUri= getIntent().getStringExtra("assetUri");
		if (assetUri == null && seriesUri == null) {
			Uri uri = getIntent().getData();
			if (uri != null) {
				seriesUri = uri.getQueryParameter("seriesUri");
				assetUri = uri.getQueryParameter("assetUri");
			}
		}
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Both flags are persisted so a recreated activity resumes at the same step.
		outState.putBoolean("loginStarted", loginStarted);
		outState.putBoolean("linkedContentPresented", linkedContentPresented);
		
		super.onSaveInstanceState(outState);
	}	
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		
		if (savedInstanceState != null) {
			loginStarted = savedInstanceState.getBoolean("loginStarted", false);
			linkedContentPresented = savedInstanceState.getBoolean("linkedContentPresented", false);
		} 
	}


	
	@Override
	protected void onResume() {
		super.onResume();
		AppLog.info(LOG_TAG, "onResume() " + this);
		// The first resume marks login as started before anything else, so the resume after the
		// splash screen takes the second branch.
		if (!loginStarted) {
			//Start login
			loginStarted = true;
			if (!ServiceManager.isReady()) {
				// When services are not ready the splash screen is started on top of this
				// activity; the next resume decides what follows.
				LoginNavigator.setExitRequested(true);
				Intent spash = new Intent(this, SplashScreen.class);
				startActivity(spash);
			} else {
				linkedContentPresented = true;
				loadData();
			}
		} else if (!linkedContentPresented) {			
			// Services still not ready after the splash step means there is nothing to load, so
			// the activity closes.
			if (!ServiceManager.isReady()) {
				finish();
			}else {
				linkedContentPresented = true;
				loadData();
			}										
		} 
		AppLog.info(LOG_TAG, "onResume() return " + this);
	}

	private void loadData() {
  		  // The progress dialog appears on the main thread; fetchData() runs off it, and
  		  // onPostExecute comes back to the main thread to dismiss the dialog and continue.
  		  showProgressDialogNearBottom("Loading...");
  		 new AsyncTask<Void, Void, Void>() {
  		 	@Override
  		 	protected Void doInBackground(Void... params) {
  		 		fetchData();
  		 		return null;
  		 	}
  		 	@Override
  		 	protected void onPostExecute(Void result) {
				dismissProgressDialogs();
  		 		resolvePlayback();
  		 	}
  		 }.execute((Void) null);	
	}
	
	/**
	 * Runs in the background. Each fetch catches its own failure so the others still run. A
	 * failure leaves its field null, and resolvePlayback() branches on those nulls.
	 */
	private void fetchData() {
		try {
			entitlements = EntitlementNetworkListsRepository.provider.get().fetchLists();
		} catch (Throwable t) {
			Log.w(LOG_TAG, "loadData() exception getting featureAuth or entitlements", t);
		}
		
		if (seriesUri != null) {	
			try {
				vodSeries = VodManager.instance.get().getSeries(seriesUri);
			} catch (Throwable t) {
				Log.w(LOG_TAG, "loadData() could not get vod series data. seiesUri=" +seriesUri,t);
			}
		}
		
		if (assetUri != null) {
			try {	
				VodAsset vodAsset = VodManager.instance.get().getAsset(assetUri);
				// Only the asset's first event is used; a null asset or an empty event list leaves
				// assetEvent null.
				if (vodAsset != null && vodAsset.getEvents() != null && vodAsset.getEvents().size() > 0) {
					assetEvent = vodAsset.getEvents().get(0);
				}
			} catch (Throwable t) {
				Log.w(LOG_TAG, "loadData() could not get vod asset data, assetUri=" + assetUri, t);
			}
		}
	}

	private void resolvePlayback() {
		// The background fetch can finish after the activity is no longer created, and then
		// nothing is shown.
		if (!isActivityCreated()) {
			return;
		}

		// Missing entitlements, including a failed fetch, end the flow with a generic error; OK
		// closes the activity.
		if (entitlements == null) {
			AlertDialogBuilder dialog = new AlertDialogBuilder(this) {
				@Override
				protected void onOk() {
					
					finish();
				}
			}.setError(null)
			.setTitle(getString(R.string.error_header))
			.setMessage(getString(R.string.error_message));
			
			showDialog(dialog);
			
			return;
			 
		}
		
		// Without on-demand capability the user sees the out-of-home message, and OK closes the
		// activity.
		if (!CapabilitiesService.SERVICE.get().canWatchOnDemand()) {
			AlertDialogBuilder dialog = new AlertDialogBuilder(this) {
				@Override
				protected void onOk() {
					
					finish();
				}
			}.setError(null)
			.setTitle(getString(R.string.msg_alert_title))
			.setMessage(getString(R.string.msg_live_tv_out_of_home));
			
			showDialog(dialog);				
			
			return;
		} 

		presentLinkedContent();

	}
	
	private void presentLinkedContent() {
		// A series without episodes is treated as not found.
		if (vodSeries != null && vodSeries.getEpisodesOfAllSeasons().isEmpty()) {
			vodSeries = null;
		}
		// Nothing found: with no URIs at all the app opens normally; otherwise the user is told
		// the show is unavailable.
		if (vodSeries == null && assetEvent == null) {
			if (seriesUri == null && assetUri == null) {
				//If both extras are null, its probably a top level launch by the user.
				LoginNavigator.setExitRequested(false);
				LoginNavigator.navigateFromSplash(this, true);
			} else {
				AlertDialogBuilder dialog = new AlertDialogBuilder(this) {
					@Override
					protected void onOk() {
						
						finish();
					}
				}.setError(null)
				.setTitle("Not Available")
				.setMessage("The requested show is not available on BHTV");
				showDialog(dialog);
			}
			return;
		}
		
		if (vodSeries != null) {
			// Parental restriction is checked on the first episode only.
			if (vodSeries.getEpisodesOfAllSeasons().get(0).isParentalRestricted()) {
				AlertDialogBuilder dialog = new AlertDialogBuilder(this) {
					@Override
					protected void onOk() {
						
						finish();
					}
				}.setError(null)
				.setTitle("Blocked")
				.setMessage("\""+vodSeries.getTitle()+"\" is blocked by parental controls.");
				showDialog(dialog);
				return;
			} else if (ServiceManager.isOutOfHome2() && (!vodSeries.isAvailableOutOfHome())) {
				showNetworkStatusDialog(vodSeries.getTitle());
				return;
			} else {
				// The back label is "Back" and the title is the series title; dismissing the
				// dialog clears the field and opens the return prompt.
				seriesDialog = VodEventDialogs.showSeriesDialog(this, vodSeries, "Back", vodSeries.getTitle());
				seriesDialog.setOnDismissListener(new OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						seriesDialog = null;
						confirmReturnToCaller();
					}
				});
			}
		}
		
		// The asset is handled after the series, so both can apply: the event either drives the
		// open series dialog or gets its own dialog.
		if (assetEvent != null) {
			if (assetEvent.isParentalRestricted()) {
				AlertDialogBuilder dialog = new AlertDialogBuilder(this) {
					@Override
					protected void onOk() {
						
						finish();
					}
				}.setError(null)
				.setTitle("Blocked")
				.setMessage("\""+assetEvent.getTitle()+"\" is blocked by parental controls.");
				showDialog(dialog);
				
				// A blocked asset also closes the series dialog, which runs its dismiss listener;
				// that clears the field and opens the return prompt.
				if (seriesDialog != null) {
					seriesDialog.dismiss();
				}
				
				return;
			} else {			
				// With a tablet series dialog open, the episode is picked there with autoStart,
				// and the asset's out-of-home check below is not run.
				if (seriesDialog != null && seriesDialog instanceof TabletSeriesDetailDialog) {
					((TabletSeriesDetailDialog)seriesDialog).selectEpisodeByUri(assetEvent.getUri(), true);
				} else if (ServiceManager.isOutOfHome2() && (!assetEvent.isAvailableOutOfHome())) {
					showNetworkStatusDialog(assetEvent.getTitle());
					return;
				}else {
					// The back label is the series title when a series was loaded, otherwise
					// "Back"; the last argument is true exactly when a series is present.
					productDialog = VodEventDialogs.createEventDialog(this, assetEvent,
							vodSeries == null?"Back":vodSeries.getTitle(),
									assetEvent.getTitle(),
									vodSeries == null?false:true);
					productDialog.setOnDismissListener(new OnDismissListener() {						
						@Override
						public void onDismiss(DialogInterface dialog) {
							productDialog = null;
							// While the series dialog is still open, the return prompt is left to
							// its dismissal, so the question is asked only once.
							if (seriesDialog == null) {
								confirmReturnToCaller();
							}
						}
					});
					// Playback is requested at once, in the started state.
					productDialog.playEvent(VodPlaybackState.VOD_PLAYBACK_STATE_STARTED);
				}
			}
		}
	}

	
	/**
	 * Dismissing this dialog opens the app through the splash navigation rather than finishing.
	 */
	private void showNetworkStatusDialog(String localTitle) {
		AlertDialog dialog = NetworkDialogFactory.createNetworkDialog(this, NetworkStatusService.instance.get().getStatus(), 
				localTitle, 
				NetworkStatusService.instance.get().getWifiSsid(), 
				false,
				false);
		dialog.setOnDismissListener(new OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface dialogInterface) {
				LoginNavigator.setExitRequested(false);
				LoginNavigator.navigateFromSplash(
						VodDeepLinkActivity.this, true);			
			}
		});
		dialog.show();
	}

	/**
	 * A positive answer finishes this activity so the previous task shows again; a negative answer
	 * opens this app.
	 */
	private void confirmReturnToCaller() {	
		if (!isActivityCreated()) {
			return;
		}
		AlertBuilder dialog = new ConfirmAlertDialog(this) {
			
			@Override
			public void onPositive() {		
				finish();
			}

			@Override
			public void onNegative() {		
				LoginNavigator.setExitRequested(false);
				LoginNavigator.navigateFromSplash(
						VodDeepLinkActivity.this, true);

			}
		}.setTitle(R.string.app_name_title).setMessage("Do you want to return to other application?");
		AlertDialog dialogObject = dialog.show();
		// The prompt sits at the bottom, raised by a seventh of the display height: a 1920-pixel
		// display gives y = 1920/7 = 274 with integer division.
		dialogObject.getWindow().setGravity(Gravity.BOTTOM);
		
		WindowManager.LayoutParams params = dialogObject.getWindow().getAttributes();    
	    
		   params.y = getWindowManager().getDefaultDisplay().getHeight()/7;
		dialogObject.getWindow().setAttributes(params);
	}

	@Override
	protected void onDestroy() {
		// These dialogs belong to this activity's window, so they are dismissed before it is
		// destroyed.
		if (seriesDialog != null) {
			seriesDialog.dismiss();
			seriesDialog = null;
		}
		
		if (productDialog != null) {
			productDialog.dismiss();
			productDialog = null;
		}
		
		super.onDestroy();
	}
	
	@Override
	public String toString() {
		// Used by the onResume log lines to show the flags, URIs, loaded data and open dialogs.
		return "VodDeepLinkActivity [loginStarted=" + loginStarted
				+ ", linkedContentPresented=" + linkedContentPresented 
				+ ", seriesUri=" + seriesUri 
				+ ", assetUri=" + assetUri 
				+ ", vodAsset=" + assetEvent 
				+ ", vodSeries=" + vodSeries 
				+ ", seriesDialog=" + seriesDialog 
				+ ", productDialog=" + productDialog + "]";
	}

}
