/*
 * Hosts the live-TV video player. It owns an AbrConfiguredPlayer, a buffering indicator and an
 * error text, and LiveTvCallbackHandler drives them from model events. loadChannel resets the
 * per-stream flags and asks LiveStreamingUrlTask for a URL. The URL callback builds the cookie
 * header and loads the player, and player events then update the indicator, the model's
 * channel-change state and analytics. onActivityCreated creates the player and the
 * StreamTimeoutMonitor that loadChannel and the callbacks use.
 */
package com.braranex.android.ui.livetv2;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.TextView;

import com.BHTV.R;
import com.braranex.android.service.ServiceManager;
import com.braranex.android.service.captions.CaptionPreferences;
import com.braranex.android.service.aegis.AegisRefreshThread;
import com.braranex.android.service.analytics.Analytics;
import com.braranex.android.service.analytics.AnalyticsEnums;
import com.braranex.android.service.config.ActivityConfigHolder;
import com.braranex.android.service.devprefs.DeveloperPreferenceStore;
import com.braranex.android.service.drm.DrmSessionManager;
import com.braranex.android.service.livestreaming.LiveStreamingService;
import com.braranex.android.service.livestreaming.LiveStreamingUrl;
import com.braranex.android.service.livestreaming.LiveStreamingUrlTask;
import com.braranex.android.service.livestreaming.RecentChannelEntry;
import com.braranex.android.service.livestreaming.StreamingChannel;
import com.braranex.android.service.livestreaming.StreamingShow;
import com.braranex.android.ui.base.AnalyticsReporter;
import com.braranex.android.ui.base.BHNBaseActivity;
import com.braranex.android.ui.channelchanger.PlayerController;
import com.braranex.android.ui.dialogs.AlertDialogBuilder;
import com.braranex.android.ui.player.AbrConfiguredPlayer;
import com.braranex.android.ui.player.PlayerEventForwarder;
import com.braranex.android.ui.utils.AspectRatioRelativeLayout;
import com.braranex.android.util.AppLog;
import com.braranex.android.util.Asset;
import com.braranex.android.util.CookieUtil;
import com.quaradex.android.media.player.PlayerEventListener;

public class LiveTvVideoFragment extends Fragment {
	private static final String TAG = LiveTvVideoFragment.class.getSimpleName();

	protected AspectRatioRelativeLayout videoFrame;
	private View bufferingIndicator;
	TextView errorView;

	/**
	 * Set by the first handled stop, so later stops are ignored, including the one onDestroy
	 * sends. It stays set until loadChannel or completion clears it.
	 */
	private boolean playbackHandled = false;
	/**
	 * True from loadChannel until playback completes. While it is set, a stop skips the
	 * stream-stopped notice and the playback-ended report.
	 */
	private boolean channelLoading = false;
	private boolean errorShown = false;

	AbrConfiguredPlayer player;
	StreamingChannel channel;
	/**
	 * Created in onActivityCreated. markActivity is called on it after each player load from a
	 * URL, and it is stopped in onDestroy.
	 */
	private StreamTimeoutMonitor channelPoller;

	AnalyticsReporter reporter;
	Asset playbackEvent;
	/**
	 * True only from a start with the guide hidden until the next loadChannel; buffering stats are
	 * sent only while it is set.
	 */
	private boolean playing = false;
	/**
	 * drm and dai are taken from the last stream URL result and copied into every analytics event.
	 */
	private boolean drm = false;
	private boolean dai = false;

