/*
 * Plays one on-demand asset in a full-screen landscape player, with a seek bar, volume and caption
 * controls, and bookmarks that remember where the viewer stopped. launch2 checks the capability
 * and packs the event, title and playback state into an Intent. onCreateHook reads them back,
 * builds the views, the player and the bookmark, and onStartLoggedIn asks loadStreamAndPlay to
 * resolve a stream URL through VodUrlTask, whose callback ends in playVideo opening the stream at
 * the bookmarked, ad-adjusted position. Player callbacks then write the shared position, duration
 * and started flags, which the one-second progress loop, the seek handlers and saveBookmark read
 * back. The bookmark is saved on pause, stop, end of content and every 30 seconds, and HDMI, USB
 * debugging, proxy and VPN checks can block playback before it starts.
 */
package com.braranex.android.ui.vod.player;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.support.v7.app.AlertDialog;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.BHTV.R;
import com.braranex.android.service.ServiceManager;
import com.braranex.android.service.aegis.AegisRefreshThread;
import com.braranex.android.service.analytics.Analytics;
import com.braranex.android.service.analytics.AnalyticsEnums;
import com.braranex.android.service.capabilities.CapabilitiesService;
import com.braranex.android.service.captions.CaptionPreferences;
import com.braranex.android.service.config.ActivityConfigHolder;
import com.braranex.android.service.devprefs.DeveloperPreferenceStore;
import com.braranex.android.service.drm.DrmSession;
import com.braranex.android.service.drm.DrmSessionManager;
import com.braranex.android.service.networkstatus.NetworkStatus;
import com.braranex.android.service.vod.VodEvent;
import com.braranex.android.service.vod.VodInProgressEvent;
import com.braranex.android.service.vod.VodManager;
import com.braranex.android.service.vod.VodRecentBookmarkTask;
import com.braranex.android.service.vod.VodStream;
import com.braranex.android.service.vod.VodStreamingUrl;
import com.braranex.android.service.vod.VodUrlTask;
import com.braranex.android.ui.base.AnalyticsReporter;
import com.braranex.android.ui.base.BHNApplication;
import com.braranex.android.ui.base.BHNBaseActivity;
import com.braranex.android.ui.dialogs.AlertDialogBuilder;
import com.braranex.android.ui.dialogs.OkAlertDialog;
import com.braranex.android.ui.dialogs.TechnicalErrorDialog;
import com.braranex.android.ui.player.AbrConfiguredPlayer;
import com.braranex.android.ui.player.TwcPlayerActivity;
import com.braranex.android.ui.utils.DeviceUtils;
import com.braranex.android.ui.utils.SeekBarWithAds;
import com.braranex.android.ui.vod.VodStartOverActivity;
import com.braranex.android.ui.vod.VodPlaybackState;
import com.braranex.android.util.Asset;
import com.braranex.android.util.AppLog;
import com.braranex.android.util.CookieUtil;
import com.braranex.android.util.TimeUtils;
import com.quaradex.android.media.player.PlayerEventListener;

import java.util.Timer;
import java.util.TimerTask;

/**
 * The {@link VodPlayerActivity} plays a VOD.
 * <p>
 * The {@link #TAG} prefix is log only.
 * </p>
 */
@SuppressLint("InlinedApi")
public class VodPlayerActivity extends TwcPlayerActivity implements SeekBar.OnSeekBarChangeListener, VodUrlTask.UrlCallback, PlayerEventListener {
    private static final String TAG = "VodPlayerActivity";
    /**
     * Intent key for the {@link VodPlaybackState} of this {@link VodPlayerActivity}.
     */
    private static final String INTENT_KEY_VOD_PLAYBACK_STATE = "vodPlaybackStateType";
    /**
     * Extra key under which launch2 stores the serializable VodEvent and onCreateHook reads it
     * back, so both sides must use this same constant.
     */
    private static final String INTENT_KEY_VOD_EVENT = "vodevent";
    /**
     * Extra key for the display title; launch2 writes it and onCreateHook copies it into vodTitle.
     */
    private static final String INTENT_KEY_VOD_TITLE = "vodTitle";

    /**
     * Read from the launching intent in onCreateHook; later methods use it directly, so every
     * launch must supply an event.
     */
    private VodEvent vodEvent;
    /**
     * Either the stored in-progress record for this asset or a new one built in onCreateHook;
     * playVideo reads its position to choose where to open, and saveBookmark writes the current
     * position back into it.
     */
    private VodInProgressEvent bookmark;
    private String vodTitle;
    /**
     * Set by onRestartLoggedIn; while true, onStartLoggedIn does not load the stream again, and
     * the paused player is resumed in onResumeLoggedIn instead.
     */
    private boolean wasPaused;
    /**
     * Background timer thread that runs HideControlsTask; created at the end of onCreateHook and
     * cancelled in onDestroyNotLoggedIn.
     */
    private Timer inactivityTimer;
    private Animation controlsSlideInTop, controlsSlideInDown, controlsSlideOutTop, controlsSlideOutDown;
    /**
     * Non-null while the HDMI-blocked dialog is open, which keeps showHdmiBlockedDialog from
     * stacking a second dialog; its OK handler sets it back to null.
     */
    private AlertDialog hdmiErrorDialog;
    private AbrConfiguredPlayer playerController;
    private AnalyticsReporter analyticsReporter;

    /**
     * Rebuilt from scratch by each of the report methods before being handed to analyticsReporter.
     */
    private Asset analyticsEvent;

    /**
     * Stream result kept by the non-IPVS callback in loadStreamAndPlay; the report methods read
     * its DAI and DRM flags only when it is not null.
     */
    private VodStreamingUrl streamingUrl;

    private ImageButton playButton, captionsButton, stopButton, volumeButton;

    private LinearLayout volumeLayout;

    private SeekBarWithAds seekBar;

    private SeekBar volumeSeekBar;

    private LinearLayout seekLayout, controlLayout;

    private TextView currentTimeText, durationText, titleText, seasonText, episodeText, episodeTitleText, trickModeMessage;

    /**
     * Pending auto-hide task; each call to scheduleControlsHide cancels it and puts a new one in
     * its place.
     */
    private HideControlsTask hideControlsTask = null;

    private VodLoadingDialog loadingDialog;

    /**
     * Stays 0 until onVideoOpened; the progress loop tests for 0 so it never divides the position
     * by a zero duration.
     */
    private int durationMsec = 0;
    public int unusedCounter = 0;
    /**
     * Set by onPlayerEndOfContent and cleared by playVideo; saveBookmark copies it into the
     * bookmark's played-to-end flag.
     */
    private boolean playbackEnded = false;
    /**
     * True after stopPlayback; while true the 30-second bookmark loop skips saving. onStopLoggedIn
     * clears it.
     */
    private boolean isStopped = false;
    /**
     * Guards playVideo so a stream is opened only once per start; the progress loop also moves the
     * seek bar only while it is true.
     */
    private boolean isPlayerStarted = false;
    /**
     * True while the user drags the video seek bar; it freezes progress updates and lets
     * onProgressChanged show the preview time.
     */
    private boolean isSeeking = false;
    /**
     * True while the volume slider is dragged, so the progress loop does not overwrite the slider
     * with the system volume.
     */
    private boolean isVolumeSeeking = false;
    private WifiManager.WifiLock wifiLock = null;
    private AudioManager audioManager = null;
    private boolean isMuted = false;
    /**
     * Playback position in milliseconds, shared by player ticks, seeks, bookmark saving and the
     * progress loop.
     */
    private int currentPositionMsec = 0;
    /**
     * -1 means no start has been recorded yet; onPlayerTimeMSec records the first real position
     * and a successful drag-seek replaces it, and the value is passed to the ad tracker with every
     * tick.
     */
    private int startPositionMsec = -1;
    /**
     * Held so HideControlsTask, which runs on the timer thread, can post its UI work through
     * runOnUiThread.
     */
    private Activity hostActivity = null;
    private String streamUrl = null;
    /**
     * Set during one touch gesture on the seek bar once a seek is refused, so later moves are
     * consumed without checking again; ACTION_UP resets it.
     */
    private Boolean trickModeBlocked = false;

    /**
     * Auto-hide delay for the controls: 8000 ms, that is 8 seconds without interaction.
     */
    private final int controlsHideDelayMs = 8000;
    /**
     * Tracks the HDMI receiver's registration, so onPauseHook unregisters it only when registered
     * and onResumeLoggedIn registers it again only when it is not.
     */
    private Boolean hdmiReceiverRegistered = false;
    /**
     * Set by the stop button, Back and Home; onVideoStopped uses it to report the exitPlayer
     * trigger instead of streamEnd.
     */
    private boolean exitRequested = false;
    /**
     * Updated by hdmiStatusReceiver; when true, onVideoStarted pauses playback instead of showing
     * the controls.
     */
    private boolean hdmiConnected = false;

    /**
     * Time of the last stop callback in milliseconds, used by onVideoStopped to drop a second stop
     * event that arrives within 50 ms.
     */
    private long lastVideoStopTime = 0;

    /**
     * Overwritten in onCreateHook with the state from the intent; this default applies only until
     * then.
     */
    private VodPlaybackState playbackState = VodPlaybackState.VOD_PLAYBACK_STATE_STARTED;

    PowerManager powerManager = null;
    KeyguardManager keyguardManager = null;
    /**
     * Fetched on the first DRM open that uses the IPVS API and kept, so later opens reuse the same
     * session's cookie string.
     */
    private DrmSession drmSession = null;
    private VodAdReporter adTracker = null;

