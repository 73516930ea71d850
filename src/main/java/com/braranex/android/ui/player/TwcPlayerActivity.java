/*
 * Base activity for fullscreen players. It keeps the system bars hidden and reports buffering,
 * bitrate and VOD events to analytics. Every key press restarts a one-second timer that hides the
 * system UI again, unless the activity is finishing or the subclass locks interaction. When the
 * bars reappear for a reason other than a volume key, the subclass's showControls and
 * onSystemUiShown hooks run. setupSystemUiListener must run before any key event, because the hide
 * timer is posted on the view it stores.
 */
package com.braranex.android.ui.player;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;

import com.braranex.android.service.analytics.Analytics;
import com.braranex.android.service.analytics.AnalyticsEnums;
import com.braranex.android.service.vod.VodEvent;
import com.braranex.android.ui.base.LoggedInActivity;
import com.quaradex.android.media.player.PlayerEventListener;

public abstract class TwcPlayerActivity extends LoggedInActivity implements PlayerEventListener {

    /* Fields */
    private long lastKeyPressTime;
    /**
     * Set in setupSystemUiListener. Its system UI flags are toggled and its message queue hosts
     * the hide timer.
     */
    private View controlsView;

    /* Abstract methods */
    protected abstract void showControls();
    protected abstract void resetPlaybackState();
    protected abstract boolean isInteractionLocked();

    /* Runnables */

    private final Runnable hideControlsTask = new Runnable() {
        @Override
        public void run() {
            // Skipping the hide while finishing or locked leaves the bars as they are until a
            // later key press reschedules the task.
            if (!isFinishing() && !isInteractionLocked()) {
                hideSystemUi(controlsView);
            }
        }
    };

    /* System UI handlers */

    /**
     * Called when the system UI is shown and the visibility of the UI is NOT due to
     * us having pressed the volume buttons.
     */
    protected void onSystemUiShown() {

    }

    private boolean wasKeyRecentlyPressed() {
        // Volume keys make the system UI show briefly. For example, a press at 1000 ms and a
        // visibility change at 1050 ms give 50 < 100, so the change is ignored. A change at 1150
        // ms would count as user-driven.
        return System.currentTimeMillis() - lastKeyPressTime < 100L; //100ms
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    protected void setupSystemUiListener(View controlsView, final View anchor) {
        this.controlsView = controlsView;
        // Below API 16 no listener is installed, so system UI changes never trigger showControls
        // there.
        if (Build.VERSION.SDK_INT >= 16) {
            // The layout flags keep content sized as if the bars were hidden, so showing or hiding
            // them later does not resize the player.
            controlsView.setSystemUiVisibility(controlsView.getSystemUiVisibility()
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            controlsView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
                @Override
                public void onSystemUiVisibilityChange(int visibility) {
                    // Bars are considered shown when the fullscreen bit is clear. Controls appear
                    // only if the anchor is not already visible and no volume key was pressed in
                    // the last 100 ms.
                    if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0
                            && anchor.getVisibility() != View.VISIBLE
                            && !wasKeyRecentlyPressed()) {
                        showControls();
                        onSystemUiShown();
                    }
                }
            });
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    protected void showSystemUi(View v) {
        if (Build.VERSION.SDK_INT >= 16) {
            // Clears only the two hiding bits, keeping the layout flags set during setup.
            v.setSystemUiVisibility(v.getSystemUiVisibility() & ~View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    & ~View.SYSTEM_UI_FLAG_FULLSCREEN);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    protected void hideSystemUi(View v) {
        if (Build.VERSION.SDK_INT >= 16) {
            v.setSystemUiVisibility(v.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN);
        } else {
            // On older versions the window fullscreen flag is used instead. API 14 and 15 also
            // apply low-profile on the root view to dim the navigation bar.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            if (Build.VERSION.SDK_INT >= 14) {
                int uiOptions = v.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LOW_PROFILE;
                v.getRootView().setSystemUiVisibility(uiOptions);
            }
        }
    }

    /* Key press handlers */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Both down and up events restart the timer, so the hide counts from the last key release.
        restartHideTimer(keyCode);
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        restartHideTimer(keyCode);
        return super.onKeyUp(keyCode, event);
    }

    private void restartHideTimer(int keyCode) {
        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            // Remember volume key presses so the system UI change they cause is ignored
            lastKeyPressTime = System.currentTimeMillis();
        }
        // Hide the system UI after a moment of no key interaction
        controlsView.removeCallbacks(hideControlsTask);
        // The pending hide is removed before reposting, so at most one is queued. Each key press
        // pushes the hide to one second later.
        controlsView.postDelayed(hideControlsTask, 1000L);
    }

    protected void reportPlaybackEvent(int position, AnalyticsEnums.TrackingTrigger ttgr, int playTimeSec, VodEvent vodEvent, String vodAssetId) {
        // The tracker takes its arguments in a different order, with position after the event.
        Analytics.holder.get().getOnDemandEventTracker().trackVodEvent(ttgr, playTimeSec, vodEvent, position, vodAssetId);
    }

    /**
     * Reports the start of buffering, with the play time converted to seconds.
     */
    @Override
    public void onBufferingStarted(int playTimeMs) {
        // Integer division truncates, so 2999 ms is reported as 2 seconds.
        Analytics.holder.get().getOnDemandEventTracker().trackBufferingStarted(playTimeMs / 1000);
    }

    /**
     * Reports the end of buffering.
     */
    @Override
    public void onBufferingEnded() {
        Analytics.holder.get().getOnDemandEventTracker().trackBufferingEnded();
    }

    /**
     * Reports a bitrate change, with the play time converted to seconds.
     */
    @Override
    public void onBitrateChanged(int bitrate, int playTimeMs) {
        // The bitrate is passed unchanged; only the play time is truncated to whole seconds.
        Analytics.holder.get().getOnDemandEventTracker().trackBitrateChange(bitrate, playTimeMs / 1000);
    }
}