	/**
	 * Wrapped in PlayerEventForwarder and handed to the player in onActivityCreated.
	 */
	private final PlayerEventListener playerListener = new PlayerEventForwarder(
		new PlayerEventListener() {
			@Override
			public void onPlaybackReady() {
			}

			@Override
			public void onPlaybackStarted() {
				// If the guide is open when playback starts, the stream is halted rather than
				// counted as playing; closing the guide reloads the channel through the callback
				// handler.
				if(LiveTvModel.holder.get().isGuideVisible()) {
					player.stopPlaybackForGuide();
				} else {
					playing = true;

					// Fabric events are sent only when both the global switch and this event's own
					// switch are on in the config settings.
					if (ActivityConfigHolder.CONFIG_HOLDER.getInstance().getConfigRoot().getSettings().isShouldReportFabricCustomEvents() && ActivityConfigHolder.CONFIG_HOLDER.getInstance().getConfigRoot().getSettings().getFabricCustomEventEnabledPlaybackStarted()) {
						reportPlaybackStarted();
					}

					LiveTvModel.holder.get().getChannelChangeTask().setState(PlayerController.PlayerState.PLAYING);
				}
			}

			@Override
			public void onBufferProgress(int percent) {
			}

			@Override
			public void onPlaybackResumed(int positionMs) {
				AegisRefreshThread.INSTANCE.getInstance().onStreamStarted();
			}

			@Override
			public void onBufferingStarted(int playTimeMs) {
				bufferingIndicator.setVisibility(View.VISIBLE);

				if (ActivityConfigHolder.CONFIG_HOLDER.getInstance().getConfigRoot().getSettings().isShouldReportFabricCustomEvents() && ActivityConfigHolder.CONFIG_HOLDER.getInstance().getConfigRoot().getSettings().getFabricCustomEventEnabledPlaybackBufferingStarted()) {
					reportPlaybackStats();
				}
			}

			@Override
			public void onBufferingEnded() {
				bufferingIndicator.setVisibility(View.GONE);
			}

			@Override
			public void onPlaybackCompleted(int positionMs) {
				Analytics.holder.get().getLiveTvEventTracker().trackPlaybackStopped(positionMs, channel);
				// Completion clears both flags, so the next stop is treated as a normal user stop.
				channelLoading = false;
				playbackHandled = false;
			}

			@Override
			public void onPlaybackError(String msg) {
				// Errors that arrive after the activity starts finishing are dropped.
				if (!getActivity().isFinishing()) {
					Analytics.holder.get().getSessionReporter().sendStreamFailed(player.getStreamUrl(), player.getStreamType(), msg);
					AppLog.info(TAG, "onPlayerError() - DRM-HLS - got error: " + msg);
					LiveTvModel.holder.get().getChannelChangeTask().setState(PlayerController.PlayerState.PLAYER_ERROR);
					LiveTvModel.holder.get().getChannelChangeTask().setStateData(msg);
					bufferingIndicator.setVisibility(View.GONE);

					if (ActivityConfigHolder.CONFIG_HOLDER.getInstance().getConfigRoot().getSettings().isShouldReportFabricCustomEvents() && ActivityConfigHolder.CONFIG_HOLDER.getInstance().getConfigRoot().getSettings().getFabricCustomEventEnabledPlaybackError()) {
						reportPlaybackError(msg);
					}

					// The error text names the current channel's network, and the player is
					// stopped after the state and analytics are updated.
					errorShown = false;
					showChannelError();
					player.stop();
				}
			}

			@Override
			public void onPlaybackStopped(int positionMs) {
				// Runs once per stream while services are ready. During a channel load only
				// pauseForReport runs, because the end report for a switch comes from
				// LiveTvCallbackHandler.onChannelChanged.
				if (ServiceManager.isReady() && !playbackHandled) {
					if (!channelLoading) {
						AegisRefreshThread.INSTANCE.getInstance().onStreamStopped();
					}
					playbackHandled = true;
					player.pauseForReport();

					if (!channelLoading) {
						Analytics.holder.get().getLiveTvEventTracker().trackPlaybackEnded(AnalyticsEnums.TrackingTrigger.user , player.getPlaybackMs()/1000, channel, positionMs);
					}
				}
			}

			@Override
			public void onPlaybackReleased() {
			}

			@Override
			public void onSeek(int from, int to) {
			}

			@Override
			public void onPlaybackIdle() {
			}

			@Override
			public void onMetadata(String key, String value, long timeStart, long timeFinish) {
			}
		}
	);

	private LiveTvListener callbackHandler = new LiveTvCallbackHandler(this);

