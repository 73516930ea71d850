/*
 * Shows one channel's upcoming schedule in a dialog. show() builds the views, then
 * refreshChannelDisplay fills the channel header, installs a fresh NetworkScheduleAdapter and
 * calls loadGuideWindows, which asks GridGuideService for the schedule in windows of up to
 * windowHours. Each onSchedule callback copies the shows, marks hour headers and hands them to the
 * adapter. Tapping a show opens ProductDetailsDialog with this dialog as the recording listener.
 * Outstanding guide requests are held in pendingRequests and cancelled on dismiss or before a new
 * load.
 */
package com.braranex.android.ui.networkschedule;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.BHTV.R;
import com.braranex.android.service.ServiceManager;
import com.braranex.android.service.channels.ChannelService;
import com.braranex.android.service.channels.TvChannel;
import com.braranex.android.service.guide.ChannelSchedule;
import com.braranex.android.service.guide.GridGuideService;
import com.braranex.android.service.guide.GuideDataRequest;
import com.braranex.android.service.guide.GuideShow;
import com.braranex.android.service.guide.ScheduleCallback;
import com.braranex.android.service.rdvr2.RecordingListCache;
import com.braranex.android.service.rdvr2.model.RecordingList;
import com.braranex.android.service.rdvr2.model.RecordingListResponse;
import com.braranex.android.service.rdvr2.task.ScheduledRecordingsTask;
import com.braranex.android.service.stb.StbManager;
import com.braranex.android.ui.base.BHNBaseActivity;
import com.braranex.android.ui.dialogs.TechnicalErrorDialog;
import com.braranex.android.ui.guide.GuideActivity;
import com.braranex.android.ui.recording.ProductDetailsDialog;
import com.braranex.android.ui.recording.RecordingChangeListener;
import com.braranex.android.ui.utils.DeviceUtils;
import com.braranex.android.ui.utils.ImageSize;
import com.braranex.android.ui.utils.PinnedViewScrollListener;
import com.braranex.android.ui.utils.ProgressDialogHelper;
import com.braranex.android.ui.utils.TimeTextView;
import com.braranex.android.ui.utils.UrlImageView;
import com.braranex.android.util.TimeUtils;

import java.util.ArrayList;
import java.util.TimeZone;

public class NetworkScheduleDialog implements View.OnClickListener, AbsListView.OnScrollListener, ScheduleCallback, RecordingChangeListener {

	private Activity activity;
	private Dialog dialog;
	private ListView scheduleList;
	private NetworkScheduleAdapter adapter;
	private TvChannel channel;
	private TextView channelNumber;
	private TextView callSign;
	private ArrayList<GuideShow> shows;
	private TimeTextView listHeader;
	private Button backButton;
	private UrlImageView channelLogo;
	private ProgressDialogHelper loadingDialog;
	private ArrayList<TvChannel> channels;
	/**
	 * Index of the channel in the full channel list, taken from getIndex. refreshChannelDisplay
	 * reads the channel back from this position.
	 */
	private int channelPosition;
	private PinnedViewScrollListener headerScroller;
	/**
	 * Length in hours of each guide request window; see loadGuideWindows.
	 */
	private final int windowHours = 12;
	private int channelId;
	private ArrayList<GuideDataRequest> pendingRequests = new ArrayList<GuideDataRequest>();

	/**
	 * Tablets get a plain Dialog and phones a TranslucentDialog, both with the translucent theme.
	 * A channel must exist for channelId, since its index is read at once.
	 */
	public NetworkScheduleDialog(Activity activity, int channelId) {
		this.channelId = channelId;
		this.activity = activity;

		if (DeviceUtils.isTablet(this.activity)) {
			dialog = new Dialog(this.activity, R.style.Theme_Dialog_Translucent);
		} else {
			dialog = new TranslucentDialog(this.activity, R.style.Theme_Dialog_Translucent);
		}

		channel = ChannelService.SERVICE.get().getChannelById(channelId);
		channels = ChannelService.SERVICE.get().getChannels2(ChannelService.ChannelFilter.All);
		channelPosition = this.channel.getIndex();

	}

