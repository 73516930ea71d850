/*
 * Runs the live TV screen on top of the shared LiveTvModel. On create it reads the requested tmsid
 * and channel number from the launching intent, registers streamingListener, starts a live
 * streaming refresh and sets the window up for immersive mode. Playback starts once the model is
 * loaded and the screen is both resumed and unlocked. Whichever of onLoaded, onResumeLoggedIn or
 * the user-present receiver sees that state first resolves a channel and passes it to
 * LiveTv2ChannelOpener. A 3000 ms delayed hide task controls system UI visibility, and every show
 * or hide is reported to the model. HDMI, network, USB debugging, proxy and VPN conditions can
 * stop playback, show error dialogs or finish the activity.
 */
package com.braranex.android.ui.livetv2;

import android.annotation.TargetApi;
import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Toast;

import com.BHTV.R;
import com.braranex.android.service.analytics.Analytics;
import com.braranex.android.service.analytics.AnalyticsEnums;
import com.braranex.android.service.devprefs.DeveloperPreferenceStore;
import com.braranex.android.service.livestreaming.StreamingChannel;
import com.braranex.android.service.livestreaming.StreamingShow;
import com.braranex.android.service.networkstatus.NetworkStatus;
import com.braranex.android.ui.base.BHNApplication;
import com.braranex.android.ui.base.LoggedInActivity;
import com.braranex.android.ui.dialogs.AlertDialogBuilder;
import com.braranex.android.ui.dialogs.ConfirmAlertDialog;
import com.braranex.android.ui.utils.DeviceUtils;
import com.braranex.android.util.ActivityUtils;
import com.braranex.android.util.AppLog;

public class LiveTv2BaseActivity extends LoggedInActivity {

    private static final String TAG = LiveTv2BaseActivity.class.getSimpleName();
    /**
     * Wall-clock milliseconds of the last system UI show or hide, set by showSystemUi2,
     * hideSystemUi2 and the visibility listener.
     */
    private long lastUiToggleTime;
    /**
     * True from registration in onResumeLoggedIn until one of the pause hooks unregisters it. Both
     * hooks check it, so the receiver is unregistered at most once; unregisterReceiver throws
     * IllegalArgumentException for a receiver that is not registered.
     */
    private boolean hdmiReceiverRegistered = false;
    /**
     * Starts true because the window opens with its bars shown. It is cleared only by
     * hideSystemUi2 or by a visibility change that reports the FULLSCREEN flag.
     */
    private boolean systemUiVisible = true;

    protected boolean isSystemUiVisible() {
        return systemUiVisible;
    }

    /**
     * Full-screen mode is checked when the task runs, not when it is posted. If the mode switches
     * to MiniGuide during the 3000 ms delay, the UI stays visible.
     */
    private final Runnable hideSystemUiTask = new Runnable() {
        @Override
        public void run() {
            if (LiveTvModel.holder.getInstance().isFullScreen()) {
                hideSystemUi2();
            }
        }
    };

    /*
     * If the system UI is hidden, the first interaction only brings it back.
     * Every interaction restarts the delayed hiding of the system UI.
     */
    @Override
    public void onUserInteraction() {
        AppLog.info(TAG, "onUserInteraction()");

        if (!systemUiVisible) {
            showSystemUi2();
        }

        // User interaction stops the delayed hiding of SystemUI. It's restarted.
        getWindow().getDecorView().removeCallbacks(hideSystemUiTask);
        // Removing before posting leaves at most one pending hide. For example, touches at 0 ms
        // and 2000 ms in full screen hide the UI at 5000 ms.
        getWindow().getDecorView().postDelayed(hideSystemUiTask, 3000);
    }

