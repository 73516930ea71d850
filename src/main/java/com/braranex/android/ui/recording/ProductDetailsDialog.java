/*
 * Shows a details screen for one broadcast program or recording and offers record, edit, delete,
 * cancel, watch-on-TV and watch-here actions. Which actions appear depends on device capabilities,
 * airing times and the hosting screen. show2 starts the flow: it shows a progress dialog, reads
 * capabilities and runs an episode lookup whose callback either reports an error or calls
 * showDetails, which inflates the layout, binds every view and finally shows the dialog. The
 * record button's label, set by updateRecordButton, decides what a click on it does. The hosting
 * Context must be an Activity that also implements DialogHandler, since callbacks cast it to both.
 */
package com.braranex.android.ui.recording;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.BHTV.R;
import com.braranex.android.service.BroadcastShowKey;
import com.braranex.android.service.ServiceManager;
import com.braranex.android.service.analytics.Analytics;
import com.braranex.android.service.analytics.AnalyticsEnums;
import com.braranex.android.service.capabilities.CapabilitiesService;
import com.braranex.android.service.channels.TvChannel;
import com.braranex.android.service.episode.Credit;
import com.braranex.android.service.episode.EpisodeDetails;
import com.braranex.android.service.episode.EpisodeResult;
import com.braranex.android.service.episode.EpisodeResultTask;
import com.braranex.android.service.image.ImageService;
import com.braranex.android.service.image.ImageTask;
import com.braranex.android.service.livestreaming.LiveStreamingService;
import com.braranex.android.service.networkstatus.NetworkStatus;
import com.braranex.android.service.networkstatus.NetworkStatusService;
import com.braranex.android.service.ratings.CommonSenseMedia;
import com.braranex.android.service.ratings.RottenTomatoes;
import com.braranex.android.service.rdvr2.RecordingManager;
import com.braranex.android.service.rdvr2.model.RdvrResponse;
import com.braranex.android.service.rdvr2.model.Recording;
import com.braranex.android.service.rdvr2.model.RecordingState;
import com.braranex.android.service.rdvr2.task.RecordingBatchTask;
import com.braranex.android.service.rdvr2.task.ScheduleSingleTask;
import com.braranex.android.service.rdvr2.task.ScheduledRecordingTask;
import com.braranex.android.service.rdvr2.task.SingleRecordingTask;
import com.braranex.android.service.stb.Stb;
import com.braranex.android.service.stb.StbManager;
import com.braranex.android.service.stb.TuneStbResponse;
import com.braranex.android.service.stb.TuneStbTask;
import com.braranex.android.ui.base.BHNApplication;
import com.braranex.android.ui.base.DialogHandler;
import com.braranex.android.ui.dialogs.AlertDialogBuilder;
import com.braranex.android.ui.dialogs.ConfirmAlertDialog;
import com.braranex.android.ui.home.LiveVodLauncher;
import com.braranex.android.ui.rdvr2.Rdvr2Activity;
import com.braranex.android.ui.utils.DeviceUtils;
import com.braranex.android.ui.utils.ImageSize;
import com.braranex.android.ui.utils.ProgressDialogHelper;
import com.braranex.android.ui.utils.RatingIcons;
import com.braranex.android.ui.utils.RatingsBinder;
import com.braranex.android.ui.utils.TimeTextView;
import com.braranex.android.ui.utils.UrlImageView;
import com.braranex.android.util.AppLog;
import com.braranex.android.util.TimeUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.TimeZone;

/**
 * @description The dialog used to display details of a product from guide or rdvr
 */
@SuppressWarnings("deprecation")
public class ProductDetailsDialog implements ImageTask.ImageListener, TuneStbTask.TuneCompletedListener {
	private static final String TAG = ProductDetailsDialog.class.getSimpleName();
	/**
	 * Created in the constructor, but it gets its content and is shown only from showDetails,
	 * after the episode lookup returns.
	 */
	final Dialog dialog;
	Boolean showing = false;
	private Context context;
	private BroadcastShowKey program;
	private EpisodeDetails episodeDetails;
	private TvChannel channel;
	/**
	 * Set when the user opens the recording options from the record button; the dismiss listener
	 * reads it to also log the recording-details view as closed.
	 */
	private boolean recordingChanged;
	private boolean errorShown = false;
	private RecordingChangeListener refreshListener;
	private ImageView showCard;
	private Drawable showCardDrawable;
	/**
	 * Base poster URL for the current episode; imageReady accepts only images whose URL starts
	 * with it.
	 */
	private String imageUrl = "";
	private boolean dvrCapable = false;
	private boolean stbCapable = false;
	/**
	 * The recording the buttons act on: it starts as the opened program when that is a Recording,
	 * and updateRecordButton replaces it with each lookup result it receives, including null.
	 */
	private Recording recording = null;
	private Button watchOnTvButton;
	private Button watchHereButton;
	private Activity activity;
	private Stb stb;
	private DialogInterface.OnDismissListener dismissListener;
	/**
	 * One progress-dialog slot shared by the initial load and the delete and cancel flows; each
	 * flow dismisses any earlier one before showing its own.
	 */
	private ProgressDialogHelper loadingDialog;
	private Button recordButton;
	private Button playButton;
	private String backButtonText;
	private TextView beyond7DaysMessage;
	private LinearLayout ratingLayout;
	private RelativeLayout rottenTomatoesLayout;
	private UrlImageView rottenRatingImage;
	private TextView ratingText;
	private RelativeLayout commonSenseLayout;
	private TextView commonSenseText;
	private TextView commonSenseIconText;
	private TextView commonSenseSays;