    /**
     * Set by onVideoOpened; reportPlaybackUpdate sends nothing until it is true.
     */
    private boolean isPlaybackStarted = false;

    /**
     * Posts pauseTimeoutRunnable on the decor view 5 × 60,000 = 300,000 ms after the activity
     * stops; onStartLoggedIn and onDestroyNotLoggedIn remove it again.
     */
    private void schedulePauseTimeout() {
        getWindow().getDecorView().postDelayed(pauseTimeoutRunnable, 5 /*minutes*/ * DateUtils.MINUTE_IN_MILLIS);
    }

    private void cancelPauseTimeout() {
        getWindow().getDecorView().removeCallbacks(pauseTimeoutRunnable);
    }

    /**
     * Runs only if the activity was not started again within the timeout; it finishes the activity
     * while it is still created but in the background.
     */
    private final Runnable pauseTimeoutRunnable = new Runnable() {
        @Override
        public void run() {
            AppLog.info(TAG, "pauseTimeoutHandler.run()");
            if (!isActivityStarted() && isActivityCreated()) {
                finish();
            }
        }
    };

    /**
     * Entry point that starts this activity. It shows an error dialog and returns when the
     * capability check fails, turns a STARTED request into RESUMED for an event that can be
     * resumed, and uses startActivityForResult with request code 1 when the caller is
     * VodStartOverActivity, so that caller gets the RESULT_OK that stopPlayback sets.
     */
    public static void launch2(Context context, VodEvent vodEvent, String vodTitle, VodPlaybackState newvodPlaybackState) {
        AppLog.info(TAG, "launch() title=" + vodTitle);
        if (!CapabilitiesService.SERVICE.get().canWatchOnDemand()) {
            new OkAlertDialog(BHNBaseActivity.getBhnActivity(context)).setTitle(R.string.vodErrorHeader).setMessage(R.string.vodModem).show();
            return;
        }
        VodPlaybackState vodPlaybackState = newvodPlaybackState;
        // For example, STARTED together with canBeResumed() true becomes RESUMED; any other state
        // is passed through unchanged.
        if (vodPlaybackState == VodPlaybackState.VOD_PLAYBACK_STATE_STARTED && vodEvent.canBeResumed()) {
            vodPlaybackState = VodPlaybackState.VOD_PLAYBACK_STATE_RESUMED;
        }
        Intent i = new Intent(context, VodPlayerActivity.class);
        i.putExtra(INTENT_KEY_VOD_EVENT, vodEvent);
        i.putExtra(INTENT_KEY_VOD_TITLE, vodTitle);
        i.putExtra(INTENT_KEY_VOD_PLAYBACK_STATE, vodPlaybackState);
        if (context instanceof VodStartOverActivity) {
            ((Activity) context).startActivityForResult(i, 1);
        } else {
            context.startActivity(i);
        }
    }

    /**
     * Converts the playback fraction into a pixel offset on the seek bar: position 30,000 ms of
     * 120,000 ms on an 800 px bar gives 0.25 × 800 = 200. Before onVideoOpened the duration is 0,
     * and float division then gives NaN or Infinity instead of throwing.
     */
    public float getCurrentPositionSeekBarX() {
        float result = ((float)currentPositionMsec / (float)durationMsec) * seekBar.getWidth();
        AppLog.info(TAG, "getCurrentPositionSeekBarX() result=", result);
        return result;
    }

    /**
     * Strict forward check used on ACTION_UP: the touch passes when fast forward is allowed or
     * when it lies left of the playhead, so rewinding is always allowed.
     */
    public boolean isBeforePlayhead(float seekBarX) {
        return(isFastForwardAllowed() || seekBarX < getCurrentPositionSeekBarX());
    }

    /**
     * Looser check used on ACTION_DOWN and ACTION_MOVE, with 25 dp of slack past the playhead; at
     * a density of 2 that is 50 px, so with the playhead at 200 px a touch up to 250 px is still
     * accepted.
     */
    public boolean isWithinSeekRange(float seekBarX) {
        return(isFastForwardAllowed() || seekBarX < (getCurrentPositionSeekBarX() + DeviceUtils.dpToPx(this, 25)));
    }

    /**
     * Reads the intent, registers the HDMI receiver, inflates the layout before bindViews2 looks
     * up the views, creates the player with its layout ids, and builds or loads the bookmark
     * before wiring the buttons. The order matters because the touch and click handlers use fields
     * set earlier in this method.
     */
    @Override
    public void onCreateHook(Bundle savedInstanceState) {

        AppLog.info(TAG, "onCreateLoggedIn()");

        hostActivity = this;

        analyticsReporter = new AnalyticsReporter();
        adTracker = new VodAdReporter();

        // power and keyguard state are checked on resume
        powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        keyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);

        // getting intent data
        Intent intent = getIntent();
        vodEvent = (VodEvent) intent.getSerializableExtra(INTENT_KEY_VOD_EVENT);
        vodTitle = intent.getStringExtra(INTENT_KEY_VOD_TITLE);
        playbackState = (VodPlaybackState) getIntent().getSerializableExtra(INTENT_KEY_VOD_PLAYBACK_STATE);

        IntentFilter intentFilter = new IntentFilter("HDMI_INTENT");
        // Registered here and unregistered in onPauseHook; onResumeLoggedIn registers it again
        // using the same flag.
        registerReceiver(hdmiStatusReceiver, intentFilter);
        hdmiReceiverRegistered = true;

        // Must run before bindViews2, because findViewById returns null until the layout is set.
        setContentView(R.layout.hls_player);

        getWindow().setFormat(PixelFormat.UNKNOWN);

        bindViews2();
        loadAnimations();

        // creating the player object
        playerController = new AbrConfiguredPlayer(this, R.id.LayoutPlayer,
                R.id.gl_containerVod, R.id.progressBar, R.id.debugVodVideoStreamInfoText);
        // Routes player callbacks such as onVideoOpened and onPlayerTimeMSec to this activity.
        playerController.setPlayerListener(this);

        setupSystemUiListener(playerController.getVideoView(), controlLayout);

        seekBar.setOnSeekBarChangeListener(this);
        // Touches that would seek into a blocked range are consumed here.
        seekBar.setOnTouchListener(new View.OnTouchListener() {

        	@Override
        	public boolean onTouch(View v, MotionEvent event) {
        		// Returning true consumes the touch so the seek bar never sees it and its thumb
        		// does not move; returning false lets the seek bar handle the touch as usual.
        		boolean result = true;
        		switch(event.getAction()) {
        		// On press, an ad break blocks seeking outright; a touch beyond the tolerated
        		// range is blocked only while the seek layout is shown; anything else hides the
        		// message and passes the touch to the seek bar.
        		case MotionEvent.ACTION_DOWN:
        			if(adTracker.isInAdBreak()) {
        				trickModeBlocked = true;
        				trickModeMessage.setText(getBaseContext().getResources().getString(R.string.trickModeAdDisabled));
        				trickModeMessage.setVisibility(View.VISIBLE);
        			} else if(!isWithinSeekRange(event.getX())) {
        				if(seekLayout.isShown()) {
    						trickModeBlocked = true;
    						trickModeMessage.setText(getBaseContext().getResources().getString(R.string.trickModeDisabled));
    						trickModeMessage.setVisibility(View.VISIBLE);
    					}
        			} else {
        				trickModeMessage.setVisibility(View.INVISIBLE);
        				result = false;
        			}
        			break;
        		case MotionEvent.ACTION_MOVE:
        			// Once the gesture is blocked, later moves are consumed without checking again
        			// until the finger lifts.
        			if(!trickModeBlocked) {
        				if(adTracker.isInAdBreak()) {
        					trickModeBlocked = true;
            				trickModeMessage.setText(getBaseContext().getResources().getString(R.string.trickModeAdDisabled));
            				trickModeMessage.setVisibility(View.VISIBLE);
        				} else if(!isWithinSeekRange(event.getX())) {
        					if(seekLayout.isShown()) {
        						trickModeBlocked = true;
        						trickModeMessage.setText(getBaseContext().getResources().getString(R.string.trickModeDisabled));
        						trickModeMessage.setVisibility(View.VISIBLE);
        					}
        				} else {
        					result = false;
        				}
        			}
        			break;
        		// On release the strict playhead check is applied without the 25 dp slack. A
        		// blocked gesture consumes the release, so the seek bar gets no release, and
        		// isSeeking is cleared here instead of in onStopTrackingTouch.
        		case MotionEvent.ACTION_UP:
        			if(adTracker.isInAdBreak()) {
        				trickModeBlocked = true;
        				trickModeMessage.setText(getBaseContext().getResources().getString(R.string.trickModeAdDisabled));
        				trickModeMessage.setVisibility(View.VISIBLE);
        			}
        			if(!isBeforePlayhead(event.getX())) {
        				trickModeBlocked = true;
        				trickModeMessage.setText(getBaseContext().getResources().getString(R.string.trickModeDisabled));
        				trickModeMessage.setVisibility(View.VISIBLE);
        			}

	    			if(trickModeBlocked) {
	    				trickModeBlocked = false;
	    				isSeeking = false;
	    			} else {
	    				trickModeMessage.setVisibility(View.INVISIBLE);
        				result = false;
	    			}
                    break;
                // Other actions, such as cancel, go to the seek bar untouched.
                default:
                    result = false;
                    break;
        		}
        		return result;
        	}
        });