	public void show() {
		dialog.setContentView(R.layout.network_schedule_dialog);

		channelLogo = (UrlImageView) dialog.findViewById(R.id.networkScheduleChlLogo);
		channelNumber = (TextView) dialog.findViewById(R.id.networkScheduleChlNumber);
		callSign = (TextView) dialog.findViewById(R.id.networkScheduleCallSign);
		scheduleList = (ListView) dialog.findViewById(R.id.networkScheduleList);
		listHeader = (TimeTextView) dialog.findViewById(R.id.networkScheduleListHeader);
		backButton = (Button) dialog.findViewById(R.id.phoneHeaderBackButton);
		headerScroller = new PinnedViewScrollListener(listHeader, R.id.networkScheduleRowHeader);

		// Channel data is looked up again here, so a dialog shown later uses the channel list as
		// it stands then.
		channel = ChannelService.SERVICE.get().getChannelById(channelId);
		channels = ChannelService.SERVICE.get().getChannels2(ChannelService.ChannelFilter.All);
		channelPosition = this.channel.getIndex();

		if (backButton != null) {
			// The phone header's back button gets the guide label and closes this dialog. Layouts
			// without it skip this step.
			backButton.setText(R.string.guide);
			backButton.setOnClickListener(this);
		}

		scheduleList.setOnScrollListener(this);

		scheduleList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				// Indexes the dialog's shows list, which is the same list the adapter trimmed, so
				// positions line up.
				GuideShow show = shows.get(position);

				new ProductDetailsDialog(activity, show, channel, NetworkScheduleDialog.this, StbManager.holder.get().getDefaultStb(), channel.getCallSign()).show2();

			}
		});

		// The dialog must be showing before refreshChannelDisplay sends requests, because
		// onSchedule drops results that arrive while it is not showing.
		dialog.show();
		refreshChannelDisplay();

		// Any dismissal, including cancel from the back button, stops guide requests still
		// running.
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				cancelPendingRequests();
			}
		});
	}

	/**
	 * Results for a dismissed dialog are ignored. A null schedule shows a TechnicalErrorDialog,
	 * which needs the activity to be a BHNBaseActivity. Otherwise the list is replaced by a copy
	 * of this schedule's shows.
	 */
	@Override
	public void onSchedule(ChannelSchedule schedule, Throwable error) {
		if (dialog == null || !dialog.isShowing()) {
			return;
		}

		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.cancel();
		}

		if (schedule == null) {
			BHNBaseActivity baseActivity = (BHNBaseActivity) activity;
			baseActivity.showDialog(new TechnicalErrorDialog(baseActivity).setError(error));
		} else {
			shows = schedule.copyShows();
			markHeaders(shows);
			adapter.setShows(shows);
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onClick(View view) {

		if (view.getId() == R.id.phoneHeaderBackButton) {
			dialog.cancel();
		}
	}

	/**
	 * Clears the old logo before setting the new URL, so no stale image shows while loading. A new
	 * adapter replaces the old rows before requests start.
	 */
	private void refreshChannelDisplay() {
		channel = channels.get(channelPosition);
		channelLogo.setImageDrawable(null);
		channelLogo.setUrl(ImageSize.buildImageUrl(channel.getLogoUrl(), ImageSize.forView(channelLogo)));
		callSign.setText(channel.getCallSign());
		channelNumber.setText(this.channel.getChannelIdWithLeadingZeros(4));
		createAdapter();
		loadGuideWindows();
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

		// The pinned header scroller runs first. Then the list header takes the start time of the
		// first visible show.
		headerScroller.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);

		if (shows != null && !shows.isEmpty()) {
			GuideShow show = shows.get(firstVisibleItem);
			listHeader.setUtcSec(show.getGmTimeSec());
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Do nothing
	}

	private void cancelPendingRequests() {
		for (GuideDataRequest request : pendingRequests) {
			GridGuideService.instance.get().cancelRequest(request);
		}
		pendingRequests.clear();
	}

	private void createAdapter() {
		adapter = new NetworkScheduleAdapter(activity);
		scheduleList.setAdapter(adapter);
	}

	/**
	 * Flags a show for a header whenever its hour start in the Stb time zone differs from the
	 * previous show's. Example: shows at 9:00, 9:30 and 10:15 get true, false and true. The first
	 * show differs from the starting prevHourSec of 0.
	 */
	public void markHeaders(ArrayList<GuideShow> list) {
		TimeZone tz = ServiceManager.getStbTimeZone();
		long prevHourSec = 0;
		for (GuideShow guideShow : list) {
			long hourSec = TimeUtils.hourStart(guideShow.getGmTimeSec(), tz);
			if (hourSec != prevHourSec) {
				guideShow.setAddHeader(Boolean.TRUE);
				prevHourSec = hourSec;
			} else {
				guideShow.setAddHeader(Boolean.FALSE);
			}
		}

	}

	/**
	 * Only redraws. Each row looks up its own recording from RecordingManager while binding.
	 */
	public void onRecordingsLoaded(RecordingList results, Throwable t, boolean cached) {
		adapter.notifyDataSetChanged();

	}

	/**
	 * Redraws now, and also redraws the guide when the host is a GuideActivity. It then waits the
	 * recording cache's dirty interval before fetching scheduled recordings again. Both the
	 * delayed runnable and the task result first check that the dialog is still showing.
	 */
	@Override
	public void onRecordingChanged() {
		adapter.notifyDataSetChanged();

		if (activity instanceof GuideActivity) {
			((GuideActivity) activity).redrawGuide();
		}

		scheduleList.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (dialog == null || !dialog.isShowing()) {
					return;
				}

				new ScheduledRecordingsTask(true) {
					@Override
					protected void deliverResult(RecordingListResponse response, Throwable exception, boolean cached) {
						if (dialog == null || !dialog.isShowing()) {
							return;
						}

						if (response != null && response.getRecordings() != null) {
							onRecordingsLoaded(response.getRecordings(), exception, cached);
						}
					}
				};
			}
		}, RecordingListCache.getDirtyIntervalMsec());
	}

	/**
	 * Shows a loading dialog and cancels earlier requests. It then covers the span from now to the
	 * guide end in windows of windowMaxSize seconds, clipping the last window. Example: 12 hours
	 * gives 43200 seconds, so with 100000 seconds left the windows span 0–43200, 43200–86400 and
	 * 86400–100000 past now. Null requests are not tracked.
	 */
	public void loadGuideWindows() {
		loadingDialog = ProgressDialogHelper.createAndShow(activity, "", activity.getResources().getString(R.string.loading), true,
				-1);

		cancelPendingRequests();

		// Guide data is requested in windows of at most windowHours each
		long windowMaxSize = DateUtils.HOUR_IN_MILLIS * windowHours / DateUtils.SECOND_IN_MILLIS;
		long curStartSec = TimeUtils.nowUtcSec();
		long guideEndSec = GridGuideService.instance.get().getGuideEndTime();

		while (curStartSec < guideEndSec) {
			long curEndSec = curStartSec + windowMaxSize;
			if (curEndSec > guideEndSec) {
				curEndSec = guideEndSec;
			}
			GuideDataRequest req = GridGuideService.instance.get().requestGuide(this.channel, curStartSec, curEndSec, this,
					this.activity);
			if (req != null)
				pendingRequests.add(req);
			curStartSec += windowMaxSize;
		}
	}

	/**
	 * Dismissal runs the dismiss listener, so pending requests are cancelled here too.
	 */
	public void dismissDialog() {
		if (dialog != null) {
			dialog.dismiss();
		}
	}


}