	/**
	 * Only stores the arguments and builds the themed Dialog; nothing is loaded or shown until
	 * show2 is called.
	 */
	public ProductDetailsDialog(Context context, BroadcastShowKey program, TvChannel channel, RecordingChangeListener refreshListener, Stb stb, String backButtonText) {
		this.context = context;
		this.program = program;
		if (program instanceof Recording) {
			this.recording = (Recording) program;
		}
		this.channel = channel;
		this.refreshListener = refreshListener;
		this.stb = stb;
		this.backButtonText = backButtonText;

		dialog = new Dialog(this.context, R.style.Theme_Dialog_Translucent);

	}

	public void setOnDismissListener(DialogInterface.OnDismissListener dismissListener) {
		this.dismissListener = dismissListener;
	}

	/**
	 * Entry point. The progress dialog stays up until the episode callback runs, and the
	 * capabilities read here are the stored values showDetails later uses to decide button
	 * visibility.
	 */
	public void show2() {
		loadingDialog = ProgressDialogHelper.createAndShow(context, "", context.getResources().getString(R.string.loading), true, -1);

		dvrCapable = CapabilitiesService.SERVICE.get().canDvrOperations();
		stbCapable = CapabilitiesService.SERVICE.get().canWatchLive();
		loadEpisode();
	}

	private void loadEpisode() {
		new EpisodeResultTask(program, false, new EpisodeResultTask.Callback() {
			// Ignores results once the Activity is finishing, so no views or dialogs are touched
			// on a closing screen; otherwise the progress dialog is dismissed first, with any
			// failure during dismissal only logged.
			@Override
			public void onResult(EpisodeResult result, Throwable error, boolean isLocallyCached) {
				if (((Activity) context).isFinishing()) {
					return;
				}

				if (loadingDialog != null) {
					try {
						loadingDialog.dismiss();
					} catch (Throwable th) {
						Log.e(TAG, "episodeReady()", th);
					}
					loadingDialog = null;
				}

				// When the lookup returns nothing, a Recording can still be shown from its own
				// data, while a plain guide program cannot and falls through to the error dialog
				// below. Only the first returned episode is used.
				if (result == null || result.getEpisodeDetails().isEmpty()) {
					if (recording != null) {
						episodeDetails = new EpisodeDetails(recording);
					}
				} else {
					episodeDetails = result.getEpisodeDetails().get(0);
				}

				if (episodeDetails != null) {
					// Tablets report a modal popup and phones a page; the reason is "DVR" only
					// when the context's class is exactly Rdvr2Activity, so a subclass would
					// report "Guide".
					AnalyticsEnums.PresentationType presentationType = (DeviceUtils.isTablet(context)) ? AnalyticsEnums.PresentationType.modalPopup : AnalyticsEnums.PresentationType.page;
					String displayReason = (context.getClass() == Rdvr2Activity.class) ? "DVR" : "Guide";
					Analytics.holder.get().getDvrEventTracker().viewShown(AnalyticsEnums.ViewName.contentDetails, presentationType, AnalyticsEnums.DisplayType.plain, displayReason);
					showDetails();
				} else {
					errorShown = true;
					((DialogHandler) context).showDialog(new AlertDialogBuilder(context)
							.setTitle(R.string.detailsUnavailableErrorDialogTitle)
							.setMessage(R.string.detailsUnavailableErrorDialogText));
				}
			}
		});
	}