        playerController.initialize();
        // Captions start in the state saved in the caption preferences, which is refreshed first.
        playerController.setClosedCaptionsEnabled(CaptionPreferences.instance.get().refresh().isEnabled());
        titleText.setText(vodTitle);

        // Season and episode labels appear only when details exist and the season number is above
        // 0; otherwise all three episode labels are hidden.
        if (vodEvent.getDetails() != null && vodEvent.getDetails().getSeasonNumber() > 0) {
            seasonText.setText("Season " + vodEvent.getDetails().getSeasonNumber());
            episodeText.setText("Ep " + vodEvent.getDetails().getEpisodeNumber());

            episodeTitleText.setText(vodEvent.getTitle());
        } else {
            seasonText.setVisibility(View.INVISIBLE);
            episodeText.setVisibility(View.INVISIBLE);
            episodeTitleText.setVisibility(View.INVISIBLE);
        }

        // A bookmark that is already stored is reused. Otherwise a fresh one is built from the
        // event details, when there are any.
        bookmark = VodManager.instance.get().getPlaybackTracker().findByAssetId(vodEvent.getId());
        if (bookmark == null) {
            bookmark = new VodInProgressEvent().setAssetId(vodEvent.getId());
            // An event without details gets 0 for both its expiry and its duration until
            // onVideoOpened sets the real duration.
            bookmark.setExpiresUtcSec(vodEvent.getDetails() == null ? 0 : vodEvent.getDetails().getExpirationDateUtcSec());
            bookmark.setSeriesId(vodEvent.getSeriesId());
            bookmark.setDurationSec(vodEvent.getDetails() == null ? 0 : vodEvent.getDetails().getRunTimeSec());
            bookmark.setUrl(vodEvent.getUri());
            bookmark.setSeriesUri(vodEvent.getSeriesUri());
        }

        if (bookmark.isPlayedToEnd()) {
            // start over once the end was reached
            bookmark.setPositionSec(0);
        }
        // The percent is placed directly as progress, which is the same 0 to 100 scale that
        // onProgressChanged and stopPlayback use.
        seekBar.setProgress(bookmark.getPercentComplete());

