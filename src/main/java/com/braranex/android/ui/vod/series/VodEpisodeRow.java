/*
 * Shows one on-demand episode as a row with number, title, progress, play and watch-on-TV
 * controls. onFinishInflate looks up the child views and attaches click handlers, so it must run
 * before bindEpisode, which stores the event and title, sets the season text and calls
 * finishBinding to fill the rest. The play button opens the player for entitled events. The
 * watch-on-TV button shows a spinner for a fixed delay and sends a flick request with the saved
 * resume position to the default set-top box. setSelection restyles the row when focus changes.
 */
package com.braranex.android.ui.vod.series;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.BHTV.R;
import com.braranex.android.service.ServiceManager;
import com.braranex.android.service.analytics.Analytics;
import com.braranex.android.service.analytics.AnalyticsEnums;
import com.braranex.android.service.stb.FlickToSTBResponse;
import com.braranex.android.service.stb.FlickToStreamTask;
import com.braranex.android.service.stb.StbManager;
import com.braranex.android.service.vod.VodEvent;
import com.braranex.android.service.vod.VodInProgressEvent;
import com.braranex.android.service.vod.VodManager;
import com.braranex.android.ui.vod.VodProgressBar;
import com.braranex.android.ui.vod.VodPlaybackState;
import com.braranex.android.ui.vod.player.VodPlayerActivity;

public class VodEpisodeRow extends LinearLayout implements FlickToStreamTask.FlickCompletedListener {
	
	private TextView episodeNumber, episodeTitle;
	private TextView seasonNumber;
	private TextView episode;
	private TextView watchNowText;
	private LinearLayout progressBarLayout;
	private ImageView playButton;
	private ImageView watchOnTVButton;
	private VodProgressBar progressBar;
	private View vodEpisodeRowProgressBarSpace;
	/**
	 * Passed to the player when the play button starts playback.
	 */
	private String vodTitle;
	/**
	 * Sent with the selection event; finishBinding resets it to 0, so setRowNumber only takes
	 * effect when called after binding.
	 */
	private int rowNumber;
	private Context context;
	private ProgressBar watchOnTvLoadingIndicator;
	private VodEvent vodEvent;


	public VodEpisodeRow(Context context) {
		super(context);
		this.context = context;
		
	}
	
	
	public VodEpisodeRow(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context=context;
		
	}

	
	public VodEpisodeRow(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context=context;
		
		
	}
	

	/**
	 * Builds the label as "Season " plus the event's season number, for example "Season 2".
	 */
	public void bindEpisode(VodEvent vodEvent, String vodTitle) {
		
		this.vodEvent = vodEvent;
		this.vodTitle = vodTitle;
		
		if (seasonNumber != null)
			seasonNumber.setText("Season " + vodEvent.getDetails().getSeasonNumber());
		
		finishBinding();
	}

	
	/**
	 * Same as the other bindEpisode but takes the season label ready-made.
	 */
	public void bindEpisode(VodEvent vodEvent, String vodTitle, String seasonNumber) {
		
		this.vodEvent = vodEvent;
		this.vodTitle = vodTitle;
		
		if (this.seasonNumber != null)
			this.seasonNumber.setText(seasonNumber);
		
		finishBinding();
	}

	
	public void setRowNumber(int rowNumber) {
		this.rowNumber = rowNumber;
	}
	