	private final LiveStreamingUrlTask.LiveStreamingUrlCallback streamUrlListener = new LiveStreamingUrlTask.LiveStreamingUrlCallback() {
		@Override
		public void onResult(StreamingChannel channel, LiveStreamingUrl liveStreamingUrl, Throwable e, boolean cached) {
			// Results are ignored once the fragment is detached or its activity is gone or
			// finishing.
			if (!isDetached() && getActivity() != null && !getActivity().isFinishing()) {
				// There are three outcomes. Too many sessions shows a dialog and stops. No URL
				// marks STREAM_URL_ERROR and takes the player error path. Anything else loads the
				// player.
				if (liveStreamingUrl != null && liveStreamingUrl.tooManySessions()) {
					Analytics.holder.get().getSessionReporter().sendClientErrorEvent(AnalyticsEnums.ErrorType.MaxLoginSessionExceeded, "Too many users");

					// someone else using this account
					((BHNBaseActivity) getActivity()).showDialog(new AlertDialogBuilder(getActivity())
						.setTitle(R.string.oohTooManyUsersTitle).setMessage(R.string.oohTooManyUsersMsg));

					bufferingIndicator.setVisibility(View.GONE);
				} else if (liveStreamingUrl == null || liveStreamingUrl.getUrl() == null) {
					LiveTvModel.holder.get().getChannelChangeTask().setState(PlayerController.PlayerState.STREAM_URL_ERROR);
					AppLog.error(TAG, "liveStreamingUrlReady() - DRM-HLS no URL available");

					// Takes the player error path, so the user sees the channel error text and
					// analytics records the failure.
					playerListener.onPlaybackError("Error");
				} else {
					drm = liveStreamingUrl.isDrm();
					dai = liveStreamingUrl.isDai();

					String streamUrl = liveStreamingUrl.getUrl();
					// The header starts with the app's cookies. DRM cookies are appended only when
					// live DRM is on in config and this URL is DRM.
					StringBuffer cookie = new StringBuffer("Cookie: " + CookieUtil.getCookieHeader());
					if (ActivityConfigHolder.CONFIG_HOLDER.getInstance().getConfigRoot().getSettings().isDrmLiveEnabled() && liveStreamingUrl.isDrm()) {
						DrmSessionManager.INSTANCE.getInstance().appendDrmCookie(cookie);
					}

					// A developer setting can replace the URL that is played; the stream-started
					// report below still uses the URL from the result.
					if (DeveloperPreferenceStore.getInstance().isUseHardcodedStream())
					{
						streamUrl = DeveloperPreferenceStore.getInstance().getHardcodedStreamUrl();
						AppLog.info(TAG, "liveStreamingUrlReady() - DRM-HLS - USING HARDCODED STREAM ", streamUrl);
					}

					LiveTvModel.holder.get().getChannelChangeTask().setState(PlayerController.PlayerState.STARTING_PLAYER);
					AppLog.debug(TAG, "liveStreamingUrlReady() - DRM-HLS - using cookie header");
					// If load returns false, an error dialog is shown and the spinner hidden, but
					// the stream-started report and the monitor mark still run.
					if(!player.load(streamUrl, 0, cookie.toString())) {
						new AlertDialogBuilder(getActivity())
							.setTitle(R.string.error_header)
							.setMessage(R.string.error_message)
							.show();
						bufferingIndicator.setVisibility(View.GONE);
					}
					Analytics.holder.get().getLiveTvEventTracker().reportStreamStarted(liveStreamingUrl.getUrl(), false, liveStreamingUrl.isDrm() ? "SecureMedia" : "AES", "HLS", "LiveTV");
					channelPoller.markActivity();
				}
			}
		}
	};

	/**
	 * Treats a touch as a tap when the finger stays within the system touch slop from down to up,
	 * and a tap calls notifyDestroy on the model. Returning !moved consumes events until the
	 * finger moves past the slop.
	 */
	private View.OnTouchListener touchListener = new View.OnTouchListener() {

		private float downX = 0;
		private float downY = 0;
		private boolean moved = false;
		private int touchSlop = -1;

		@Override
		public boolean onTouch(View view, MotionEvent event) {
			switch(event.getAction() & MotionEvent.ACTION_MASK){
			case MotionEvent.ACTION_DOWN:
				downX = event.getX();
				downY = event.getY();
				moved = false;
				break;
			case MotionEvent.ACTION_MOVE:
				if(!moved && exceedsSlop(event)){
					moved = true;
				}
				break;
			case MotionEvent.ACTION_UP:
				// The distance is checked again on up, because a quick lift can arrive without any
				// move event past the slop.
				if(exceedsSlop(event)){
					moved = true;
				}
				if(!moved){
					LiveTvModel.holder.get().notifyDestroy();
				}
				break;
			}
			return !moved;
		}

		private boolean exceedsSlop(MotionEvent event) {
			// For example, with a slop of 24 px, a touch that goes down at (100, 100) and up at
			// (110, 130) moved 30 px in Y, so it is not a tap.
			return Math.abs(event.getX() - downX) > getTouchSlop() || Math.abs(event.getY() - downY) > getTouchSlop();
		}

		private int getTouchSlop() {
			// -1 means the slop has not been read yet; the scaled slop is looked up from the
			// activity once and then cached.
			if(touchSlop == -1){
				ViewConfiguration config = ViewConfiguration.get(getActivity());
				touchSlop = config.getScaledTouchSlop();
			}
			return touchSlop;
		}
	};

