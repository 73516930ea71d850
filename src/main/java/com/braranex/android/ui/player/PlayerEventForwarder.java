/*
 * Wraps another PlayerEventListener and forwards its events. Before forwarding, it records error
 * messages, play time, duration, buffering state and bitrate under fixed keys in TimestampLogger.
 * Logging happens before delegation, so a value is recorded even if the wrapped listener then
 * throws. onPaused and onResumed are consumed here and never reach the wrapped listener.
 * onPlaybackResumed is a separate event and is still forwarded.
 */
package com.braranex.android.ui.player;

import com.braranex.android.ui.base.TimestampLogger;
import com.quaradex.android.media.player.PlayerEventListener;

/**
 * Records player events with TimestampLogger and passes them on to the wrapped listener
 */
public class PlayerEventForwarder implements PlayerEventListener {
    /**
     * Dereferenced in every forwarding method without a check, so the constructor must receive a
     * non-null listener.
     */
    private final PlayerEventListener listener;

    public PlayerEventForwarder(PlayerEventListener listener) {
        this.listener = listener;
    }

    @Override
    public void onPrepared() {

        listener.onPrepared();
    }

    @Override
    public void onPaused() {

        // Do not forward
    }

    @Override
    public void onError(String msg) {
        // Only this string error is logged. onErrorCode and onPlaybackError pass through
        // unrecorded.
        TimestampLogger.log("VIDEO_LAST_PLAYER_ERROR", msg);
        listener.onError(msg);
    }

    @Override
    public void onErrorCode(int errCode) {

        listener.onErrorCode(errCode);
    }

    @Override
    public void onPlaybackComplete() {

        listener.onPlaybackComplete();
    }

    @Override
    public void onPlayTimeUpdate(int playTimeMs) {

        // Called on every time update, so this key always holds the latest reported position in
        // milliseconds.
        TimestampLogger.logInt("VIDEO_PLAYER_TIME_MSEC", playTimeMs);
        listener.onPlayTimeUpdate(playTimeMs);
    }

    @Override
    public void onResumed() {

        // Do not forward
    }

    @Override
    public void onDurationKnown(int duration) {

        TimestampLogger.logInt("VIDEO_ACTUAL_DURATION_MSEC", duration);
        listener.onDurationKnown(duration);
    }

    @Override
    public void onBufferingStarted(int playTimeMs) {

        // Sets the buffering flag and stamps the start. onBufferingEnded clears the flag and
        // stamps the end, so the two timestamp keys bracket the latest stall.
        TimestampLogger.logBoolean("VIDEO_BUFFERING", true);
        TimestampLogger.logInt("VIDEO_BUFFERING_AT_PLAY_TIME_MSEC", playTimeMs);
        TimestampLogger.logTimestamp("VIDEO_BUFFERING_LAST_STARTED_TIME");
        listener.onBufferingStarted(playTimeMs);
    }

    @Override
    public void onBufferingEnded() {

        TimestampLogger.logBoolean("VIDEO_BUFFERING", false);
        TimestampLogger.logTimestamp("VIDEO_BUFFERING_LAST_ENDED_TIME");
        listener.onBufferingEnded();
    }

    @Override
    public void onInitialBitrate(int bps) {

        // Kept under its own key, separate from the VIDEO_BITRATE key that later changes update.
        TimestampLogger.logInt("VIDEO_INITIAL_BITRATE", bps);
        listener.onInitialBitrate(bps);
    }

    @Override
    public void onBitrateChanged(int bps, int playTimeMs) {

        // Records the new rate together with the play position where the switch happened.
        TimestampLogger.logInt("VIDEO_BITRATE", bps);
        TimestampLogger.logInt("VIDEO_BITRATE_CHANGE_AT_PLAY_TIME_MSEC", playTimeMs);
        listener.onBitrateChanged(bps, playTimeMs);
    }

    @Override
    public void onStreamEvent(String key, String value, long time, long duration) {

        listener.onStreamEvent(key, value, time, duration);
    }

    @Override
    public void onPlaybackReady() {

        listener.onPlaybackReady();
    }

    @Override
    public void onPlaybackStarted() {

        listener.onPlaybackStarted();
    }

    @Override
    public void onBufferProgress(int percent) {

        listener.onBufferProgress(percent);
    }

    @Override
    public void onPlaybackResumed(int positionMs) {

        listener.onPlaybackResumed(positionMs);
    }

    @Override
    public void onPlaybackCompleted(int positionMs) {

        listener.onPlaybackCompleted(positionMs);
    }

    @Override
    public void onPlaybackError(String msg) {

        listener.onPlaybackError(msg);
    }

    @Override
    public void onPlaybackStopped(int positionMs) {

        listener.onPlaybackStopped(positionMs);
    }

    @Override
    public void onPlaybackReleased() {

        listener.onPlaybackReleased();
    }

    @Override
    public void onSeek(int fromMs, int toMs) {

        listener.onSeek(fromMs, toMs);
    }

    @Override
    public void onPlaybackIdle() {

        listener.onPlaybackIdle();
    }

    @Override
    public void onMetadata(String key, String value, long time, long duration) {

        listener.onMetadata(key, value, time, duration);
    }
}