	void finishBinding() {
		rowNumber = 0;
		
		// After we bind the episode to the row we may update the TextViews and Buttons inside of the row
		if (vodEvent.getDetails().getEpisodeNumber() > 0) {
			
			episodeNumber.setText("" + vodEvent.getDetails().getEpisodeNumber());
			episodeNumber.setVisibility(VISIBLE);
			episode.setVisibility(VISIBLE);
			if (vodEpisodeRowProgressBarSpace != null)
				vodEpisodeRowProgressBarSpace.setVisibility(VISIBLE);
			
		} else {
			episodeNumber.setVisibility(GONE);
			episode.setVisibility(GONE);
			if (vodEpisodeRowProgressBarSpace != null)
				vodEpisodeRowProgressBarSpace.setVisibility(GONE);
			
		}
		
		episodeTitle.setText(vodEvent.getTitle());
		
		// play button enabled only when the event is playable
		playButton.setEnabled(vodEvent.isEntitled() && !vodEvent.isParentalRestricted());
		
		progressBar.setVodEvent(vodEvent);
		// The wrapper layout follows the bar's visibility after setVodEvent, so the row does not
		// keep empty space for a hidden bar.
		if (progressBarLayout != null) {
			progressBarLayout.setVisibility(progressBar.getVisibility() == VISIBLE ? VISIBLE : GONE);
		}
		// The TV button needs the event to be available for it, the feature to be on and a default
		// box that is flickable; otherwise it goes INVISIBLE, still holding its space.
		if (vodEvent.isAvialableOnISAVod() && watchOnTVButton != null && ServiceManager.isFlickToStreamEnabled2()
				&& StbManager.holder.get().getDefaultStb() != null
				&& StbManager.holder.get().getDefaultStb().isFlickable()) {
			watchOnTVButton.setVisibility(VISIBLE);
		} else if(watchOnTVButton != null) {
			watchOnTVButton.setVisibility(INVISIBLE);
		}
	}

	
	// getting handle on the playButton and assigning onclick handlers
	@Override
	protected void onFinishInflate() {
		seasonNumber = (TextView) findViewById(R.id.vodPhoneSeasonNumber);		
		episodeNumber = (TextView) findViewById(R.id.vodEpisodeRowEpisodeNumber);		
		episodeTitle = (TextView) findViewById(R.id.vodEpisodeRowEpisodeTitle);		
		progressBar = (VodProgressBar) findViewById(R.id.vodEpisodeRowProgressBar);
		playButton = (ImageView) findViewById(R.id.vodEpisodeRowPlayButton);		
		watchOnTVButton = (ImageView) findViewById(R.id.vodEpisodeRowWatchOnTVButton);
		episode = (TextView) findViewById(R.id.vodEpisodeRowEpisode);
		vodEpisodeRowProgressBarSpace = findViewById(R.id.vodEpisodeRowProgressBarSpace);
		progressBarLayout = (LinearLayout) findViewById(R.id.vodEpisodeRowProgressBarLayout);
		watchOnTvLoadingIndicator = (ProgressBar) findViewById(R.id.watchOnTvLoadingIndicator);
		watchNowText = (TextView) findViewById(R.id.vodEpisodeRowWatchNow);
		
		if (playButton != null){
			playButton.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					// Non-entitled events ignore taps; entitled ones log selection with rowNumber,
					// then playback, before launching the player.
					if (vodEvent.isEntitled()) {
						Analytics.holder.get().getOnDemandEventTracker().assetSelected(
								AnalyticsEnums.TrackingTrigger.userSelected, vodEvent, rowNumber);
				        Analytics.holder.get().getOnDemandEventTracker().contentPlayed(AnalyticsEnums.PlatformType.device, vodEvent);
						VodPlayerActivity.launch2(context, vodEvent, vodTitle, 
								VodPlaybackState.VOD_PLAYBACK_STATE_STARTED);
					}
				}
			});
		}
		
		if (watchOnTVButton != null){
			watchOnTVButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showLoadingIndicator();
				flickIfEntitled();
				}
			});
		}
		
	}
	
	/**
	 * Milliseconds the spinner replaces the TV button; hideIndicatorRunnable restores it on that
	 * timer, as the flick completion callback does nothing.
	 */
	private final long loadingIndicatorEndDuration = 2500;
	private final Runnable hideIndicatorRunnable = new Runnable() {
		@Override
		public void run() {	
			watchOnTVButton.setVisibility(VISIBLE);
			watchOnTvLoadingIndicator.setVisibility(GONE);
		}		
	};
	
	
	private void showLoadingIndicator() {
		watchOnTVButton.setVisibility(GONE);
		watchOnTvLoadingIndicator.setVisibility(VISIBLE);
		postDelayed(hideIndicatorRunnable, loadingIndicatorEndDuration);
	}
	
	/**
	 * Reads the event's saved position from the playback tracker by asset id, using 0 when none is
	 * recorded, sends it to the default box and logs the watch-on-TV action.
	 */
	public void flickIfEntitled() {
		long assetId = vodEvent.getId();
		VodInProgressEvent progressEvent  = VodManager.instance.get().getPlaybackTracker().findByAssetId(assetId);
		long seconds =  progressEvent != null ? progressEvent.getPositionSec() : 0;
		
		new FlickToStreamTask(StbManager.holder.get().getDefaultStb(), assetId, seconds, this);
		Analytics.holder.get().getOnDemandEventTracker().watchOnTvSelected(assetId, vodEvent.getPlaylistStream().getProviderAssetID());
	}

	
	public void setSeasonNumberVisbilility(int visibility) {
		seasonNumber.setVisibility(visibility);
	}


	@Override
	public void flickToSTBCompleted(FlickToSTBResponse result, Throwable e, boolean cached) {
	}
	
	/**
	 * Focused: selected background and pressed state, "watch now" text only for entitled events,
	 * and the TV button stays hidden while the spinner runs. Unfocused: transparent background
	 * with text and spinner hidden, leaving the delayed runnable to restore the button.
	 */
	public void setSelection(boolean hasFocus) {
		dispatchSetSelected(hasFocus);
		if(hasFocus) {
			this.setBackgroundColor(context.getResources().getColor(R.color.TWCSelectedListItem));
			if (vodEvent.isEntitled()){
				watchNowText.setVisibility(VISIBLE);
				if(watchOnTvLoadingIndicator.getVisibility() == VISIBLE) {
					watchOnTVButton.setVisibility(GONE);
				}
				
			} else {
				watchNowText.setVisibility(INVISIBLE);
			}
			this.setPressed(true);
		}
		else {
			this.setBackgroundColor(context.getResources().getColor(android.R.color.transparent));
			watchNowText.setVisibility(INVISIBLE);
			watchOnTvLoadingIndicator.setVisibility(GONE);
		}
	}

}
