/*
 * The ways playback is started; this activity passes RESTARTED and the product dialog's buttons
 * pass STARTED.
 */
package com.braranex.android.ui.vod;

public enum VodPlaybackState {
    VOD_PLAYBACK_STATE_STARTED,
    VOD_PLAYBACK_STATE_RESTARTED,
    VOD_PLAYBACK_STATE_RESUMED,
}