	private void showDetails() {
		// Both episode data and channel are required because the poster URL, channel number, call
		// sign and logo all read them; errorShown records that the error dialog took the place of
		// the details.
		if (episodeDetails == null || channel == null) {
			errorShown = true;
			((DialogHandler) context).showDialog(new AlertDialogBuilder(context)
					.setTitle(R.string.detailsUnavailableErrorDialogTitle)
					.setMessage(R.string.detailsUnavailableErrorDialogText));
			return;
		}

		// Android calls this listener after both dismiss and cancel, so the back button, outside
		// touches and action buttons all log the same close events before the caller's own
		// listener runs.
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialogInterface) {
				if (recordingChanged) {
					Analytics.holder.get().getDvrEventTracker().viewClosed(AnalyticsEnums.CloseReason.userViewInteraction, AnalyticsEnums.ViewName.recordingDetails);
				}

				Analytics.holder.get().getDvrEventTracker().viewClosed(AnalyticsEnums.CloseReason.userViewInteraction, AnalyticsEnums.ViewName.contentDetails);

				if (dismissListener != null) {
					dismissListener.onDismiss(dialogInterface);
				}
			}
		});

		dialog.setCanceledOnTouchOutside(true);
		dialog.setContentView(R.layout.product_details);

		showCard = (ImageView) dialog.findViewById(R.id.showcard);

		// Example: episode id E1 and call sign ABC give the service URL followed by
		// /program/E1?twccategory=Poster&network=ABC; the request passes this through
		// ImageSize.buildImageUrl with the show-card dimensions as the minimum size.
		imageUrl = ImageService.getServiceUrl() + "/program/" + episodeDetails.getEpisodeId() + "?twccategory=Poster" + "&network=" + channel.getCallSign();
		new ImageTask(
				ImageSize.buildImageUrl(
						imageUrl,
						ImageSize.sizeAtLeast(
								context.getResources().getDimensionPixelSize(R.dimen.ProductDetailsShowCardWidth),
								context.getResources().getDimensionPixelSize(R.dimen.ProductDetailsShowCardHeight)
						)
				),
				false,
				this
		).submit();

		// Only some layouts contain a back button, so a missing view is skipped; cancel() still
		// goes through the dismiss listener above.
		Button backButton = (Button) dialog.findViewById(R.id.phoneHeaderBackButton);
		if (backButton != null) {
			if (backButtonText != null) {
				backButton.setText(backButtonText);
			}

			backButton.setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							dialog.cancel();
						}
					}
					);
		}

		watchOnTvButton = (Button) dialog.findViewById(R.id.watchOnTv);
		watchOnTvButton.setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						Analytics.holder.get().getDvrEventTracker().watchOnTvSelected(channel.getChannelId());

						// Tunes the default set-top box, not the stb passed to the constructor;
						// this object is the listener, so outcome handling lives in
						// onTuneCompleted.
						new TuneStbTask(StbManager.holder.get().getDefaultStb(), channel.getChannelId(), ProductDetailsDialog.this);

						// The dialog closes right away, without waiting for the tune outcome.
						dialog.dismiss();
					}
				}
				);

		// Visible only when live watching is allowed, the host is not the DVR screen and
		// isAiringNow holds at the moment the dialog is built.
		watchOnTvButton.setVisibility(stbCapable && !isInRdvr() && isAiringNow() ? View.VISIBLE : View.GONE);

		watchHereButton = (Button) dialog.findViewById(R.id.watchHere);
		// Some layouts have no watch-here button; then nothing is set up for it.
		if (watchHereButton != null) {
			setupWatchHere();
		} else {
			AppLog.debug(TAG, "watchHere is null");
		}

		playButton = (Button) dialog.findViewById(R.id.play);
		playButton.setVisibility(View.GONE);
		playButton.setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						Analytics.holder.get().getDvrEventTracker().contentPlayed(AnalyticsEnums.PlatformType.TV);

						Toast.makeText(context, "Playing " + recording.getTitle() + " on " + StbManager.holder.get().getDefaultStb().getName(), Toast.LENGTH_LONG).show();

						// The scheduling response is ignored and the dialog is dismissed
						// immediately after the task is created.
						new ScheduleSingleTask(recording, true) {
							@Override
							protected void deliverResult(RdvrResponse response, Throwable error, boolean stale) {
							}
						};

						dialog.dismiss();
					}
				}
				);

		beyond7DaysMessage = (TextView) dialog.findViewById(R.id.beyond7DaysErrorMessage);

		recordButton = (Button) dialog.findViewById(R.id.record);

		// Opening an existing Recording gets record handling whenever a box is passed, whatever
		// its DVR capability. A guide program needs a DVR-capable box, DVR permission and an
		// airing that has not ended.
		if ((dvrCapable && stb != null && stb.isDvr() && hasNotEnded())
				|| (recording != null && stb != null)) {

			// The surrounding condition guarantees stb is non-null here, which isWithinGuideDays
			// relies on.
			if (isWithinGuideDays()) {
				beyond7DaysMessage.setVisibility(View.GONE);
				recordButton.setVisibility(View.VISIBLE);
				if (program instanceof Recording) {
					updateRecordButton((Recording) program);
				} else {
					// The button first reflects the locally known recording and is then set again
					// from the scheduled-recording lookup; a null result there switches it back to
					// Record.
					updateRecordButton(RecordingManager.sharedInstance.get().findRecording2(program));

					new ScheduledRecordingTask(program, false) {
						@Override
						protected void deliverResult(Recording recording, Throwable error, boolean stale) {
							updateRecordButton(recording);
						}
					};
				}
			} else if (!isInRdvr()) {
				recordButton.setVisibility(View.VISIBLE);
				recordButton.setEnabled(false);
				beyond7DaysMessage.setVisibility(View.VISIBLE);
			}
		} else {
			recordButton.setVisibility(View.GONE);
		}

		if (program instanceof Recording) {
			recording = (Recording) program;
			playButton.setVisibility(View.GONE);
		}

		recordButton.setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(final View ignored) {
						// The action is chosen by comparing the label with localized strings, so
						// the labels set in updateRecordButton and these checks must stay in step.
						// Record and Edit both fall through to the options dialog, after logging
						// an episode or series selection.
						if (isTextEqualTo(recordButton, R.string.record)) {
							Analytics.holder.get().getDvrEventTracker().recordEpisodeSelected();
						}

						if (isTextEqualTo(recordButton, R.string.edit)) {
							if (recording != null && recording.isRecordSeries()) {
								Analytics.holder.get().getDvrEventTracker().recordSeriesSelected();
							} else {
								Analytics.holder.get().getDvrEventTracker().recordEpisodeSelected();
							}
						}

						if (isTextEqualTo(recordButton, R.string.delete)) {
							confirmDelete();
						} else if (isTextEqualTo(recordButton, R.string.cancel)) {
							confirmCancel();
						} else {
							// Marked before the options dialog opens, so closing this dialog also
							// logs the recording-details view as closed.
							recordingChanged = true;

							// Tablets and phones get different options dialog classes with
							// identical arguments, including this Dialog and the refresh listener.
							if (DeviceUtils.isTablet(context)) {
								new RecordingOptionsDialog(
										context,
										episodeDetails,
										recording,
										program,
										channel,
										dialog,
										refreshListener,
										false,
										backButtonText
								).show();
							} else {
								new RecordingOptionsDialog2(
										context,
										episodeDetails,
										recording,
										program,
										channel,
										dialog,
										refreshListener,
										false,
										backButtonText
								).show();
							}
						}
					}
				}
				);

		TextView episodeName = (TextView) dialog.findViewById(R.id.episodeName);
		TextView programName = (TextView) dialog.findViewById(R.id.programName);
		TimeTextView airTimeAndDay = (TimeTextView) dialog.findViewById(R.id.airTimeAndDay);
		TextView channelNumber = (TextView) dialog.findViewById(R.id.channelNumber);
		TextView callSignView = (TextView) dialog.findViewById(R.id.callSign);
		TextView programDescriptionView = (TextView) dialog.findViewById(R.id.programDescription);
		TextView actorTextView = (TextView) dialog.findViewById(R.id.actorText);
		ImageView hdImageView = (ImageView) dialog.findViewById(R.id.hdImage);
		TextView newImageView = (TextView) dialog.findViewById(R.id.NEWimage);
		ImageView ccImageView = (ImageView) dialog.findViewById(R.id.ccImage);
		ratingLayout = (LinearLayout) dialog.findViewById(R.id.linearRating);
		rottenTomatoesLayout = (RelativeLayout) dialog.findViewById(R.id.rottenTomatoesLayout);
		rottenRatingImage = (UrlImageView) dialog.findViewById(R.id.rottenRating);
		ratingText = (TextView) dialog.findViewById(R.id.textRating);
		commonSenseLayout = (RelativeLayout) dialog.findViewById(R.id.commonSenseLayout);
		commonSenseIconText = (TextView) dialog.findViewById(R.id.commonSenseIconText);
		commonSenseText = (TextView) dialog.findViewById(R.id.commonSenseText);
		commonSenseSays = (TextView) dialog.findViewById(R.id.commonSenseSays);

		UrlImageView channelLogoView = (UrlImageView) dialog.findViewById(R.id.channelLogo);

		// A null or empty episode title hides its row instead of leaving a blank line.
		String episodeTitle = episodeDetails.getEpisodeTitle();
		if (episodeTitle == null || episodeTitle.length() == 0) {
			episodeName.setVisibility(View.GONE);
		} else {
			episodeName.setText(episodeDetails.getEpisodeTitle());
		}
		programName.setText(episodeDetails.getTitle());

		channelNumber.setText(channel.getChannelIdWithLeadingZeros(4));
		callSignView.setText(channel.getCallSign());
		showRatingIcons(episodeDetails);
		String desc = episodeDetails.getLongDescOrDesc();

		// Falls back to fixed text when neither the long nor the short description has content.
		if (desc == null || desc.length() == 0) {
			programDescriptionView.setText("No program description available.");
		} else {
			programDescriptionView.setText(episodeDetails.getLongDescOrDesc());
		}

		// Only completed recordings switch to the time format read from resources; everything else
		// keeps the view's own format.
		if (recording != null && recording.getRecordingState() == RecordingState.COMPLETED) {
			String dateTimeFormat = context.getResources().getString(R.string.timeFormat_dayOfWeekMonthDayOfMonthHourMinuteAmPm);
			airTimeAndDay.setTimeFormat(new SimpleDateFormat(dateTimeFormat));
		}
		airTimeAndDay.setUtcSec(episodeDetails.getGmTimeSec());

		channelLogoView.setUrl(channel.getLogoUrl());

		// Each badge needs the details object, so a null details hides all three.
		setVisibleOrGone(hdImageView, episodeDetails.getDetails() != null && episodeDetails.getDetails().getHdtv());
		setVisibleOrGone(newImageView, episodeDetails.getDetails() != null && episodeDetails.getDetails().getIsNew());
		setVisibleOrGone(ccImageView, episodeDetails.getDetails() != null && episodeDetails.getDetails().getCc());
		// Series show the actor heading and all credit rows; movies fill the credits without
		// touching that heading; anything else hides every credit row.
		if (episodeDetails.getDetails() != null && episodeDetails.getDetails().getSeries()) {
			actorTextView.setVisibility(View.VISIBLE);
			populateCredits(episodeDetails);
		} else if (episodeDetails.getDetails() != null && episodeDetails.getDetails().getMovie()) {
			populateCredits(episodeDetails);
		} else {
			hideView(R.id.actorLayout);
			hideView(R.id.directorLayout);
			hideView(R.id.releaseDateLayout);
			hideView(R.id.genresLayout);
			hideView(R.id.runTimeLayout);
		}
		populateRatings();

		// The animation is set before show() so the opening transition already uses it.
		dialog.getWindow().getAttributes().windowAnimations = R.style.dialog_animation;
		dialog.show();

		if (!DeviceUtils.isTablet(context)) {
			// On phones the dialog fills the whole window. The layout is set after show() so that it
			// applies to the created window.
			dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		}
	}

	// The airing must start before the end of the guide days the set-top box offers
	private boolean isWithinGuideDays() {
		// Example: with 7 guide days the limit is the day start plus 604800 seconds; an airing
		// starting exactly at that limit counts as outside the window.
		long utcNowSec = TimeUtils.getDayStart(System.currentTimeMillis() / 1000, TimeZone.getTimeZone("GMT"));
		long maxStartSec = utcNowSec + (stb.getGuideDaysAvailable() * 24 * 60 * 60);

		return episodeDetails.getGmTimeSec() < maxStartSec;
	}

	/**
	 * The shared rating container becomes visible if either source has data; if neither does, its
	 * visibility is left as the layout sets it.
	 */
	private void populateRatings() {
		populateCommonSense();
		populateRottenTomatoes();
	}

	private void populateRottenTomatoes() {
		RottenTomatoes ratings = episodeDetails.getRottenTomatoes();
		if (ratings != null) {
			RatingsBinder.bindRottenTomatoes(ratings, this.ratingLayout, this.rottenTomatoesLayout, this.rottenRatingImage, this.ratingText);
			this.ratingLayout.setVisibility(View.VISIBLE);
		}
	}

	private void populateCommonSense() {
		CommonSenseMedia ratings = episodeDetails.getCommonSenseMedia();
		if (ratings != null) {
			RatingsBinder.bindCommonSenseMedia(ratings, commonSenseText, commonSenseIconText, commonSenseLayout);
			this.ratingLayout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Missing ids are ignored because not every layout has every credit row.
	 */
	private void hideView(int id) {
		View layout = dialog.findViewById(id);
		if (layout != null) {
			layout.setVisibility(View.GONE);
		}
	}

	/**
	 * Compares the displayed label with the localized string, so it depends on the exact text
	 * updateRecordButton set.
	 */
	private boolean isTextEqualTo(TextView view, int resourceId) {
		return view.getText().equals(context.getString(resourceId));
	}

	/**
	 * Deletion runs only after the user confirms; declining does nothing.
	 */
	private void confirmDelete() {
		new ConfirmAlertDialog(context) {
			@Override
			public void onPositive() {
				deleteRecording();
			}
		}.setTitle("Delete")
		 .setMessage("Are you sure you want to delete this recording?")
		.show();
	}

	/**
	 * Any progress dialog still showing is replaced so that only one is up during the delete.
	 */
	private void deleteRecording() {
		if (loadingDialog != null) {
			try {
				loadingDialog.dismiss();
			} catch (Throwable th) {
			}
			loadingDialog = null;
		}
		loadingDialog = ProgressDialogHelper.createAndShow(context, "", "Deleting recording...", true, -1);
		new RecordingBatchTask(recording) {
			// The progress and details dialogs are both closed before the outcome is reported.
			// Success logs the delete, shows a toast and asks the listener to refresh; response
			// code 440 gets a message about deleting during playback; any other failure, including
			// a null response, shows the generic error.
			@Override
			protected void deliverResult(RdvrResponse response, Throwable error, boolean stale) {
				try {
					loadingDialog.dismiss();
				} catch (Throwable th) {
				}
				loadingDialog = null;

				dialog.dismiss();

				if (response != null && response.isSuccess()) {
					Analytics.holder.get().getDvrEventTracker().recordingCancelled(recording, AnalyticsEnums.CancelType.delete);
					Toast.makeText(context, recording.getTitle() + " recording has been deleted", Toast.LENGTH_LONG).show();
					refreshListener.onRecordingChanged();
				} else if (response != null && response.getResponseCode() == 440) {
					((DialogHandler) context).showDialog(new AlertDialogBuilder(context)
							.setTitle(R.string.deleteRecordingsErrorDialogTitle)
							.setMessage(R.string.deleteDuringPlaybackErrorDialogText));
				} else {
					((DialogHandler) context).showDialog(new AlertDialogBuilder(context)
							.setTitle(R.string.deleteRecordingsErrorDialogTitle)
							.setMessage(R.string.error_message));
				}
			}
		};
	}

	/**
	 * Cancelling runs only after the user confirms; declining does nothing.
	 */
	private void confirmCancel() {
		new ConfirmAlertDialog(context) {
			@Override
			public void onPositive() {
				cancelRecording();
			}
		}.setTitle("Cancel")
		 .setMessage("Are you sure you want to cancel this recording?")
		.show();
	}

	/**
	 * Mirrors deleteRecording, but uses the single-recording task and a cancel-specific progress
	 * message.
	 */
	private void cancelRecording() {
		if (loadingDialog != null) {
			try {
				loadingDialog.dismiss();
			} catch (Throwable th) {
			}
			loadingDialog = null;
		}
		loadingDialog = ProgressDialogHelper.createAndShow(context, "", context.getString(R.string.cancelingSingleRecording), true, -1);

		new SingleRecordingTask(recording, false) {
			@Override
			protected void deliverResult(RdvrResponse response, Throwable error, boolean stale) {
				try {
					loadingDialog.dismiss();
				} catch (Throwable th) {
				}
				loadingDialog = null;

				dialog.dismiss();

				if (response != null && response.isSuccess()) {
					Analytics.holder.get().getDvrEventTracker().recordingCancelled(recording, AnalyticsEnums.CancelType.cancel);
					Toast.makeText(context, recording.getTitle() + " was canceled", Toast.LENGTH_LONG).show();
					refreshListener.onRecordingChanged();
				} else {
					String titleStr = context.getString(R.string.cancelRecordingErrorDialogTitle);
					String messageStr = context.getString(R.string.cancelRecordingErrorDialogText, recording.getTitle());

					// A 404 response switches to the already-canceled title and text; both
					// versions are formatted with the recording title.
					if (response != null && response.getResponseCode() == 404) {
						titleStr = context.getString(R.string.alreadyCanceledErrorDialogTitle);
						messageStr = context.getString(R.string.alreadyCanceledErrorDialogText, recording.getTitle());
					}

					((DialogHandler) context).showDialog(new AlertDialogBuilder(context)
							.setTitle((CharSequence) titleStr)
							.setMessage(messageStr));
				}
			}
		};
	}

	/**
	 * Label mapping: null gives Record with a gray icon; SCHEDULED gives Edit; COMPLETED gives
	 * Delete only if the box can show completed recordings; IN_PROGRESS gives Cancel. Any other
	 * state, or a completed one the box cannot show, leaves msgId at 0 and hides the button. Every
	 * non-null recording gets the red icon, and stb must be non-null when the state is COMPLETED.
	 */
	public void updateRecordButton(Recording recording) {
		this.recording = recording;

		int msgId = 0;

		if (recording == null) {
			msgId = R.string.record;
		} else if (recording.getRecordingState() == RecordingState.SCHEDULED) {
			msgId = R.string.edit;
		} else if (recording.getRecordingState() == RecordingState.COMPLETED && stb.canShowCompletedRecordings()) {
			msgId = R.string.delete;
		} else if (recording.getRecordingState() == RecordingState.IN_PROGRESS) {
			msgId = R.string.cancel;
		}

		final int iconDrawable = recording == null ? R.drawable.button_icon_record_gray : R.drawable.button_icon_record_red;

		if (msgId != 0) {
			recordButton.setText(msgId);
			recordButton.setVisibility(View.VISIBLE);
		} else {
			recordButton.setVisibility(View.GONE);
		}

		recordButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, iconDrawable, 0);
	}

	private void setVisibleOrGone(View view, boolean visible) {
		view.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	/**
	 * Fills the actor, director, release year, genre and run-time rows; each row is hidden when it
	 * has no value.
	 */
	private void populateCredits(EpisodeDetails selectedEpisode) {
		TextView actorTextView = (TextView) dialog.findViewById(R.id.actor);
		TableRow actorTableRowLayout = (TableRow) dialog.findViewById(R.id.actorLayout);
		String actor = "";
		ArrayList<Credit> credits = selectedEpisode.getCast();
		if (credits != null && credits.size() != 0) {
			// Show at most the first four cast members
			for (int i = 0; i < credits.size(); i++) {
				Credit currentCredit = credits.get(i);
				String nextName = currentCredit.getName();
				// Example: with six cast members A to F the text becomes "A, B, C, D", and the
				// loop stops at the fifth.
				if (i < 4) {
					if (i == 0) {
						actor += nextName;
					} else {
						actor += ", " + nextName;
					}
				} else {
					break;
				}
			}
		}
		if (actor == null || actor.length() == 0) {
			actorTableRowLayout.setVisibility(View.GONE);
		} else {
			actorTextView.setText(actor);
		}

		TableRow directorTableRow = (TableRow) dialog.findViewById(R.id.directorLayout);
		TextView directorTextView = (TextView) dialog.findViewById(R.id.director);

		String director = "";
		ArrayList<Credit> credits2 = selectedEpisode.getCredits();
		if (credits2 != null && credits2.size() != 0) {
			for (int i = 0; i < credits2.size(); i++) {
				Credit currentCredit = credits2.get(i);
				// The role match is exact and case-sensitive, and a later Director credit
				// overwrites an earlier one, so the last director listed is shown.
				if (currentCredit.getRole().equals("Director")) {
					director = currentCredit.getName();
				}
			}
		}
		if (director == null || director.length() == 0) {
			directorTableRow.setVisibility(View.GONE);
		} else {
			directorTextView.setText(director);
		}

		LinearLayout releaseDateLayout = (LinearLayout) dialog.findViewById(R.id.releaseDateLayout);
		if (releaseDateLayout != null) {
			TextView releaseDateTextView = (TextView) dialog.findViewById(R.id.releaseDate);
			if (selectedEpisode.getYear() == null || selectedEpisode.getYear().length() == 0) {
				releaseDateLayout.setVisibility(View.GONE);
			} else {
				releaseDateTextView.setText(selectedEpisode.getYear());
			}
		}


		TableRow genresTableRowLayout = (TableRow) dialog.findViewById(R.id.genresLayout);
		TextView genresTextView = (TextView) dialog.findViewById(R.id.genres);

		String primaryGenres = selectedEpisode.getGenre01();
		String secondaryGenres = selectedEpisode.getGenre02();
		// Example: "Drama" and "Comedy" give "Drama, Comedy"; an empty second genre leaves just
		// "Drama".
		if (!selectedEpisode.getGenre02().equals("")) {
			primaryGenres += ", " + secondaryGenres;
		}

		if (primaryGenres == null || primaryGenres.length() == 0) {
			genresTableRowLayout.setVisibility(View.GONE);
		} else {
			genresTextView.setText(primaryGenres);
		}

		LinearLayout runTimeLayout = (LinearLayout) dialog.findViewById(R.id.runTimeLayout);
		TextView runTimeTextView = (TextView) dialog.findViewById(R.id.duration);

		// A duration of 30 gives "30 minutes"; zero hides the run-time row.
		if (selectedEpisode.getDurationMin() != 0) {
			runTimeTextView.setText(selectedEpisode.getDurationMin() + " minutes");
		} else {
			runTimeLayout.setVisibility(View.GONE);
		}
	}

	private Drawable getMpaaIcon(EpisodeDetails selectedEpisode) {
		return RatingIcons.getRatingDrawable(dialog.getContext(), selectedEpisode.getRatings().getMpaa());
	}

	private Drawable getTvRatingIcon(EpisodeDetails selectedEpisode) {
		return RatingIcons.getRatingDrawable(dialog.getContext(), selectedEpisode.getRatings().getTv());
	}

	/**
	 * Each icon is set and made visible only when RatingIcons returns a drawable for that rating;
	 * otherwise the view's visibility is left unchanged.
	 */
	private void showRatingIcons(EpisodeDetails selectedEpisode) {
		ImageView mpaaRatingImage = (ImageView) dialog.findViewById(R.id.mpaaRatingImage);
		ImageView tvRatingImage = (ImageView) dialog.findViewById(R.id.tvRatingImage);

		Drawable tvRatingIcon = getTvRatingIcon(selectedEpisode);
		Drawable mpaaIcon = getMpaaIcon(selectedEpisode);
		if (mpaaIcon != null) {
			mpaaRatingImage.setImageDrawable(mpaaIcon);
			mpaaRatingImage.setVisibility(View.VISIBLE);
		}
		if (tvRatingIcon != null) {
			tvRatingImage.setImageDrawable(tvRatingIcon);
			tvRatingImage.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Failed loads, and any callback whose URL does not start with imageUrl, leave the show card
	 * unchanged.
	 */
	@Override
	public void imageReady(String url, BitmapDrawable drawable, Throwable throwable, boolean stale) {
		if (drawable != null && url.startsWith(imageUrl)) {
			showCardDrawable = drawable;
			showCard.setImageDrawable(showCardDrawable);
		}
	}

	public void dismiss() {
		dialog.dismiss();
	}

	/**
	 * Both bounds are inclusive. Example: a start of 1000 s and 30 minutes give an end of 2800 s,
	 * and at 2800 this still returns true.
	 */
	public boolean isAiringNow() {
		long startTimeSec = episodeDetails.getGmTimeSec();
		long endTimeSec = startTimeSec + (episodeDetails.getDurationMin() * 60);
		long currentTimeSec = System.currentTimeMillis() / 1000;
		return currentTimeSec <= endTimeSec && currentTimeSec >= startTimeSec;
	}

	/**
	 * Strictly before the end: at 2800 s in the example above this returns false, although
	 * isAiringNow returns true.
	 */
	public boolean hasNotEnded() {
		long startTimeSec = episodeDetails.getGmTimeSec();
		long endTimeSec = startTimeSec + (episodeDetails.getDurationMin() * 60);
		long currentTimeSec = System.currentTimeMillis() / 1000;
		return currentTimeSec < endTimeSec;
	}

	/**
	 * Without a stream id the button is hidden; with one it is shown only when canWatchHere holds,
	 * and otherwise its visibility is not changed here. A click launches live playback and then
	 * closes the dialog.
	 */
	private void setupWatchHere() {
		if (channel.getStreamTmsId() == null || channel.getStreamTmsId().equalsIgnoreCase("null") || channel.getStreamTmsId().length() <= 0) {
			watchHereButton.setVisibility(View.GONE);
			AppLog.debug(TAG, "watchHere visibility is Gone");
		} else {
			if (canWatchHere()) {
				watchHereButton.setVisibility(View.VISIBLE);
				AppLog.debug(TAG, "watchHere visibility is Visible");
			}
		}
		watchHereButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				watchOnDevice();
				dismiss();
			}
		});
	}

	/**
	 * All of these must hold: a stream id, the SDK check, a current airing, live-watch capability
	 * and a non-DVR host. In addition the device must be in the home, or the live channel list
	 * must mark this channel as available out of home.
	 */
	private boolean canWatchHere() {
		return (hasStreamTmsId() && BHNApplication.getInstance().isSdkVersionAtLeast8() && isAiringNow()) &&
				CapabilitiesService.SERVICE.get().canWatchLive() && !isInRdvr() &&
				(NetworkStatusService.instance.get().getStatus() == NetworkStatus.IN_HOME ||
						(LiveStreamingService.instance.get().getChannelList() != null &&
								LiveStreamingService.instance.get().getChannelList().getChannelByTmsId(channel.getStreamTmsId()).isAvailableOutOfHome()));
	}

	/**
	 * A null id, the literal text "null" in any case, or an empty string all count as no stream
	 * id.
	 */
	private boolean hasStreamTmsId() {
		if (channel.getStreamTmsId() == null || channel.getStreamTmsId().equalsIgnoreCase("null") || channel.getStreamTmsId().length() <= 0) {
			return false;
		} else {
			return true;
		}
	}

	private void watchOnDevice() {
		Analytics.holder.get().getDvrEventTracker().contentPlayed(AnalyticsEnums.PlatformType.device);
		// The context is cast to Activity here, so the launch needs an Activity host.
		activity = (Activity) context;
		LiveVodLauncher.launchLiveTv(activity, true, channel.getStreamTmsId());
	}

	@Override
	public void onTuneCompleted(TuneStbResponse response, Throwable throwable, boolean stale) {
		// Skips all handling if the Activity is finishing or the services are not ready, so
		// nothing is shown or tracked in that case.
		if (((Activity) context).isFinishing() || !ServiceManager.isReady()) {
			return;
		}

		// A tune fails only when a throwable is present or the response reports an error; a null
		// response with no throwable counts as success.
		boolean tuneSucceeded = !(response != null && response.getError()) && (throwable == null);
		if (!tuneSucceeded) {
			((DialogHandler) context).showDialog(new AlertDialogBuilder(context)
					.setTitle(R.string.watchOnTVErrorDialogTitle)
					.setMessage(R.string.watchOnTVErrorDialogText));
		}

		// Every tune outcome that gets past the early return is tracked, whether or not it
		// succeeded.
		Analytics.holder.get().getGuideEventTracker().trackTuneResult(tuneSucceeded);
	}

	/**
	 * Uses instanceof, so subclasses of Rdvr2Activity count as the DVR screen here, unlike the
	 * exact class check for the analytics reason.
	 */
	private boolean isInRdvr() {
		return context instanceof Rdvr2Activity;
	}
}
