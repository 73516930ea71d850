/*
 * Stand-in for the player SDK's event listener (com.quaradex.android.media.player). One interface
 * holding the callbacks that the app's player users implement; the stand-in TwcTvPlayer calls every
 * member of a group of synonyms for one event, so each user hears the names it implements.
 */
package com.quaradex.android.media.player;

public interface PlayerEventListener {

    /* Stream opened: onPrepared, onPlaybackReady, onDurationKnown(ms), onVideoOpened(durationMs) */
    default void onPrepared() {}
    default void onPlaybackReady() {}
    default void onDurationKnown(int durationMs) {}
    default void onVideoOpened(int durationMs) {}

    /* Playing: onPlaybackStarted, onVideoStarted; onInitialBitrate(bps) */
    default void onPlaybackStarted() {}
    default void onVideoStarted() {}
    default void onInitialBitrate(int bps) {}
    default void onBitrateChanged(int bps, int playTimeMs) {}

    /* Paused / resumed (position in ms) */
    default void onPaused() {}
    default void onResumed() {}
    default void onPlaybackResumed(int positionMs) {}

    /* Position ticks (ms): onPlayTimeUpdate, onPlayerTimeMSec, onPlaybackUpdate, onPlayerStatisticsUpdated, onBufferProgress(percent) */
    default void onPlayTimeUpdate(int playTimeMs) {}
    default void onPlayerTimeMSec(int positionMs) {}
    default void onPlaybackUpdate(int positionMs) {}
    default void onPlayerStatisticsUpdated(int bps) {}
    default void onBufferProgress(int percent) {}

    /* Buffering */
    default void onBufferingStarted(int playTimeMs) {}
    default void onBufferingStarted() {}
    default void onBufferingEnded() {}

    /* Seek from/to (ms) */
    default void onSeek(int fromMs, int toMs) {}

    /* Timed metadata (a custom playlist tag): name, value, event id, time of the tag in ms */
    default void onStreamEvent(String name, String value, long id, long timeMs) {}
    default void onMetadata(String name, String value, long id, long timeMs) {}
    default void onTimedMetadata2(String name, String value, long id, long timeMs) {}

    /* End of content: onPlaybackComplete, onPlaybackCompleted(positionMs), onPlayerEndOfContent */
    default void onPlaybackComplete() {}
    default void onPlaybackCompleted(int positionMs) {}
    default void onPlayerEndOfContent() {}

    /* Errors: onError, onPlaybackError, onPlayerError (message), onErrorCode (HTTP or -1) */
    default void onError(String msg) {}
    default void onPlaybackError(String msg) {}
    default void onPlayerError(String msg) {}
    default void onErrorCode(int errCode) {}

    /* Stopped (final position in ms): onPlaybackStopped, onVideoStopped; then idle */
    default void onPlaybackStopped(int positionMs) {}
    default void onVideoStopped(int positionMs) {}
    default void onPlaybackIdle() {}

    /* Released */
    default void onPlaybackReleased() {}
    default void onPlayerReleased() {}
}