        // Setting up volume
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        // The slider's maximum is the music stream's maximum index, so slider progress and system
        // volume share one scale.
        volumeSeekBar.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));

        captionsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The analytics call receives the state the captions are about to switch to, which
                // is the negation of the current state.
                Analytics.holder.get().getOnDemandEventTracker().trackCaptionsToggled(!playerController.isClosedCaptionsEnabled());
                if (playerController.isClosedCaptionsEnabled()) {
                    captionsButton.setImageResource(R.drawable.vod_cc_button_selector);
                    playerController.setClosedCaptionsEnabled(false);
                    Toast.makeText(getApplicationContext(), "Captions turned off.", Toast.LENGTH_LONG).show();
                } else {
                    playerController.setClosedCaptionsEnabled(true);
                    captionsButton.setImageResource(R.drawable.ic_closed_caption_blue_48dp);
                    Toast.makeText(getApplicationContext(), "Captions turned on.", Toast.LENGTH_LONG).show();
                }
            }
        });

        int img = playerController.isClosedCaptionsEnabled() ? R.drawable.ic_closed_caption_blue_48dp : R.drawable.vod_cc_button_selector;
        captionsButton.setImageResource(img);

        // Pausing cancels the auto-hide so the controls stay up while paused; resuming schedules
        // it again. If the player is neither playing nor paused, only the hide timer is reset.
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scheduleControlsHide();

                if (playerController.isPlaying()) {
                    // pause
                    Analytics.holder.get().getOnDemandEventTracker().trackPauseToggled(true, AnalyticsEnums.TrackingTrigger.user, currentPositionMsec / 1000);
                    togglePlayPause();
                    playButton.setImageResource(R.drawable.vod_btnplay_selector);
                    cancelControlsHide();
                } else if (playerController.isPaused()) {
                    // play
                    Analytics.holder.get().getOnDemandEventTracker().trackPauseToggled(false, AnalyticsEnums.TrackingTrigger.user, currentPositionMsec / 1000);
                    playerController.resume();
                    playButton.setImageResource(R.drawable.vod_btnpause_selector);
                    scheduleControlsHide();
                }
            }
        });

        // exitRequested makes onVideoStopped report exitPlayer; stopPlayback saves the bookmark
        // before close releases the player.
        stopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitRequested = true;
                stopPlayback();
                playerController.close();
            }
        });

        // The first tap only reveals the volume slider; later taps switch mute. Unmuting restores
        // the slider's value, or half the maximum when the slider is at 0: a maximum of 15 gives
        // 15 / 2 = 7 by integer division.
        volumeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scheduleControlsHide();

                if (volumeLayout.getVisibility() != View.VISIBLE) {
                    volumeLayout.setVisibility(View.VISIBLE);
                } else
                if (isMuted) {
                    // normal volume
                    int vol = volumeSeekBar.getProgress();
                    if (vol == 0) {
                        vol = (audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)) / 2;
                    }
                    setMuted(false);
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, vol, 0);
                } else {
                    // mute

                    setMuted(true);
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
                }
            }
        });

        // Created last; scheduleControlsHide relies on it as soon as the video starts.
        inactivityTimer = new Timer();

    }

    /**
     * Matches the caption icon to the player's caption state; onVideoStarted calls it once
     * playback begins.
     */
    private void updateCaptionIcon() {
        int img = playerController.isClosedCaptionsEnabled() ? R.drawable.ic_closed_caption_blue_48dp : R.drawable.vod_cc_button_selector;
        captionsButton.setImageResource(img);
    }

    /**
     * Marks a return from the background, so onStartLoggedIn skips reloading the stream and the
     * paused player is resumed instead.
     */
    @Override
    protected void onRestartLoggedIn() {
        super.onRestartLoggedIn();
        wasPaused = true;
    }

    @Override
    protected void onStartLoggedIn() {
        super.onStartLoggedIn();

        // Keeps the screen awake during playback; onStopNotLoggedIn clears the flag.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Playback starts only if no HDMI, debugging, proxy or VPN restriction applies, no network
        // dialog is showing, and onRestartLoggedIn has not set wasPaused.
        if (!isConnectionRestricted() && !isNetworkDialogShowing() && !wasPaused) {
            loadStreamAndPlay(playbackState);

        }

        // Coming back within five minutes cancels the pending finish that onStopLoggedIn
        // scheduled.
        cancelPauseTimeout();
    }

    @Override
    protected void onStopNotLoggedIn() {
        super.onStopNotLoggedIn();
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * Clears the start and seek flags so that a later playVideo may open the stream again, pauses
     * the player, and starts the five-minute background timeout.
     */
    @Override
    protected void onStopLoggedIn() {
        super.onStopLoggedIn();

        isPlayerStarted = false;
        isSeeking = false;
        isStopped = false;
        playerController.pause();
        schedulePauseTimeout();
    }

    /**
     * Checks in a fixed order: HDMI output, USB debugging, HTTP proxy, then VPN. The first match
     * picks the dialog title and message, and the OK button exits the player. Returns true
     * whenever a dialog was shown; only the HDMI case also sends an analytics error.
     */
    private boolean isConnectionRestricted() {
        AppLog.info(TAG, "isConnectionRestricted()");

        int titleId, msgId;
        // The stored hdmiStatus preference defaults to "DISCONNECTED"; the sticky HDMI broadcast
        // catches a cable that was already plugged in before the app started.
        if ((!DeveloperPreferenceStore.getInstance().isAllowVideoWithHdmiOutput()) && (BHNApplication.getInstance().getPreference("hdmiStatus",
                "DISCONNECTED").contentEquals("CONNECTED") || isHdmiPluggedBeforeLaunch(this))) {
            Analytics.holder.get().getSessionReporter().sendClientErrorEvent(AnalyticsEnums.ErrorType.HDMIBlocked, "HDMI blocked");
            titleId = R.string.hdmiErrorHeader;
            msgId = R.string.noHDMIOutput;
        } else if (isAdbEnabled()) {
            titleId = R.string.usbDebugErrorHeader;
            msgId = R.string.noUSBDebugging;
        } else if (checkHttpProxy()) {
            titleId = R.string.proxyErrorHeader;
            msgId = R.string.proxyErrorMessage;
        } else if (!DeveloperPreferenceStore.getInstance().isAllowVideoWithVpn() && checkVpnConnection()) {
            titleId = R.string.vpnErrorHeader;
            msgId = R.string.vpnErrorMessage;
        } else {
            return false;
        }

        new AlertDialogBuilder(this) {
            @Override
            protected void onOk() {
                playerController.exitPlayer();
            }

        }.setTitle(titleId).setMessage(msgId).show();

        return true;
    }

    /**
     * Calling registerReceiver with a null receiver registers nothing and returns the current
     * sticky broadcast. When there is no such broadcast the intent is null and the result is
     * false.
     */
    private boolean isHdmiPluggedBeforeLaunch(Context context) {
        Intent intent = context.registerReceiver(null, new IntentFilter("android.intent.action.HDMI_PLUGGED"));
        boolean plugged = false;
        if (intent != null)
            plugged = intent.getBooleanExtra("state", false);
        AppLog.info(TAG, "isHMDIConnectedBeforeAppLaunch() plugged=" + plugged);
        return plugged;
    }

    /**
     * A TimerTask cannot be scheduled twice, so any earlier task is cancelled and a fresh one is
     * created, set to fire after controlsHideDelayMs (8 s). Nothing is scheduled once the activity
     * is no longer created.
     */
    private void scheduleControlsHide() {
        if (hideControlsTask != null) {
            hideControlsTask.cancel();
        }
        if (isActivityCreated()) {
            hideControlsTask = new HideControlsTask();
            inactivityTimer.schedule(hideControlsTask, controlsHideDelayMs);
        }
    }

    private void cancelControlsHide() {
        if (hideControlsTask != null) {
            hideControlsTask.cancel();
        }
    }

    /**
     * Must follow setContentView; each cast has to match the widget type declared in the
     * hls_player layout, or it fails at runtime.
     */
    private void bindViews2() {

        AppLog.info(TAG, "bindViews()");

        playButton = (ImageButton) findViewById(R.id.btnPlay);
        stopButton = (ImageButton) findViewById(R.id.btnStop);
        captionsButton = (ImageButton) findViewById(R.id.btnCC);
        volumeButton = (ImageButton) findViewById(R.id.btnVolume);

        volumeLayout = (LinearLayout) findViewById(R.id.layoutVolume);
        titleText = (TextView) findViewById(R.id.txtTitle);
        seasonText = (TextView) findViewById(R.id.txtSeasonNumber);
        episodeText = (TextView) findViewById(R.id.txtEpisodeNumber);
        episodeTitleText = (TextView) findViewById(R.id.txtEpisodeTitle);

        seekLayout = (LinearLayout) findViewById(R.id.seekLayout);

        seekBar = (SeekBarWithAds) findViewById(R.id.seekVideo);
        volumeSeekBar = (SeekBar) findViewById(R.id.seekVolume);

        controlLayout = (LinearLayout) findViewById(R.id.controlLayout);
        currentTimeText = (TextView) findViewById(R.id.txtCurrent);
        durationText = (TextView) findViewById(R.id.txtDuration);
        trickModeMessage = (TextView) findViewById(R.id.trickModeDisableMsg);

    }

    /**
     * Resumes a paused player only when the screen is on, the keyguard is not showing and no HDMI
     * cable is plugged in. It then takes a Wi-Fi lock, registers the HDMI receiver again, puts the
     * UI back into full screen if the controls are hidden, and restarts the progress loop.
     */
    @Override
    protected void onResumeLoggedIn() {
        AppLog.info(TAG, "onResumeLoggedIn()");

        if (!powerManager.isScreenOn()) {
            AppLog.verbose(TAG, "SCREEN NOT ON");
        } else if (keyguardManager.inKeyguardRestrictedInputMode()) {
            AppLog.info(TAG, "locked.");
        } else {
            // checking if the player is paused or not
            if (playerController.isPaused() && !isHdmiPluggedBeforeLaunch(this)) {
                playerController.resume();
                playButton.setImageResource(R.drawable.vod_btnpause_selector);
            }
        }

        WifiManager wm = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        if (wm != null) {
            // The lock is released in onPauseHook.
            wifiLock = wm.createWifiLock(WifiManager.WIFI_MODE_FULL_HIGH_PERF, "WIFI_MODE_FULL_HIGH_PERF");
            wifiLock.acquire();
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && playerController != null) {
            playerController.onActivityResumed();
        }

        if (!hdmiReceiverRegistered) {
            registerReceiver(hdmiStatusReceiver, new IntentFilter("HDMI_INTENT"));
            hdmiReceiverRegistered = true;
        }

        if (controlLayout.getVisibility() != View.VISIBLE) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
            {
                // ORs the flags into the current visibility so that bits already set on the video
                // view are kept.
                int flags = playerController.getVideoView().getSystemUiVisibility() | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
                playerController.getVideoView().setSystemUiVisibility(flags);

            }
        }

        // Restarts the one-second progress loop, which stops by itself when the activity is no
        // longer resumed and is also cancelled in onPauseHook.
        scheduleProgressUpdate();

    }

    /**
     * Shows the controls if the video is still playing as the activity pauses, so they are visible
     * when the user returns.
     */
    @Override
    protected void onPauseLoggedIn() {
        AppLog.verbose(TAG, "onPauseLoggedIn");
        if (playerController.isPlaying()) {
            showControls();
        }

    }

    /**
     * Runs on every pause. It stops progress updates, saves the bookmark only if the player is
     * active and the service manager is ready, pauses the player, releases the Wi-Fi lock and
     * unregisters the HDMI receiver.
     */
    @Override
    protected void onPauseHook() {
        AppLog.info(TAG, "onPauseNotLoggedIn()");

        cancelProgressUpdate();

        if (playerController.isPlaying() || playerController.isPaused()) {
            if (ServiceManager.isReady()) {
                saveBookmark();
            }
            playerController.pause();
            playButton.setImageResource(R.drawable.vod_btnplay_selector);
            AppLog.verbose(TAG, "Player pause");
        }

        if (wifiLock != null && wifiLock.isHeld()) {
            wifiLock.release();
            wifiLock = null;
        }

        if (hdmiReceiverRegistered) {
            unregisterReceiver(hdmiStatusReceiver);
            hdmiReceiverRegistered = false;
        }

    }

    /**
     * Closes the player and reports the final ad status "playStopped" at the last known position,
     * then tells the refresh thread that the stream has stopped.
     */
    @Override
    protected void onDestroyLoggedIn() {

        if(playerController != null) {
            playerController.close();
            adTracker.reportAdFinalStatus("playStopped", currentPositionMsec);
        }

        super.onDestroyLoggedIn();
         AegisRefreshThread.INSTANCE.get().onStreamStopped();
    }

    /**
     * Cancels the timer thread, ends the 30-second bookmark loop and removes the pending
     * background finish, so no callback reaches a destroyed activity.
     */
    @Override
    protected void onDestroyNotLoggedIn() {
        AppLog.info(TAG, "onDestroyNotLoggedIn()");
        if (inactivityTimer != null) {
            inactivityTimer.cancel();
        }
        handler.removeCallbacks(bookmarkSaveRunnable);

        loadingDialog = null;
        cancelPauseTimeout();

        super.onDestroyNotLoggedIn();
    }

    /**
     * Waits 500 ms so the new layout is in place before resizing the video surface, and checks
     * again that the player is still playing when the delayed task runs.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        AppLog.info(TAG, "configuration changed");
        super.onConfigurationChanged(newConfig);

        // force a resize of the gl view
        if (playerController != null && playerController.isPlaying()) {
            getWindow().getDecorView().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (playerController != null && playerController.isPlaying()) {
                        playerController.resizeSurface();
                    }
                }
            }, 500);
        }
    }

    /**
     * Dismisses any earlier dialog so that only one is shown, then builds a cancelable loading
     * dialog from the vodEvent, vodTitle and playbackState fields.
     */
    private void showLoadingDialog(VodEvent vodEvent2, String vodTitle2, VodPlaybackState playbackState2) {
        dismissLoadingDialog();

        AppLog.info(TAG, "showVideoLoadingDialog()");
        loadingDialog = new VodLoadingDialog(this, vodEvent, vodTitle, playbackState);
        loadingDialog.setCancelable(true);
        loadingDialog.show();
    }

    private void dismissLoadingDialog() {
        if (loadingDialog != null) {
            AppLog.info(TAG, "dismissVideoLoadingDialog()");
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    /**
     * Shifts the position to account for ad time, converts it to whole seconds by truncation
     * (95,750 ms becomes 95 s), records the played-to-end flag and the save time, and hands the
     * bookmark to a new VodRecentBookmarkTask without keeping a reference to it.
     */
    private void saveBookmark() {
        int bookmarkMsec = currentPositionMsec;
        bookmarkMsec = adTracker.adjustBookmarkForAds(bookmarkMsec);
        AppLog.debug(TAG, "setBookmark() - vod-ad-bookmark set to: " + TimeUtils.formatTimestamp(bookmarkMsec/1000));
        bookmark.setPositionSec(bookmarkMsec / 1000);
        if (playbackEnded) {
            bookmark.setPlayedToEnd(true);
        } else {
            bookmark.setPlayedToEnd(false);
        }
        bookmark.setLastPlayedUtcSec(System.currentTimeMillis() / 1000);
        new VodRecentBookmarkTask(bookmark);
    }


    /**
     * Attaches the seek bar and content id to the ad tracker and hooks up both seek bar listeners
     * on every call. The stream itself is opened only while isPlayerStarted is false.
     */
    private void playVideo(String strPath, boolean isDRM) {

        AppLog.info(TAG, "playVideo() - drm-hls- strPath: ", strPath + ", isDRM: " + isDRM);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        playbackEnded = false;

        adTracker.setSeekBar(seekBar);
        adTracker.setContentId(strPath);

        // this also controls the seek bar manipulations so needs to be hooked
        // up for playing
        seekBar.setOnSeekBarChangeListener(this);

        // control the volume seekbar manipulations
        volumeSeekBar.setOnSeekBarChangeListener(this);

        // Opening happens only once per start. stopPlayback, onStopLoggedIn and the DRM retry
        // clear isPlayerStarted so that a new open is allowed.
        if (!isPlayerStarted) {

            AppLog.info(TAG, "playVideo() - drm-hls - Url from server " + streamUrl);

            String drmHeader = null;
            if(isDRM) {
                // The header takes the form "Cookie: " followed by the app's cookies, a ";" and
                // then, with the IPVS API, the DRM session's cookie string.
                StringBuffer drmCookies = new StringBuffer("Cookie: " + CookieUtil.getCookieHeader());
                try {
                    drmCookies.append(";");
                    if (isIpvsApiEnabled()) {
                        if(drmSession == null) {
                            drmSession = DrmSessionManager.INSTANCE.get().getSession(false);
                            if (drmSession == null) {
                                AppLog.error(TAG, "playVideo() - DRM-HLS - DRM session is null");
                            }
                        }

                        if(drmSession != null) {
                            drmCookies.append(drmSession.getDrmCookieStr());
                        } else {
                            AppLog.error(TAG, "playVideo() - DRM-HLS - SRM session was null");
                        }
                    }
                } catch (Exception e) {
                    AppLog.error(TAG, "playVideo() - DRM-HLS - unable to get DRM cookie string");
                }

                drmHeader = drmCookies.toString();
            }

            // The cast applies before the multiplication, so seconds become milliseconds in int
            // arithmetic: 95 s gives 95,000 ms. This overflows only past about 2,147,483 seconds.
            currentPositionMsec = (int) bookmark.getPositionSec() * 1000;

            AppLog.debug(TAG, "playVideo() - vod-ad-bookmark - using bookmark for position: " + TimeUtils.formatTimestamp(currentPositionMsec/1000));
            currentPositionMsec = adTracker.getAdjustedBookmark(currentPositionMsec);
            AppLog.debug(TAG, "playVideo() - vod-ad-bookmark - adjusted position for ad: " + TimeUtils.formatTimestamp(currentPositionMsec/1000));

            AppLog.debug(TAG, "playVideo() - DRM-HLS - using cookies: " + (drmHeader != null));

            // A failed open shows a technical error dialog, but isPlayerStarted is still set
            // below, so no second open happens until something clears it.
            if (!playerController.openVideo(strPath, currentPositionMsec, drmHeader)) {
                new TechnicalErrorDialog(this) {
                    @Override
                    protected void onOk() {
                        onFinishAlertAcknowledged();
                    }
                }.show();
            }
            isPlayerStarted = true;
        }
    }

    /**
     * Only ever pauses; resuming goes through playerController.resume in the play button and in
     * onResumeLoggedIn.
     */
    public void togglePlayPause() {
        AppLog.info(TAG, "PlayPause()");
        playerController.pause();
    }

    /**
     * Marks the player as stopped and not started. If a stream is active it saves the bookmark
     * (filling the seek bar when the content has ended) and stops the player. RESULT_OK is set in
     * every case for a caller that used startActivityForResult.
     */
    public void stopPlayback() {
        AppLog.info(TAG, "PlayStop()");
        isStopped = true;
        isPlayerStarted = false;
        if (playerController.isPlaying() || playerController.isPaused()) {
            if (playbackEnded) {
                AppLog.verbose(TAG, "movie ended");
                seekBar.setProgress(100);

                saveBookmark();

            } else {
                saveBookmark();
            }
            playerController.stop();
        }

        setResult(RESULT_OK);

    }

    /**
     * Removing the runnable before posting it keeps at most one progress update pending; it runs
     * 1,000 ms later.
     */
    private void scheduleProgressUpdate() {
        cancelProgressUpdate();
        controlLayout.postDelayed(progressUpdateRunnable, DateUtils.SECOND_IN_MILLIS);
    }

    private void cancelProgressUpdate() {
        controlLayout.removeCallbacks(progressUpdateRunnable);
    }

    /**
     * Runs only while the activity is resumed; otherwise it does not post itself again and the
     * loop ends until onResumeLoggedIn restarts it. The seek bar shows max × position / duration,
     * so a max of 100 at 30,000 of 120,000 ms gives 25. The mute icon follows the system volume,
     * and the slider follows it unless muted.
     */
    private final Runnable progressUpdateRunnable = new Runnable() {
        @Override
        public void run() {
            if (isActivityResumed()) {
                if (durationMsec != 0 && !isSeeking) {
                    if (isPlayerStarted) {
                        seekBar.setProgress((int) (seekBar.getMax() * ((float) currentPositionMsec / durationMsec)));

                        String text = DateUtils.formatElapsedTime(currentPositionMsec / 1000);
                        currentTimeText.setText(text);
                    }
                }
                if (!isVolumeSeeking) {
                    int volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                    if (volume == 0) {
                        setMuted(true);
                    } else {
                        setMuted(false);
                    }
                    if (!isMuted) {
                        volumeSeekBar.setProgress(volume);
                    }
                }
                scheduleProgressUpdate();
            }
        }
    };

    /**
     * Does nothing while the controls are already up. Otherwise it makes the seek row and control
     * row visible, refreshes the duration label, slides both rows in, keeps the volume slider
     * hidden and shows the system bars.
     */
    @Override
    @SuppressLint("InlinedApi")
    protected void showControls() {
        AppLog.info(TAG, "showGraphics()");
        if (!areControlsVisible()) {
            seekLayout.setVisibility(View.VISIBLE);
            seekBar.setVisibility(View.VISIBLE);
            durationText.setVisibility(View.VISIBLE);
            currentTimeText.setVisibility(View.VISIBLE);

            durationText.setText(DateUtils.formatElapsedTime(durationMsec / 1000));

            controlLayout.setVisibility(View.VISIBLE);
            controlLayout.invalidate();
            controlLayout.startAnimation(controlsSlideInTop);
            volumeLayout.setVisibility(View.INVISIBLE);
            seekLayout.setVisibility(View.VISIBLE);
            seekLayout.invalidate();
            seekLayout.startAnimation(controlsSlideInDown);
            showSystemUi(playerController.getVideoView());
        }
    }

    /**
     * Uses the control row alone to decide whether the controls are on screen; several other
     * methods use this test.
     */
    private boolean areControlsVisible() {
        return controlLayout.getVisibility() == View.VISIBLE;
    }

    /**
     * A finger lift on the screen hides visible controls, or shows hidden ones and starts their
     * auto-hide. Other touch actions go to the base class.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean result = true;
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
                if (areControlsVisible()) {
                    resetPlaybackState();
                } else {
                    scheduleControlsHide();
                    showControls();
                }
                break;
            default:
                result = super.onTouchEvent(event);
        }
        return result;
    }

    /**
     * Back stops the video (saving the bookmark) and closes it when a video is active, then
     * finishes. Home stops and closes without finishing. All other keys go to the base class.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = true;

        if (keyCode == KeyEvent.KEYCODE_BACK) {

            AppLog.verbose(TAG, "Key click is Back key");
            exitRequested = true;
            // A paused or playing video is stopped (saving the bookmark) and closed before Back
            // finishes the activity.
            if (playerController.isPaused() || playerController.isPlaying())
            {
                stopPlayback();
                playerController.close();
                finish();
            } else {
                finish();
            }
        } else if (keyCode == KeyEvent.KEYCODE_HOME) {
            AppLog.verbose(TAG, "Key click is Home key");
            exitRequested = true;
            stopPlayback();
            playerController.close();
        } else {
            result = super.onKeyDown(keyCode, event);
        }

        return result;
    }

    /**
     * Starts the slide-out animations and then hides the rows, the volume slider and the
     * trick-mode message, and puts the system UI back into full screen.
     */
    @Override
    protected void resetPlaybackState() {
        AppLog.info(TAG, "hideGraphics()");

        seekLayout.startAnimation(controlsSlideOutDown);
        controlLayout.startAnimation(controlsSlideOutTop);

        controlLayout.setVisibility(View.INVISIBLE);
        volumeLayout.setVisibility(View.GONE);
        seekLayout.setVisibility(View.GONE);
        trickModeMessage.setVisibility(View.INVISIBLE);

        hideSystemUi(playerController.getVideoView());
    }

    /**
     * Treats the progress as a percentage of the duration: at a duration of 120,000 ms, 25 gives
     * 30,000 ms, shown as "00:30". The int product stays in range only for durations up to
     * 21,474,836 ms.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar2, int percent, boolean fromUser) {


        // if seeking and it is always on then display the preview time
        if (isSeeking && isFastForwardAllowed()) {
            int position = (int) ((durationMsec*percent)/100);
            String text = DateUtils.formatElapsedTime(position / 1000);
            currentTimeText.setText(text);
        }
    }

    /**
     * Tells the video seek bar and the volume slider apart so the matching flag pauses the
     * progress loop's updates, and restarts the auto-hide timer.
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        if (seekBar == this.seekBar) {
            isSeeking = true;
        } else if (seekBar == volumeSeekBar) {
            isVolumeSeeking = true;
        }

        scheduleControlsHide();
    }

    /**
     * The ad tracker turns the drop point into a target. With fast forward allowed, a target at or
     * ahead of the playhead is refused during an ad break; without it, any target ahead of the
     * playhead is refused. For example, at 60,000 ms a target of 90,000 is refused and a target of
     * 30,000 is accepted. A seek happens only when the position now equals the target, and ad
     * reporting then restarts from there.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar2) {

        if (seekBar2 == this.seekBar) {
            if (playerController.isPaused() || playerController.isPlaying()) {
                int seekTarget = adTracker.adjustSeekTarget(seekBar2, durationMsec, currentPositionMsec);

                if(isFastForwardAllowed()) {
                    if(adTracker.isInAdBreak() && currentPositionMsec <= seekTarget) {
                        trickModeMessage.setText(getResources().getString(R.string.trickModeAdDisabled));
                        trickModeMessage.setVisibility(View.VISIBLE);
                    } else {
                        currentPositionMsec = seekTarget;
                    }
                } else if(currentPositionMsec < seekTarget) {
                    trickModeMessage.setVisibility(View.VISIBLE);
                } else {
                    currentPositionMsec = seekTarget;
                }

                // only do the seek if it was successful
                if(currentPositionMsec == seekTarget) {
                    playerController.seekTo(currentPositionMsec);

                    // Record the seek event
                    Analytics.holder.get().getOnDemandEventTracker().trackSeek(currentPositionMsec / 1000, Boolean.TRUE, AnalyticsEnums.SelectionAction.drag);
                    startPositionMsec = currentPositionMsec;
                    AppLog.debug(TAG, "onStopTrackingTouch() - dai-vod-eg - set new start position to: " + TimeUtils.formatTimestamp(startPositionMsec/1000/60L));
                    adTracker.reportAdFinalStatus("rewind", currentPositionMsec);
                    adTracker.resetAdReporting();
                }
                try {
                    Thread.sleep(300);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

            }
            isSeeking = false;
        } else if (seekBar2 == volumeSeekBar) {
            // adjust the volume
            int vol = volumeSeekBar.getProgress();
            if (vol == 0) {
                setMuted(true);
            } else {
                setMuted(false);
            }

            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, vol, 0);

            isVolumeSeeking = false;
        }

    }

    /**
     * Changes only the icon and the isMuted flag; the callers set the stream volume themselves.
     */
    private void setMuted(boolean mute) {

        if (mute) {
            volumeButton.setImageResource(R.drawable.vod_speakermute);
            isMuted = true;
        } else {
            volumeButton.setImageResource(R.drawable.vod_speaker);
            isMuted = false;
        }
    }

    /**
     * Listens for the app's own "HDMI_INTENT" broadcast, registered in onCreateHook and
     * onResumeLoggedIn.
     */
    private BroadcastReceiver hdmiStatusReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            AppLog.info(TAG, "hdmiStatusReceiver.onReceive()");

            // When the developer preference allows HDMI output, every broadcast is ignored.
            if(!DeveloperPreferenceStore.getInstance().isAllowVideoWithHdmiOutput()) {

                // A missing hdmiStatus extra matches neither status. On connect the player is paused,
                // and the dialog appears only once because hdmiErrorDialog is reused.
                if("CONNECTED".equals(intent.getStringExtra("hdmiStatus"))) {
                        hdmiConnected = true;
                        togglePlayPause();
                        showHdmiBlockedDialog();

                } else if("DISCONNECTED".equals(intent.getStringExtra("hdmiStatus"))) {
                    hdmiConnected = false;
                }
            }

        }

    };

    /**
     * Sends the analytics error and shows the dialog only if none is open. OK clears the field,
     * then stops and closes the player through onFinishAlertAcknowledged.
     */
    private void showHdmiBlockedDialog() {
        if (hdmiErrorDialog == null) {
            Analytics.holder.get().getSessionReporter().sendClientErrorEvent(AnalyticsEnums.ErrorType.HDMIBlocked, "HDMI blocked");
            hdmiErrorDialog = new AlertDialogBuilder(this) {
                @Override
                protected void onOk() {
                    hdmiErrorDialog = null;
                    onFinishAlertAcknowledged();
                }

            }.setTitle(R.string.hdmiErrorHeader).setMessage(R.string.noHDMIOutput).show();
        }
    }

    /**
     * Any network change brings the controls up and stops playback, which saves the bookmark;
     * onNetworkTypeChanged decides whether to restart.
     */
    @Override
    public void onNetworkChanged(NetworkStatus status, NetworkStatus prevConnectedState) {
        AppLog.info(TAG, "networkStateChanged() status=", status, ", prevConnectedState=", prevConnectedState);
        super.onNetworkChanged(status, prevConnectedState);
        showControls();
        stopPlayback();

    }

    @Override
    public String getNetworkName() {
        return vodTitle;
    }

    @Override
    public boolean shouldUseNetworkDialog() {
        // No event means no network dialog; otherwise it depends on whether the event may be
        // watched outside the home.
        return vodEvent == null ? false : vodEvent.isAvailableOutOfHome();
    }

    /**
     * In-home restarts the video. Out-of-home Wi-Fi or cellular restarts only if the event is
     * available outside the home and finishes otherwise. Geo-blocked, carrier-blocked and unknown
     * connections finish, and any other status does nothing.
     */
    @Override
    public void onNetworkTypeChanged(NetworkStatus status, NetworkStatus prevNetworkStatus) {
        super.onNetworkTypeChanged(status, prevNetworkStatus);
        switch (status) {
            case IN_HOME:
                restartVideo();
                break;

            case OUT_OF_HOME_WIFI:
                if (shouldUseNetworkDialog()) {
                    restartVideo();
                } else {
                    finish();
                }
                break;

            case OUT_OF_HOME_GEO_BLOCKED:
            case OUT_OF_HOME_CARRIER_BLOCKED:
            case CONNECTED_UNKNOWN:
                finish();
                break;
            case OUT_OF_HOME_CELL:
                if (shouldUseNetworkDialog()) {
                    restartVideo();
                } else {
                    finish();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Checks the restrictions again before loading. playVideo opens the new URL only if
     * isPlayerStarted has been cleared beforehand, as stopPlayback does.
     */
    private void restartVideo() {
        AppLog.info(TAG, "restartVideo()");
        if (!isConnectionRestricted()) {
            loadStreamAndPlay(playbackState);
            resetPlaybackState();
        }
    }

    @Override
    public int resolveOrientation() {
        // Sensor landscape, available from Gingerbread on, lets the video turn with the device
        // between both landscape directions.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD ? ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
                : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
    }

    /**
     * Switches the button to its pause image and shows the loading dialog, then resolves the URL
     * one of two ways. Without the IPVS API the HLS stream is resolved with an inline callback;
     * with it, this activity is the callback and the result arrives in onUrlResolved below.
     */
    private void loadStreamAndPlay(final VodPlaybackState playbackState2) {
        AppLog.info(TAG, "getStreamUrlAndPlayVideo() - drm-hls - called");
        playButton.setImageResource(R.drawable.vod_btnpause_selector);

        showLoadingDialog(vodEvent, vodTitle, playbackState2);

        if(!isIpvsApiEnabled()) {

            VodStream vodStream = vodEvent.getStreams().getHls();
            String id = String.valueOf(vodEvent.getId());

            new VodUrlTask(vodStream, id, false, null, new VodUrlTask.UrlCallback() {

                @Override
                public void onUrlResolved(String url, VodStreamingUrl result, Throwable throwable, boolean isClip) {
                    AppLog.info(TAG, "vodStreamingUrlReady() - non-ipvs - drm-hls - not using new APIs, result=" + result);

                    // A result that arrives after the activity has left the resumed state is
                    // dropped.
                    if (!isActivityResumed()) {
                        AppLog.info(TAG, "vodStreamingUrlReady() - non-ipvs - drm-hls - ignoring, not in resumed state");
                        return;
                    }

                    streamingUrl = result;

                    if (url != null && result != null) {

                        streamUrl = url;
                        // The server reported too many sessions, so the user sees a dialog whose
                        // OK finishes the activity instead of starting playback.
                        if (result != null && result.isTooManySessions()) {
                            dismissLoadingDialog();
                            Analytics.holder.get().getSessionReporter().sendClientErrorEvent(AnalyticsEnums.ErrorType.MaxLoginSessionExceeded,"Too many users");
                            AlertDialogBuilder dialog = new AlertDialogBuilder(VodPlayerActivity.this) {
                                @Override
                                protected void onOk() {
                                    finish();
                                }

                            };
                            showDialog(dialog.setError(null).setTitle(R.string.oohTooManyUsersTitle).setMessage(R.string.oohTooManyUsersMsg));
                        } else {

                            // result is non-null at this point, so with the DRM preference on,
                            // isDRM ends up equal to result.isDRM(); with it off, isDRM stays
                            // false.
                            boolean isDRM = vodEvent.getStreams().isDrmHlsAvailable() && DeveloperPreferenceStore.getInstance().isVodDrmEnabled();
                            if(result != null && DeveloperPreferenceStore.getInstance().isVodDrmEnabled()) {
                                isDRM = result.isDRM();
                            }

                            Analytics.holder.get().getOnDemandEventTracker().trackStreamStart(url, isFastForwardAllowed(), isDRM ? "Adobe Primetime" : "BAKS", "HLS", "OnDemand");

                            if(result != null) {
                                AppLog.info(TAG, "vodStreamingUrlReady() - non-ipvs - drm-hls - url: " + streamUrl + ", useDrm=" + isDRM);
                                playVideo(streamUrl, isDRM);
                            } else if (result == null) {
                                Log.e(TAG, "vodStreamingUrlReady ERROR", throwable);
                                new TechnicalErrorDialog(VodPlayerActivity.this) {
                                    @Override
                                    protected void onOk() {
                                        onFinishAlertAcknowledged();
                                    }

                                }.setError(throwable).show();
                            }
                        }

                    } else {
                        // A missing URL or result goes through the same error path as a player
                        // failure.
                        onPlayerError("Vod Streaming Error");
                    }
                }
            });

        } else {
            AppLog.info(TAG, "vodStreamingUrlReady() - drm-hls - using new APIs");
            new VodUrlTask(vodEvent, null, VodPlayerActivity.this);
        }
    }

    /**
     * Either the server configuration or the developer preference turns on the IPVS API. This also
     * decides which error path onPlayerError takes.
     */
    private boolean isIpvsApiEnabled() {
        return (ActivityConfigHolder.CONFIG_HOLDER.get().getConfigRoot().getSettings().useIPVSStreamVODV1API())
                || (DeveloperPreferenceStore.getInstance().isUseIpvsVodApi());
    }

    /**
     * Checks run in order: resumed state, session limit, missing data, a required DRM stream, then
     * a required DAI stream. Any failure stops the flow before analytics are recorded or playVideo
     * is called.
     */
    @Override
    public void onUrlResolved(String url, VodStreamingUrl result, Throwable throwable, boolean isClip) {

        AppLog.info(TAG, "vodStreamingUrlReady() - drm-hls - ipvs result=" + result);

        if (!isActivityResumed()) {
            AppLog.info(TAG, "vodStreamingUrlReady()  - drm-hls - ignoring, not in resumed state");
            return;
        }

        if (result != null && result.isTooManySessions()) {
            dismissLoadingDialog();
            Analytics.holder.get().getSessionReporter().sendClientErrorEvent(AnalyticsEnums.ErrorType.MaxLoginSessionExceeded,"Too many users");
            AlertDialogBuilder dialog = new AlertDialogBuilder(VodPlayerActivity.this) {
                @Override
                protected void onOk() {
                    finish();
                }
            };
            showDialog(dialog.setError(null).setTitle(R.string.oohTooManyUsersTitle).setMessage(R.string.oohTooManyUsersMsg));
            return;
        }
        if (url == null || result == null) {
            onPlayerError("Vod Streaming Error");
            return;
        }

        streamUrl = url;

        // With the VOD DRM preference on, a stream without DRM counts as an error and no fallback
        // is played.
        if(DeveloperPreferenceStore.getInstance().isVodDrmEnabled() && !result.isDRM()) {
            AppLog.error(TAG, "vodStreamingUrlReady() - drm-hls - got back non-DRM stream and fallback is not allowed");
            onPlayerError("Vod Streaming Error");
            return;
        }

        if(DeveloperPreferenceStore.getInstance().isVodDaiEnabled() && !result.isDAI()) {
            AppLog.error(TAG, "vodStreamingUrlReady() - drm-hls - got back non-DAI stream and fallback is not allowed");
            onPlayerError("Vod Streaming Error");
            return;
        }

        boolean useDRM = false;

        if (result != null) {
            useDRM = result.isDRM();
            AppLog.info(TAG, "vodStreamingUrlReady() - drm-hls - useDRM=" + useDRM);
        }

        Analytics.holder.get().getOnDemandEventTracker().trackStreamStart(url, isFastForwardAllowed(), useDRM ? "Adobe Primetime" : "BAKS", "HLS", "OnDemand");

        // The developer override swaps in a fixed URL and turns DRM off, after the stream start
        // has already been recorded with the resolved URL.
        if (DeveloperPreferenceStore.getInstance().isUseHardcodedStream()) {
            streamUrl = DeveloperPreferenceStore.getInstance().getHardcodedStreamUrl();
            AppLog.info(TAG, "vodStreamingUrlReady() - DRM-HLS - USING HARDCODED STREAM ", url);
            useDRM = false;
        }

        if(result != null) {
            AppLog.info(TAG, "vodStreamingUrlReady() - drm-hls - calling playVideo() with url: " + streamUrl);
            playVideo(streamUrl, useDRM);
        } else if (result == null) {
            Log.e(TAG, "vodStreamingUrlReady  - drm-hls - ERROR", throwable);
            new TechnicalErrorDialog(VodPlayerActivity.this) {
                @Override
                protected void onOk() {
                    onFinishAlertAcknowledged();
                }

            }.setError(throwable).show();
        }
    }

    /**
     * playbackEnded is set before saving, so the bookmark is stored as played to the end and
     * onCreateHook will start the next viewing from 0.
     */
    @Override
    public void onPlayerEndOfContent() {

        AppLog.info(TAG, "onPlayerEndOfContent()");
        playbackEnded = true;
        saveBookmark();
        playerController.handleEndOfContent();
        playerController.close();
    }

    /**
     * While no start is recorded, a 0 tick is ignored if a bookmark position is pending: with the
     * bookmark at 95,000 ms, a first tick of 0 is skipped and a later tick of 95,040 becomes the
     * start. If the ad tracker returns another position for a fast-forward that has been reached,
     * the player seeks there.
     */
    @Override
    public void onPlayerTimeMSec(int positionMSec) {

        if(startPositionMsec == -1) { // record initial start position
            if(currentPositionMsec != 0 && positionMSec == 0) {
                AppLog.debug(TAG, "onPlayerTimeMSec() - ignoring, wait for bookmarked position");
                return;
            }
            startPositionMsec = positionMSec;
            AppLog.debug(TAG, "onPlayerTimeMSec() - dai-vod-eg - set initial start position to: " + TimeUtils.formatTimestamp(startPositionMsec/1000));
        }

        currentPositionMsec = positionMSec;
        adTracker.reportAdEvents(currentPositionMsec, startPositionMsec); // report ad events

        int afterFFWPosition = adTracker.clearFastForwardIfReached(currentPositionMsec);
        if(afterFFWPosition != currentPositionMsec) {
            currentPositionMsec = afterFFWPosition;
            playerController.seekTo(currentPositionMsec);
        }
    }

    /**
     * Optionally reports the error as a custom event. Without the IPVS API it reports the failed
     * stream, dismisses the dialogs, stops playback and shows an error unless the activity is
     * finishing; with it, handleDrmPlayerError decides whether to retry. The ad tracker records
     * "adsFailure" on both paths.
     */
    @Override
    public void onPlayerError(String errorCode) {

        AppLog.error(TAG, "onError() errorCode=", errorCode, new Exception(errorCode));

        if(ActivityConfigHolder.CONFIG_HOLDER.get().getConfigRoot().getSettings().isShouldReportFabricCustomEvents() &&
                ActivityConfigHolder.CONFIG_HOLDER.get().getConfigRoot().getSettings().getFabricCustomEventEnabledPlaybackError()){
            reportPlaybackError(errorCode);
        }

        if(!isIpvsApiEnabled()) {
            AppLog.error(TAG, "onPlayerError() error code=", errorCode);

            Analytics.holder.get().getSessionReporter().sendStreamFailed(playerController.getStreamUrl(), playerController.getStreamFormat(), errorCode);

            dismissProgressDialogs();
            dismissLoadingDialog();

            stopPlayback();

            if (!isFinishing()) {
                new TechnicalErrorDialog(this) {
                    @Override
                    protected void onOk() {
                        onFinishAlertAcknowledged();
                    }

                }.show();
            }
        } else {
            handleDrmPlayerError(errorCode);
        }
        adTracker.reportAdFinalStatus("adsFailure", currentPositionMsec);
    }

    /**
     * Marks the event's current stream as failed. If VodManager then reports another stream type,
     * isPlayerStarted is cleared so that loadStreamAndPlay can open the new URL; otherwise it
     * falls back to the same failure handling as the non-IPVS path.
     */
    private void handleDrmPlayerError(String errorCode) {

    	AppLog.error(TAG, "handleDrmVodPlayerError() - drm-hls - errorCode=", errorCode);
    	VodManager.instance.get().playbackHasFailed(vodEvent);

        if(VodManager.instance.get().isStreamTypeAvailable(vodEvent)) {
        	AppLog.info(TAG, "handleDrmVodPlayerError() - drm-hls - drm stream failed but trying again with non-DRM");
            isPlayerStarted = false;
            loadStreamAndPlay(playbackState);

        } else {
        	AppLog.info(TAG, "handleDrmVodPlayerError() - drm-hls - drm stream failed");

        	Analytics.holder.get().getSessionReporter().sendStreamFailed(playerController.getStreamUrl(), playerController.getStreamFormat(), errorCode);

        	dismissProgressDialogs();
        	dismissLoadingDialog();

        	stopPlayback();

        	if (!isFinishing()) {
        		new TechnicalErrorDialog(this) {
        			@Override
        			protected void onOk() {
        				onFinishAlertAcknowledged();
        			}

        		}.show();
        	}
        }
    }

    /**
     * An open that completes after the activity has stopped is stopped right away, with no
     * duration recorded. Otherwise it marks playback as started, stores the duration in
     * milliseconds for the player state and in seconds for the ad tracker and bookmark, and
     * notifies the refresh thread.
     */
    @Override
    public void onVideoOpened(int durationMs) {

        AppLog.info(TAG, "onVideoOpened() actualDurationMsec=", durationMs);

        dismissProgressDialogs();
        dismissLoadingDialog();

        if (!isActivityStarted()) {
            playerController.stop();
            return;
        }

        isPlaybackStarted = true;

        if(ActivityConfigHolder.CONFIG_HOLDER.get().getConfigRoot().getSettings().isShouldReportFabricCustomEvents() &&
                ActivityConfigHolder.CONFIG_HOLDER.get().getConfigRoot().getSettings().getFabricCustomEventEnabledPlaybackStarted()){
            reportPlaybackStarted();
        }

        // The bookmark keeps the duration in seconds.
        durationMsec = durationMs;
        adTracker.setDurationSec(durationMsec/1000);

        AegisRefreshThread.INSTANCE.get().onStreamStarted();

        if (bookmark != null) {
            bookmark.setDurationSec(durationMs / 1000);
        }
    }

    @Override
    public void onPlayerStatisticsUpdated(int bps) {
        // - Update technical information in the Analytics object.
        Analytics.holder.get().getOnDemandEventTracker().trackPlayerInfo(bps, vodEvent, vodTitle);
    }

    /**
     * A stop arriving within 50 ms of the previous one is not reported again, though the timestamp
     * is still updated. The trigger is exitPlayer after a user exit and streamEnd otherwise.
     */
    @Override
    public void onVideoStopped(int finalPositionMsec) {

        AppLog.info(TAG, "onVideoStopped() ");

        AegisRefreshThread.INSTANCE.get().onStreamStopped();

        // send playback event, skipping a stop event repeated within 50 ms
        if(System.currentTimeMillis() - lastVideoStopTime > 50) {
            reportPlaybackEvent(finalPositionMsec, exitRequested ? AnalyticsEnums.TrackingTrigger.exitPlayer : AnalyticsEnums.TrackingTrigger.streamEnd, playerController.getPlayTimeSec(), vodEvent, vodTitle);
        }
        lastVideoStopTime = System.currentTimeMillis();
    }

    /**
     * Removing before posting keeps a single 30-second bookmark loop even if playback starts more
     * than once. With HDMI connected the player is paused; otherwise the captions icon is synced
     * and the controls are shown with their auto-hide.
     */
    @Override
    public void onVideoStarted() {

        AppLog.info(TAG, "onVideoStarted()");
        // Starts the 30 s bookmark loop once per playback.
        handler.removeCallbacks(bookmarkSaveRunnable);
        handler.postDelayed(bookmarkSaveRunnable, DateUtils.SECOND_IN_MILLIS * 30);
        if (hdmiConnected) {
            togglePlayPause();
        } else {
            updateCaptionIcon();
            showControls();
            scheduleControlsHide();
        }
    }

    @Override
    protected void onSystemUiShown() {
        // Appearing system bars restart the controls' auto-hide countdown.
        scheduleControlsHide();
    }

    /**
     * Shared OK handler for the error dialogs: stops playback, saving the bookmark, then closes
     * the player.
     */
    private void onFinishAlertAcknowledged() {
        AppLog.info(TAG, "onFinishAlertAcknowledged()");
        stopPlayback();
        playerController.close();
    }

    @Override
    protected boolean isInteractionLocked() {
        // Interaction counts as locked exactly while the control row is visible.
        return areControlsVisible();
    }

    /**
     * Runs on the Timer's own thread; when the controls are visible it posts resetPlaybackState to
     * the UI thread, since views are changed only there.
     */
    private class HideControlsTask extends TimerTask {

        @Override
        public void run() {
            if (areControlsVisible()) {
                hostActivity.runOnUiThread(new Runnable() {
                    public void run() {
                        resetPlaybackState();
                    }
                });
            }
        }

    }

    /**
     * Called from onCreateHook; showControls and resetPlaybackState use these animations.
     */
    private void loadAnimations() {
        controlsSlideInTop = AnimationUtils.loadAnimation(this, R.anim.nav_slide_in_top);
        controlsSlideOutTop = AnimationUtils.loadAnimation(this, R.anim.nav_slide_out_top);
        controlsSlideInDown = AnimationUtils.loadAnimation(this, R.anim.nav_slide_in_down);
        controlsSlideOutDown = AnimationUtils.loadAnimation(this, R.anim.nav_slide_out_down);
    }

    /**
     * Used by the seek touch checks, onProgressChanged, onStopTrackingTouch and the stream-start
     * analytics.
     */
    private boolean isFastForwardAllowed() {
        // Fast forward is allowed only when the event lists no fast-forward intervals (or no
        // tricks_mode at all), or when forced by the developer preference.
        boolean show = vodEvent.getTricksMode() == null || vodEvent.getTricksMode().getFastForwardIntervals() == null
                || vodEvent.getTricksMode().getFastForwardIntervals().isEmpty();
        return DeveloperPreferenceStore.getInstance().isForceVodTrickModesEnabled() ? true : show;
    }

    /**
     * Reposts itself every 30 seconds while the activity is created, and saves only while the
     * player is not stopped, not paused and not exactly at the end of the content.
     */
    private final Runnable bookmarkSaveRunnable = new Runnable() {
        @Override
        public void run() {
            if (isActivityCreated()) {
                // The bookmark is saved every 30 s while playing and not at the end. Removal in
                // onDestroyNotLoggedIn stops the loop.
                if (!isStopped && !playerController.isPaused() && currentPositionMsec != durationMsec) {
                    saveBookmark();
                }
                handler.postDelayed(this, DateUtils.SECOND_IN_MILLIS * 30);
            }
        }
    };

    /**
     * Created with the no-argument constructor, so it is bound to the looper of the thread that
     * builds the activity, and the bookmark loop runs there.
     */
    private Handler handler = new Handler();

    /**
     * Passes all four metadata values unchanged to the ad tracker.
     */
    @Override
    public void onTimedMetadata2(final String schemeIdUri, final String value, final long presentationTimeUs, final long decoderTimeUs) {
        AppLog.info(TAG, "onTimedMetadata() - dai - name: " + schemeIdUri + ", data: " + value);
        adTracker.onTimedMetadata2(schemeIdUri, value, presentationTimeUs, decoderTimeUs);
    }

    @Override
    public void onBufferingStarted() {

    }

    @Override
    public void onBufferingEnded() {
    }

    @Override
    public void onPlaybackUpdate(int positionMs) {
        // - Report Playback Update information to the Analytics Service.
        reportPlaybackUpdate();
    }

    @Override
    public void onPlayerReleased() {
        super.onPlayerReleased();
    }

    /**
     * Keeps only the second comma-separated field when there is more than one: "E1,Timeout,x"
     * becomes "Timeout". Episodes get "title | episode title", and the DAI and DRM flags are added
     * only when a stream result is known.
     */
    private void reportPlaybackError(String message){

        String parts[] = message.split(",");

        message = (parts.length>1)?parts[1]:message; //Only controlling the exception message.

        analyticsEvent = new Asset();
        analyticsEvent.setErrorMessage( message );
        if ( vodEvent.getSeason() != null ){
            analyticsEvent.setTitle( vodTitle + " | " + vodEvent.getTitle());
        } else {
            analyticsEvent.setTitle( vodTitle );
        }
        if ( streamingUrl != null ){
            analyticsEvent.setDai( streamingUrl.isDAI() );
            analyticsEvent.setDrm( streamingUrl.isDRM() );
        }
        analyticsEvent.setStreamUrl( playerController.getStreamUrl() );
        analyticsEvent.setBitrate( String.valueOf( playerController.getBitrate() ));
        analyticsEvent.setPlaybackMinutes( String.valueOf( playerController.getPlayTimeSec() / 60 ));
        analyticsEvent.setInAdBreak( adTracker.isInAdBreak() );
        analyticsEvent.setStreamType( Asset.StreamMode.VOD.toString() );

        analyticsReporter.logPlaybackError( analyticsEvent );
    }

    /**
     * Builds the same kind of record as the other reports and logs it through
     * logPlaybackBufferingStarted, but only after playback has been opened.
     */
    private void reportPlaybackUpdate(){
        if (isPlaybackStarted) {
            analyticsEvent = new Asset();
            if (vodEvent.getSeason() != null) {
                analyticsEvent.setTitle(vodTitle + " | " + vodEvent.getTitle());
            } else {
                analyticsEvent.setTitle(vodTitle);
            }
            if (streamingUrl != null){
                analyticsEvent.setDai(streamingUrl.isDAI());
                analyticsEvent.setDrm(streamingUrl.isDRM());
            }
            analyticsEvent.setStreamUrl(playerController.getStreamUrl());
            analyticsEvent.setBitrate(String.valueOf(playerController.getBitrate()));
            analyticsEvent.setPlaybackMinutes(String.valueOf(playerController.getPlayTimeSec() / 60));
            analyticsEvent.setInAdBreak(adTracker.isInAdBreak());
            analyticsEvent.setStreamType(Asset.StreamMode.VOD.toString());

            analyticsReporter.logPlaybackBufferingStarted(analyticsEvent);
        }
    }

    /**
     * Called once from onVideoOpened when the configuration enables it. Minutes are whole minutes
     * by integer division, so 150 s gives 2.
     */
    private void reportPlaybackStarted(){

        analyticsEvent = new Asset();
        if ( vodEvent.getSeason() != null ){
            analyticsEvent.setTitle( vodTitle + " | " + vodEvent.getTitle());
        } else {
            analyticsEvent.setTitle( vodTitle );
        }

        if ( streamingUrl != null ){
            analyticsEvent.setDai(streamingUrl.isDAI());
            analyticsEvent.setDrm(streamingUrl.isDRM());
        }
        analyticsEvent.setStreamUrl(playerController.getStreamUrl());
        analyticsEvent.setBitrate(String.valueOf(playerController.getBitrate()));
        analyticsEvent.setPlaybackMinutes(String.valueOf(playerController.getPlayTimeSec() / 60));
        analyticsEvent.setInAdBreak(adTracker.isInAdBreak());
        analyticsEvent.setStreamType( Asset.StreamMode.VOD.toString() );
        analyticsReporter.logPlaybackStarted(analyticsEvent);
    }
}