	public boolean isPlayerReady() {
		return player.isReady();
	}

	public void setMuted(boolean muted) {
		player.setEnabled(muted);
	}

	protected void setControlsVisible(boolean visible) {
		player.setControlsVisible(visible);
	}

	void handleShowUpdate(StreamingShow show) {
		// A null show leaves the blocked state unchanged.
		if (show != null) {
			onBlockedChanged(show.showBlocked());
		}
	}

	/**
	 * Empty hook, called with false whenever a stream is requested and with the show's flag on
	 * show updates.
	 */
	protected void onBlockedChanged(boolean blocked) {}

	public boolean isControlsVisible(){
		return player.isControlsShown();
	}

	private void showChannelError() {
		errorView.setText(buildErrorMessage());
		errorView.setVisibility(View.VISIBLE);
		bufferingIndicator.setVisibility(View.GONE);
	}

	private String buildErrorMessage(){
		String errMsg = getString(R.string.msg_channel_load_error);
		String networkName = getResources().getString(R.string.unknownChannelName);
		if(channel != null){
			networkName = channel.getNetworkName();
		}
		// Replaces every %@ in the template with the channel's network name, or with the
		// unknown-channel string when no channel is set.
		return errMsg.replace("%@", networkName);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LiveTvModel.holder.get().addListener(callbackHandler);
		View rootView = inflater.inflate(R.layout.livetv2_video_frag, null);

		View rootViewInner = rootView.findViewById(R.id.liveTv2VideoFragRootView);
		videoFrame = (AspectRatioRelativeLayout) rootView.findViewById(R.id.liveTv2VideoFrame);
		videoFrame.setOnTouchListener(touchListener);

		// Layout-change listeners need API 11, so on older versions the model is not sent the
		// frame height.
		if (Build.VERSION.SDK_INT >= 11) {
			videoFrame.addOnLayoutChangeListener(new View.OnLayoutChangeListener(){
				@Override
				public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
					// Height in pixels after each layout; for example, top 0 and bottom 540 gives
					// 540.
					int height = bottom - top;
					LiveTvModel.holder.get().setPosition(height);
				}
			});
		}
		View surface = rootView.findViewById(R.id.adobePlayerFrame);

		errorView = (TextView)rootView.findViewById(R.id.liveTv2VideoErrorTextView);
		errorView.setVisibility(View.GONE);

		bufferingIndicator = rootView.findViewById(R.id.videoBufferingProgressBar);
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		reporter = new AnalyticsReporter();