    /**
     * Registered with the model in onCreateHook and reacts to mode, channel, show, playback and
     * load events on this screen.
     */
    LiveTvListener streamingListener = new LiveTvListenerAdapter() {
        @Override
        public void onModeChanged(LiveTvModel.LiveTvMode mode) {
            // Full screen schedules the auto-hide and logs a plain full-screen view. Any other
            // mode cancels the pending hide, forces the UI visible and logs a MiniGuide list view.
            if (mode == LiveTvModel.LiveTvMode.FullScreen) {
                getWindow().getDecorView().removeCallbacks(hideSystemUiTask);
                getWindow().getDecorView().postDelayed(hideSystemUiTask, 3000);
                Analytics.holder.get().getLiveTvEventTracker()
                        .viewShown(AnalyticsEnums.ViewName.main, AnalyticsEnums.PresentationType.FullScreen, AnalyticsEnums.DisplayType.plain);
                AppLog.warn("JQD TEST", "Live TV2 - FullScreen View Shown");
            } else {
                getWindow().getDecorView().removeCallbacks(hideSystemUiTask);
                showSystemUi2();
                Analytics.holder.get().getLiveTvEventTracker()
                    .viewShown(AnalyticsEnums.ViewName.main, AnalyticsEnums.PresentationType.MiniGuide, AnalyticsEnums.DisplayType.list);
                AppLog.warn("JQD TEST", "Live TV2 - MiniGuide View Shown");
            }
        }

        @Override
        public void onChannelChanged(StreamingChannel channel) {
            // Make sure UI is not hidden
            showSystemUi2();
            // The label is updated now and again from the rootLayout message queue, so the second
            // update sees any state changed by work already queued.
            rootLayout.post(new Runnable() {
                @Override
                public void run() {
                    updateRecentChannelsLabel();
                }
            });
            updateRecentChannelsLabel();
            showChannelSelector();
        }

        @Override
        public void onShowLoaded(StreamingShow show) {
            // When a new show loads, make sure the UI is shown.
            if (!isFinishing())
                showSystemUi2();

        }

        @Override
        public void onPlaybackStopped() {
            rootLayout.post(new Runnable() {
                @Override
                public void run() {
                    updateRecentChannelsLabel();
                }
            });
            // A list with zero or one recently viewed channel leaves nothing to scroll, so the
            // selector is reset.
            if (LiveTvModel.holder.get().getRecentlyViewedChannels().size() <= 1) {
                showChannelSelector();
            }
        }

        @Override
        public void onNowShowChanged(StreamingShow show) {
            handleNowShow(show);
        }

        public void handleNowShow(StreamingShow show) {
        }

        @Override
        public void onLoaded() {

            // Loading can finish while the screen is paused; playback then starts from
            // onResumeLoggedIn() instead.
            if (isActivityResumed()) {
                updateRecentChannelsLabel();
                // The channel is resolved inside a posted task, and the resumed state is checked
                // again there, because the activity can pause before the task runs.
                getWindow().getDecorView().post(new Runnable() {
                    @Override
                    public void run() {
                        if (isActivityResumed()) {

                            StreamingChannel channel = LiveTvModel.holder.getInstance().resolveChannelToPlay();
                            // A null result from resolveChannelToPlay means nothing is opened.
                            if (channel != null) {
                                final int channelIndex = LiveTvModel.holder.getInstance().indexOfChannel(channel);
                                LiveTv2ChannelOpener.openChannel(LiveTv2BaseActivity.this, channel, channelIndex, true, false);
                            }

                        }
                    }
                });
            }
        }
    };

    /**
     * Set when the receiver is registered and cleared when it is unregistered, so onPauseHook()
     * and onReceive() unregister it at most once.
     */
    private boolean userPresentReceiverRegistered = false;