		player = new AbrConfiguredPlayer(getActivity(), R.id.adobePlayerFrame, R.id.adobePlayerFrame, R.id.videoBufferingProgressBar, R.id.debugLiveVideoStreamInfoText);
		player.initPlayer();
		player.setScaleFactor(0.85f);
		player.setListener(playerListener);
		player.prepare();
		// The player's enabled flag starts from the caption preference; setMuted later sets the
		// same flag.
		player.setEnabled(CaptionPreferences.instance.getInstance().isEnabled());
		// Created after the player, because the URL callback calls markActivity on it once a
		// stream is loaded.
		channelPoller = new StreamTimeoutMonitor(this);
	}

	void loadChannel(StreamingChannel channel) {
		// Does nothing for a null channel, or when the activity shows a startup error instead.
		if (channel != null && !((LiveTv2BaseActivity)getActivity()).showStartupErrorIfAny()) {
			playing = false;
			playbackHandled = false;
			// Flags are reset before the request, so the coming stop and start events belong to
			// this load.
			channelLoading = true;
			this.channel = channel;
			errorView.setVisibility(View.GONE);

			LiveTvModel.holder.get().getChannelChangeTask().setState(PlayerController.PlayerState.GETTING_STREAM_URL);
			LiveTvModel.holder.get().getChannelChangeTask().setChannel(this.channel);

			// make sure channel is not blocked
			if (!channel.showBlocked()) {
				bufferingIndicator.setVisibility(View.VISIBLE);
				// The result arrives in streamUrlListener, which loads the player.
				new LiveStreamingUrlTask(this.channel, streamUrlListener);
				onBlockedChanged(false);
			} else {
				// For a blocked channel no URL is requested: any playback is stopped, and the
				// channel is still recorded as recently played.
				if (player.isPlaying()) {
					player.stop();
				}

				LiveStreamingService.instance.get().getRecentlyPlayed().markPlayed(new RecentChannelEntry(channel.getTmsId(), channel.getChannelNumberInt()));
			}
		}
	}

	public AbrConfiguredPlayer getPlayer() {
		return player;
	}

	@Override
	public void onDestroy() {
		if (player != null) {
			// A final stop event gives an unreported stream its end report before the player is
			// released; playbackHandled skips a stream already reported.
			playerListener.onPlaybackStopped((int) player.getPositionMs());
			player.release();
		}
		if (channelPoller != null) {
			channelPoller.stop();
		}
		super.onDestroy();
	}

	public void stopPlayerIfNeeded() {
		if (player.isPlaying()) {
			player.stop();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if (ServiceManager.isReady()) {
			// Stops playback through the callback handler, but only when services are ready.
			callbackHandler.onStop();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (ServiceManager.isReady()) {
			// The player is resumed only on API 19 and above.
			if (Build.VERSION.SDK_INT >= 19) {
				if (player != null) player.resume();
			}
		}
	}

	/**
	 * Builds the stats event and logs it through the reporter as buffering started.
	 */
	private void reportPlaybackStats() {
		// Buffering before the first start, or while the guide halted playback, is not reported.
		if (playing) {
			playbackEvent = new Asset();
			playbackEvent.setStreamType(Asset.StreamMode.LIVE.toString());

			if (channel != null) {
				playbackEvent.setCallSign(channel.getCallSign());
				playbackEvent.setTmsId(channel.getTmsId());
				playbackEvent.setTitle(channel.getNowShow() != null ? channel.getNowShow().getTitle() : "");
			}

			playbackEvent.setDai(dai);
			playbackEvent.setDrm(drm);
			playbackEvent.setStreamUrl(player.getStreamUrl());
			playbackEvent.setPosition(String.valueOf(player.getPositionMs()));
			// getPlaybackMs is in ms: 120000 gives 2 minutes.
			playbackEvent.setPlaybackMinutes(String.valueOf(player.getPlaybackMs() / 60000));
			playbackEvent.setFullScreen(false);
			reporter.logPlaybackBufferingStarted(playbackEvent);
		}
	}

	private void reportPlaybackError(String msg) {
		String msgText = msg;
		// When the message has commas, only the second field is kept, so "12,Timeout,3" reports
		// "Timeout"; a message without a comma is sent whole.
		String[] msgParts = msg.split(",");

		if (msgParts.length > 1) {
			msgText = msg.split(",")[1];
		}

		playbackEvent = new Asset();
		playbackEvent.setErrorMessage(msgText);
		playbackEvent.setStreamType(Asset.StreamMode.LIVE.toString());

		if (channel != null) {
			playbackEvent.setCallSign(channel.getCallSign());
			playbackEvent.setTmsId(channel.getTmsId());
			playbackEvent.setTitle(channel.getNowShow() != null ? channel.getNowShow().getTitle() : "");
		}

		playbackEvent.setDai(dai);
		playbackEvent.setDrm(drm);
		playbackEvent.setStreamUrl(player.getStreamUrl());
		playbackEvent.setPosition(String.valueOf(player.getPositionMs()));
		playbackEvent.setPlaybackMinutes(String.valueOf(player.getPlaybackMs() / 60000));
		playbackEvent.setFullScreen(false);
		reporter.logPlaybackError(playbackEvent);
	}

	/**
	 * Sends the same fields as the buffering report, without the playing check, since it runs only
	 * from onPlaybackStarted with the guide hidden.
	 */
	private void reportPlaybackStarted() {
		playbackEvent = new Asset();
		playbackEvent.setStreamType(Asset.StreamMode.LIVE.toString());

		if (channel != null) {
			playbackEvent.setCallSign(channel.getCallSign());
			playbackEvent.setTmsId(channel.getTmsId());
			playbackEvent.setTitle(channel.getNowShow() != null ? channel.getNowShow().getTitle() : "");
		}

		playbackEvent.setDai(dai);
		playbackEvent.setDrm(drm);
		playbackEvent.setStreamUrl(player.getStreamUrl());
		playbackEvent.setPosition(String.valueOf(player.getPositionMs()));
		playbackEvent.setPlaybackMinutes(String.valueOf(player.getPlaybackMs() / 60000));
		playbackEvent.setFullScreen(false);
		reporter.logPlaybackStarted(playbackEvent);
	}
}