    // Listen for user present event when starting in locked state
    private final BroadcastReceiver userPresentReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The receiver unregisters itself first, so it acts on a single unlock;
            // onResumeLoggedIn registers it again if the screen is still locked.
            unregisterReceiver(userPresentReceiver);
            userPresentReceiverRegistered = false;
            // If the model has not finished loading, nothing is opened here.
            if (LiveTvModel.holder.getInstance().isLoaded()) {
                StreamingChannel channel = LiveTvModel.holder.getInstance().resolveChannelToPlay();
                if (channel != null) {
                    final int channelIndex = LiveTvModel.holder.getInstance().indexOfChannel(channel);
                    LiveTv2ChannelOpener.openChannel(LiveTv2BaseActivity.this, channel, channelIndex, true, false);
                }
            }
        }
    };

    @Override
    protected void onCreateHook(Bundle savedInstanceState) {
        // The view is reported as MiniGuide on create, before any mode change is received.
        super.onCreateHook(savedInstanceState);

        Analytics.holder.get().getLiveTvEventTracker()
                .viewShown(
                        AnalyticsEnums.ViewName.main,
                        AnalyticsEnums.PresentationType.MiniGuide,
                        AnalyticsEnums.DisplayType.list);

        AppLog.warn("JQD TEST", "Live TV2 - MiniGuide View Shown");

        // A missing extra gives a null tmsid and a channel number of -1.
        LiveTvModel.holder.getInstance().setRequestedTmsId(getIntent().getStringExtra("tmsid"));
        LiveTvModel.holder.getInstance().setRequestedChannelNumber(getIntent().getIntExtra("channelNumber", -1));

        // Set up for immersive mode
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {

            int uiOptions = getWindow().getDecorView().getSystemUiVisibility();

            // The LAYOUT_* flags lay content out as if the bars were hidden, so toggling the bars
            // later does not resize the content. IMMERSIVE keeps hidden navigation hidden until
            // the user swipes from an edge.
            uiOptions |= View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;

            uiOptions |= View.SYSTEM_UI_FLAG_IMMERSIVE;

            getWindow().getDecorView().setSystemUiVisibility(uiOptions);
            getWindow().getDecorView().setOnSystemUiVisibilityChangeListener
                    (new View.OnSystemUiVisibilityChangeListener() {
                        @Override
                        public void onSystemUiVisibilityChange(int visibility) {
                            AppLog.info(TAG, "onSystemUiVisibilityChange() visibility=", visibility);

                            // Any visibility change, including a swipe that reveals the bars,
                            // restarts the 3000 ms hide countdown.
                            getWindow().getDecorView().removeCallbacks(hideSystemUiTask);
                            getWindow().getDecorView().postDelayed(hideSystemUiTask, 3000);

                            // Visibility is judged only by the FULLSCREEN bit. For example, a
                            // value that includes SYSTEM_UI_FLAG_FULLSCREEN counts as hidden, even
                            // if navigation is shown.
                            boolean visible = (visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0;
                            // show and hide already set systemUiVisible before this callback
                            // arrives, so the model is notified here only for changes made outside
                            // those methods.
                            if (visible != systemUiVisible) {
                                systemUiVisible = visible;
                                lastUiToggleTime = System.currentTimeMillis();
                                if (systemUiVisible)
                                    LiveTvModel.holder.getInstance().notifyShown();
                                else
                                    LiveTvModel.holder.getInstance().notifyHidden();
                            }
                        }
                    });
        }

        setContentView(R.layout.livetv2_activity);

        recentChannelsLabel = findViewById(R.id.recentChannelsLabel);
        // The label stays hidden until updateRecentChannelsLabel decides to show it.
        recentChannelsLabel.setVisibility(View.GONE);
        rootLayout = findViewById(R.id.liveTv2RootLayout);

        // Created for its side effects only; no reference is kept.
        new RecentChannelsHintController(this);

        // The listener is added before refreshLiveStreaming, so a load that completes during the
        // refresh call still reaches onLoaded.
        LiveTvModel.holder.getInstance().addListener(streamingListener);
        LiveTvModel.holder.getInstance().refreshLiveStreaming();

        if (ActivityUtils.isCastSupported(this)) {
            com.android.a.a.a_2.a((Context) this).a(this);
        }

        LiveTvModel.holder.getInstance().setUpAutoChannelChange(this);
    }

    @Override protected void onPauseLoggedIn() {
        // This hook and onPauseHook both clear the HDMI registration, and the flag makes whichever
        // runs second skip the unregister.
        if (hdmiReceiverRegistered) {
            unregisterReceiver(hdmiStatusReceiver);
            hdmiReceiverRegistered = false;
        }
    }

    @Override
    protected void onPauseHook() {
        if (hdmiReceiverRegistered) {
            unregisterReceiver(hdmiStatusReceiver);
            hdmiReceiverRegistered = false;
        }

        // The user-present receiver only matters while the screen is resumed; it is registered
        // again on resume if the device is still locked.
        if (userPresentReceiverRegistered) {
            unregisterReceiver(userPresentReceiver);
            userPresentReceiverRegistered = false;
        }

        super.onPauseHook();
    }

    @Override
    protected void onStopNotLoggedIn() {
        AppLog.info(TAG, "onStopNotLoggedIn()");
        super.onStopNotLoggedIn();
    }

    @Override
    protected void onDestroyNotLoggedIn() {
        super.onDestroyNotLoggedIn();

        // No longer need to reacquire UI
        getWindow().getDecorView().removeCallbacks(hideSystemUiTask);

        LiveTvModel.holder.getInstance().reset();

        if (ActivityUtils.isCastSupported(this)) {
            com.android.a.a.a_2.a((Context) this).b(this);
        }

    }

    /**
     * Handles the "HDMI_INTENT" broadcast, which is only received while resumed. It is ignored
     * when the developer preference allows video with HDMI output. CONNECTED shows the guide and,
     * when no dialog is pending, stops playback and shows the HDMI error. DISCONNECTED shows a
     * toast, hides the guide and clears dialog listeners. Any other or missing status does
     * nothing.
     */
    private BroadcastReceiver hdmiStatusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            AppLog.info(TAG, "hdmiStatusReceiver.onReceive()");
            if (!DeveloperPreferenceStore.getInstance().isAllowVideoWithHdmiOutput()) {

                // getStringExtra returns null if the extra is absent, so the constant is compared
                // against it.
                if ("CONNECTED".equals(intent.getStringExtra("hdmiStatus"))) {
                    LiveTvModel.holder.getInstance().setGuideVisible(true);
                    // With a dialog already pending, playback is not stopped either; only the
                    // guide is shown.
                    if (hasPendingDialogs() == false) {
                        LiveTv2BaseActivity.this.notifyStop();
                        showHdmiErrorIfDisconnected();
                    }
                }

                if ("DISCONNECTED".equals(intent.getStringExtra("hdmiStatus"))) {
                    Toast.makeText(context, "HDMI disconnected", Toast.LENGTH_SHORT).show();
                    LiveTvModel.holder.getInstance().setGuideVisible(false);
                    clearDialogListeners();
                }
            }
        }
    };

    @Override
    protected void onResumeLoggedIn() {

        // Registered on every resume and unregistered in the pause hooks, so HDMI broadcasts only
        // arrive while resumed.
        IntentFilter filter = new IntentFilter("HDMI_INTENT");
        registerReceiver(hdmiStatusReceiver, filter);
        hdmiReceiverRegistered = true;

        super.onResumeLoggedIn();

        if (ActivityUtils.isCastSupported(this)) {
            com.android.a.a.a_2.a((Context) this).c(this);
        }


        // Check for lock screen presence.
        KeyguardManager managerKM = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
        // While the keyguard is up, playback waits for ACTION_USER_PRESENT, and the recent
        // channels label is not updated in this branch.
        if (managerKM.inKeyguardRestrictedInputMode()) {
            AppLog.info(TAG, "onResumeLoggedIn() don't start video because we are covered by lockscreen");
            IntentFilter filter2 = new IntentFilter(Intent.ACTION_USER_PRESENT);
            registerReceiver(userPresentReceiver, filter2);
            userPresentReceiverRegistered = true;
        } else {
            // If the model is not loaded yet, onLoaded opens the channel when loading ends,
            // because the activity is then resumed.
            if (LiveTvModel.holder.getInstance().isLoaded()) {
                StreamingChannel channel = LiveTvModel.holder.getInstance().resolveChannelToPlay();
                if (channel != null) {
                    final int channelIndex = LiveTvModel.holder.getInstance().indexOfChannel(channel);
                    LiveTv2ChannelOpener.openChannel(LiveTv2BaseActivity.this, channel, channelIndex, true, false);
                }
            }
            updateRecentChannelsLabel();
        }
    }

    /**
     * Clears only the hide flags and keeps the LAYOUT_* flags set in onCreateHook, so content does
     * not move. Before Jelly Bean it clears the window FLAG_FULLSCREEN instead. The model is
     * notified on every call, even when the UI was already visible.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    protected void showSystemUi2() {
        AppLog.info(TAG, "showSystemUi()");
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
            int uiOptions = getWindow().getDecorView().getSystemUiVisibility();

            // ANDing the three complements clears all three bits at once. For example, options of
            // LAYOUT_STABLE | FULLSCREEN become LAYOUT_STABLE.
            uiOptions &= ~View.SYSTEM_UI_FLAG_LOW_PROFILE
                    & ~View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    & ~View.SYSTEM_UI_FLAG_FULLSCREEN;

            getWindow().getDecorView().setSystemUiVisibility(uiOptions);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        systemUiVisible = true;
        lastUiToggleTime = System.currentTimeMillis();
        LiveTvModel.holder.getInstance().notifyShown();
    }

    /**
     * The mirror of showSystemUi2: it sets the three hide flags, or the window FLAG_FULLSCREEN
     * before Jelly Bean, records the toggle and notifies the model on every call.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    protected void hideSystemUi2() {
        AppLog.info(TAG, "hideSystemUi()");
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
            int uiOptions = getWindow().getDecorView().getSystemUiVisibility();

            uiOptions |=
                    View.SYSTEM_UI_FLAG_LOW_PROFILE
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_FULLSCREEN;

            getWindow().getDecorView().setSystemUiVisibility(uiOptions);
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        systemUiVisible = false;
        lastUiToggleTime = System.currentTimeMillis();
        LiveTvModel.holder.getInstance().notifyHidden();
    }

    private View recentChannelsLabel;

    /**
     * Hook to allow subclasses to kick in channel selector
     */
    public void showChannelSelector() {
        // A new scroller is created on each call, and resetScroll receives this activity.
        RecentChannelsScroller scroller = new RecentChannelsScroller();
        scroller.resetScroll(this);
    }

    private AlertDialog errorDialog;
    private View rootLayout;

    /**
     * Sets the video container, the video fragment view and, on API 23 and later, the video frame
     * to the screen width with wrap-content height. Each of these ids must exist in the current
     * layout.
     */
    protected void adjustVideoLayoutWidth() {
        View videoFragmentContainer = findViewById(R.id.liveTv2VideoFragmentContainer);
        ViewGroup.LayoutParams layoutParams3 = videoFragmentContainer.getLayoutParams();
        layoutParams3.width = DeviceUtils.getScreenWidth(this);
        layoutParams3.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        videoFragmentContainer.setLayoutParams(layoutParams3);

        View rootViewFragment = findViewById(R.id.liveTv2VideoFragment);
        ViewGroup.LayoutParams layoutParams = rootViewFragment.getLayoutParams();
        layoutParams.width = DeviceUtils.getScreenWidth(this);
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;

        rootViewFragment.setLayoutParams(layoutParams);

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            View rootFrame = findViewById(R.id.liveTv2VideoFrame);

            ViewGroup.LayoutParams layoutParams2 = rootFrame.getLayoutParams();
            layoutParams2.width = DeviceUtils.getScreenWidth(this);
            layoutParams2.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            rootFrame.setLayoutParams(layoutParams2);
        }
    }

    /**
     * Every network change stops playback and clears dialog listeners, and tablets leave full
     * screen. The three connected states then notify that channels changed and resume. The blocked
     * states, and any state not listed, leave playback stopped.
     */
    @Override
    public void onNetworkChanged(NetworkStatus newState, NetworkStatus prevConnectedState) {

        AppLog.info(TAG, "networkStateChanged() newState=", newState, ", prevConnectedState=", prevConnectedState);
        super.onNetworkChanged(newState, prevConnectedState);

        notifyStop();

        clearDialogListeners();
        if (DeviceUtils.isTablet(this)) {
            switchToMiniGuideIfFullScreen();
        }

        switch (newState) {
            case IN_HOME:
            case OUT_OF_HOME_WIFI:
            case OUT_OF_HOME_CELL:
                notifyChannelsChanged();
                onNetworkRecovered();
                break;

            case OUT_OF_HOME_CARRIER_BLOCKED:
                break;

            case OUT_OF_HOME_GEO_BLOCKED:
                break;
        }

    }


    @Override
    public void onNetworkTypeChanged(NetworkStatus newState, NetworkStatus prevConnectedState) {
        super.onNetworkTypeChanged(newState, prevConnectedState);
        // The three usable states re-resolve the current channel. Unknown and blocked states
        // finish the screen. Any other state does nothing.
        switch (newState) {

            case IN_HOME:
                updateToResolvedChannel();
                break;
            case OUT_OF_HOME_WIFI:
                updateToResolvedChannel();
                break;

            case OUT_OF_HOME_CELL:
                updateToResolvedChannel();
                break;

            case CONNECTED_UNKNOWN:
            case OUT_OF_HOME_CARRIER_BLOCKED:
            case OUT_OF_HOME_GEO_BLOCKED:
                finishActivity();
                break;
        }

    }

    /**
     * The label is shown only when more than one channel was viewed recently and the screen is in
     * mini guide mode or on a tablet. For example, a phone in full screen with 3 recent channels
     * hides it, while a tablet with 2 shows it.
     */
    public void updateRecentChannelsLabel() {

        boolean canHaveMoreChannels = LiveTvModel.holder.get().getRecentlyViewedChannels().size() > 1;
        boolean inSmallScreen = LiveTvModel.holder.getInstance().isMiniGuide() || DeviceUtils.isTablet(this);

        recentChannelsLabel.setVisibility(canHaveMoreChannels && inSmallScreen ? View.VISIBLE : View.GONE);
    }

    private void finishActivity() {
        finish();
    }

    private void updateToResolvedChannel() {
        LiveTvModel.holder.getInstance().updateToResolvedChannel();
    }

    private void notifyStop() {
        LiveTvModel.holder.getInstance().notifyStop();
    }

    private void switchToMiniGuideIfFullScreen() {
        if (LiveTvModel.holder.getInstance().getMode() == LiveTvModel.LiveTvMode.FullScreen) {
            LiveTvModel.holder.getInstance().setMode(LiveTvModel.LiveTvMode.MiniGuide);
        }
    }

    private void notifyChannelsChanged() {
        LiveTvModel.holder.getInstance().notifyChannelsChanged();
    }

    private void onNetworkRecovered() {
        LiveTvModel.holder.getInstance().notifyResume();
    }

    /**
     * Returns true when a blocking startup error is shown and false otherwise. The checks run in
     * this order: HDMI, USB debugging, proxy, VPN, and only the first match is reported. HDMI,
     * proxy and VPN have developer preferences that skip their check; USB debugging has none.
     */
    protected boolean showStartupErrorIfAny() {
        DeveloperPreferenceStore pref = DeveloperPreferenceStore.getInstance();
        int header = -1;
        int message = -1;

        // HDMI counts as connected either from the stored broadcast status or from the sticky
        // HDMI_PLUGGED intent; the developer preference allows video with either.
        if (!pref.isAllowVideoWithHdmiOutput() && (BHNApplication.getInstance().getPreference("hdmiStatus", "DISCONNECTED").contentEquals("CONNECTED") ||
                isHdmiConnectedBeforeAppLaunch(this))) {
            header = R.string.hdmiErrorHeader;
            message = R.string.noHDMIOutput;
        } else if (isAdbEnabled()) {
            // USB debugging uses the two-button dialog, whose buttons finish the screen or open
            // developer settings; the other errors use a plain dialog.
            showErrorDialog(R.string.usbDebugErrorHeader, R.string.noUSBDebugging, R.string.ok_button, R.string.go_to_settings);
            return true;
        }// If HDMI & USB Debugging aren't enabled, check for Proxy
        else if (!pref.isAllowVideoWithProxy() && checkHttpProxy()) {
            header = R.string.proxyErrorHeader;
            message = R.string.proxyErrorMessage;
        }// If anything else fails, we can show VPN last
        else if (!pref.isAllowVideoWithVpn()) {

            // This check runs only when the preference disallows VPN. When VPN is allowed, control
            // reaches the final else and returns false.
            if (checkVpnConnection()) {
                header = R.string.vpnErrorHeader;
                message = R.string.vpnErrorMessage;
            } else {
                return false;
            }
        } else {
            return false;
        }
        if (header != -1) {
            showDialog(new AlertDialogBuilder(this).setTitle(header).setMessage(message));
        }
        return true;
    }

    private boolean isHdmiConnectedBeforeAppLaunch(Context context) {
        // Read the sticky HDMI plugged broadcast, if any
        Intent intent = context.registerReceiver(null, new IntentFilter("android.intent.action.HDMI_PLUGGED"));
        boolean plugged = false;
        if (intent != null) {
            plugged = intent.getBooleanExtra("state", false);
        }
        AppLog.info(TAG, "isHdmiConnectedBeforeAppLaunch() plugged=" + plugged);
        return plugged;
    }

    /*
     * Shows the HDMI error unless another dialog is pending.
     */
    protected void showHdmiErrorIfDisconnected() {

        // make sure no other error dialog is showing...
        if (!hasPendingDialogs()) {
            showDialog(new AlertDialogBuilder(this).setTitle(R.string.hdmiErrorHeader).setMessage(R.string.noHDMIOutput));
        }
    }

    public void showErrorDialog(int heading, int message, int positiveButton, int negativeButton) {
        // A new dialog is built only if none is showing. While one is showing, the call is ignored
        // along with its texts.
        if (errorDialog == null || !errorDialog.isShowing())
            errorDialog = new ConfirmAlertDialog(this, positiveButton, negativeButton) {
                @Override
                public void onPositive() {
                    // The positive button closes the activity while the dialog's context is still
                    // valid.
                    if (DeviceUtils.isContextValid(getContext())) {
                        LiveTv2BaseActivity.this.finish();
                    }
                }

                @Override
                public void onNegative() {
                    openDeveloperSettings();
                }
            }.setTitle(heading).setMessage(message).show();
    }

    /**
     * Opens developer settings, or application settings on versions before Honeycomb
     */
    private void openDeveloperSettings() {
        // If the settings screen cannot be opened, the error is logged, a toast is shown and the
        // activity finishes, because the dialog gave no other way out.
        try {
            Intent intent;
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
                intent = new Intent(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS);
            } else {
                intent = new Intent(Settings.ACTION_APPLICATION_SETTINGS);
            }
            startActivity(intent);
        } catch (Exception e) {
            AppLog.error(TAG, "unable to open developer settings" + e);
            Toast.makeText(this, "Unable to open developer settings", Toast.LENGTH_LONG).show();
            finish();
        }
    }

}
