/*
 * Stand-in for the player SDK's HLS player (com.quaradex.android.media.player.impl.TwcTvPlayer).
 * It decodes and shows no video. It takes the stream URL, fetches the HLS playlist with the cookie
 * header it was given (following a master playlist's first variant), and from the playlist reports
 * the states, duration, position, bitrate and the custom tags as timed metadata that its callers
 * wait for: opened, playing, a time tick each second, end of content for a VOD playlist
 * (#EXT-X-ENDLIST), stopped, released, and an error when the playlist can't be had. Its view (a
 * FrameLayout whose child 0 is the video view) goes into the surface container.
 */
package com.quaradex.android.media.player.impl;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.adobe.mediacore.TextFormat;
import com.quaradex.android.media.player.PlaybackControls;
import com.quaradex.android.media.player.PlayerEventListener;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class TwcTvPlayer {
    private static final String TAG = "AdobeTwcTvPlayer";
    private static final long TICK_MS = 1000L;

    private enum State { IDLE, PREPARING, PLAYING, PAUSED, COMPLETED, STOPPED, ERROR, RELEASED }

    protected final Activity activity;
    private final int playerFrameId;
    private final int surfaceContainerId;
    private final int progressBarId;
    private final int debugTextId;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final FrameLayout videoHolder;
    private final View videoView;

    private PlayerEventListener listener;
    private State state = State.IDLE;
    private int loadId;

    private String streamUrl;
    private String cookieHeader;
    private boolean live;
    private int durationMs;
    private int bitrate;
    private int audioRenditions;
    private List<Tag> tags = new ArrayList<Tag>();
    private int nextTag;
    private long eventId;

    private long positionMs;
    private long playedMs;
    private long lastClock;

    private boolean captionsEnabled;
    private boolean sapEnabled;
    private boolean showInfo;
    private float scaleFactor = 1f;
    private TextFormat captionFormat;
    private PlaybackControls.AbrParameters abrParameters;
    private PlaybackControls.BufferingParameters bufferingParameters;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            onTick();
        }
    };

    public TwcTvPlayer(Activity activity, int playerFrameId, int surfaceContainerId, int progressBarId, int debugTextId) {
        this.activity = activity;
        this.playerFrameId = playerFrameId;
        this.surfaceContainerId = surfaceContainerId;
        this.progressBarId = progressBarId;
        this.debugTextId = debugTextId;
        videoHolder = new FrameLayout(activity);
        videoView = new View(activity);
        videoView.setBackgroundColor(Color.BLACK);
        videoHolder.addView(videoView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        attachView();
    }

    /* ---------- set up ---------- */

    public void initialize() {
        attachView();
        if (captionsEnabled) {
            updateCaptionFormat();
        }
    }

    public void initPlayer() {
        initialize();
    }

    public void prepare() {
        attachView();
    }

    public void setListener(PlayerEventListener listener) {
        this.listener = listener;
    }

    public void setPlayerListener(PlayerEventListener listener) {
        setListener(listener);
    }

    public void setScaleFactor(float scaleFactor) {
        this.scaleFactor = scaleFactor;
        refreshLayout();
    }

    /** Hook for subclasses: builds and sets the caption format from their preferences. */
    public void updateCaptionFormat() {
    }

    protected void setCaptionFormat(TextFormat format) {
        this.captionFormat = format;
        updateInfo();
    }

    public TextFormat getCaptionFormat() {
        return captionFormat;
    }

    protected void showVideoInfo() {
        showInfo = true;
        updateInfo();
    }

    protected void setAbrControlParameters(PlaybackControls.AbrParameters parameters) {
        this.abrParameters = parameters;
    }

    protected void setBufferingControlParameters(PlaybackControls.BufferingParameters parameters) {
        this.bufferingParameters = parameters;
    }

    private void attachView() {
        if (videoHolder.getParent() != null || activity == null) return;
        View container = activity.findViewById(surfaceContainerId);
        if (!(container instanceof ViewGroup)) container = activity.findViewById(playerFrameId);
        if (container instanceof ViewGroup) {
            ((ViewGroup) container).addView(videoHolder, 0, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    /* ---------- playback ---------- */

    /**
     * Starts loading the stream at startMs. Returns false when there is no URL. The playlist is
     * fetched off the main thread; the events arrive on the main thread.
     */
    public boolean play(String url, int startMs, String cookieHeader) {
        if (url == null || url.trim().length() == 0) return false;
        attachView();
        if (state == State.PREPARING || state == State.PLAYING || state == State.PAUSED) {
            stop();
        }
        final int id = ++loadId;
        this.streamUrl = url;
        this.cookieHeader = cookieHeader;
        this.positionMs = Math.max(0, startMs);
        this.playedMs = 0;
        this.durationMs = 0;
        this.bitrate = 0;
        this.tags = new ArrayList<Tag>();
        this.nextTag = 0;
        state = State.PREPARING;
        showProgress(true);
        updateInfo();
        if (listener != null) {
            listener.onBufferingStarted((int) positionMs);
            listener.onBufferingStarted();
        }
        final String cookie = cookieValue(cookieHeader);
        final String target = url;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final Playlist playlist = fetchPlaylist(target, cookie);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (id == loadId && state == State.PREPARING) onOpened(playlist);
                        }
                    });
                } catch (final PlaylistException e) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (id == loadId && state == State.PREPARING) onFailed(e.code, e.getMessage());
                        }
                    });
                }
            }
        }, TAG + "-load").start();
        return true;
    }

    public boolean load(String url, int startMs, String cookieHeader) {
        return play(url, startMs, cookieHeader);
    }

    public boolean openVideo(String url, int startMs, String cookieHeader) {
        return play(url, startMs, cookieHeader);
    }

    private void onOpened(Playlist playlist) {
        final int id = loadId;
        // The playlist is read once per play call and never reloaded, so a live stream's later
        // segments and tags never reach this stub. A client that follows the HLS specification
        // (RFC 8216) reloads a live media playlist, one without #EXT-X-ENDLIST, again and again
        // while it plays.
        live = !playlist.endList;
        durationMs = live ? 0 : (int) playlist.durationMs;
        bitrate = playlist.bandwidth;
        audioRenditions = playlist.audioRenditions;
        tags = playlist.tags;
        if (!live && positionMs > durationMs) positionMs = durationMs;
        nextTag = firstTagAtOrAfter(positionMs);
        if (listener != null) {
            listener.onPrepared();
            listener.onPlaybackReady();
            listener.onDurationKnown(durationMs);
            listener.onVideoOpened(durationMs);
        }
        // a listener may have stopped or replaced the stream while it was told of the opening
        if (id != loadId || state != State.PREPARING) return;
        state = State.PLAYING;
        lastClock = SystemClock.uptimeMillis();
        showProgress(false);
        updateInfo();
        if (listener != null) {
            listener.onBufferingEnded();
            listener.onInitialBitrate(bitrate);
            listener.onPlaybackStarted();
            listener.onVideoStarted();
        }
        if (id != loadId || state != State.PLAYING) return;
        // the first position is reported where playback starts, before the clock moves on
        reportPosition();
        if (id != loadId || state != State.PLAYING) return;
        fireDueTags();
        handler.removeCallbacks(tick);
        handler.postDelayed(tick, TICK_MS);
    }

    private void reportPosition() {
        int pos = (int) positionMs;
        if (listener != null) {
            listener.onPlayTimeUpdate(pos);
            listener.onPlayerTimeMSec(pos);
            listener.onPlaybackUpdate(pos);
            listener.onPlayerStatisticsUpdated(bitrate);
            listener.onBufferProgress(100);
        }
    }

    private void onFailed(int code, String msg) {
        Log.w(TAG, "load failed: " + msg);
        state = State.ERROR;
        showProgress(false);
        updateInfo();
        if (listener != null) {
            listener.onBufferingEnded();
            listener.onErrorCode(code);
            listener.onError(msg);
            listener.onPlaybackError(msg);
            listener.onPlayerError(msg);
        }
    }

    private void onTick() {
        if (state != State.PLAYING) return;
        advance();
        reportPosition();
        if (state != State.PLAYING) return;
        fireDueTags();
        if (state != State.PLAYING) return;
        updateInfo();
        if (!live && positionMs >= durationMs) {
            positionMs = durationMs;
            state = State.COMPLETED;
            if (listener != null) {
                listener.onPlaybackComplete();
                listener.onPlaybackCompleted((int) positionMs);
                listener.onPlayerEndOfContent();
            }
        } else {
            handler.postDelayed(tick, TICK_MS);
        }
    }

    private void fireDueTags() {
        while (state == State.PLAYING && nextTag < tags.size() && tags.get(nextTag).timeMs <= positionMs) {
            Tag tag = tags.get(nextTag++);
            long id = ++eventId;
            if (listener != null) {
                listener.onStreamEvent(tag.name, tag.value, id, tag.timeMs);
                listener.onMetadata(tag.name, tag.value, id, tag.timeMs);
                listener.onTimedMetadata2(tag.name, tag.value, id, tag.timeMs);
            }
        }
    }

    private int firstTagAtOrAfter(long ms) {
        int i = 0;
        while (i < tags.size() && tags.get(i).timeMs < ms) i++;
        return i;
    }

    /** Moves the position and the time played on by the clock time spent playing. */
    private void advance() {
        long now = SystemClock.uptimeMillis();
        if (state == State.PLAYING) {
            // Position and time played move by the uptime clock alone, so they keep moving with no
            // media and never stall while buffering. A real player instead reports how far its
            // decoded playback has reached.
            long delta = now - lastClock;
            positionMs += delta;
            playedMs += delta;
            if (!live && positionMs > durationMs) positionMs = durationMs;
        }
        lastClock = now;
    }

    public void pause() {
        if (state != State.PLAYING) return;
        advance();
        state = State.PAUSED;
        handler.removeCallbacks(tick);
        updateInfo();
        if (listener != null) listener.onPaused();
    }

    public void resume() {
        if (state != State.PAUSED) return;
        state = State.PLAYING;
        lastClock = SystemClock.uptimeMillis();
        updateInfo();
        if (listener != null) {
            listener.onResumed();
            listener.onPlaybackResumed((int) positionMs);
        }
        if (state == State.PLAYING) {
            handler.removeCallbacks(tick);
            handler.postDelayed(tick, TICK_MS);
        }
    }

    /** Freezes the clock so the time played can be reported. */
    public void pauseForReport() {
        pause();
    }

    public void stop() {
        if (state != State.PREPARING && state != State.PLAYING && state != State.PAUSED && state != State.COMPLETED) return;
        advance();
        loadId++;
        state = State.STOPPED;
        handler.removeCallbacks(tick);
        showProgress(false);
        updateInfo();
        if (listener != null) {
            listener.onPlaybackStopped((int) positionMs);
            listener.onVideoStopped((int) positionMs);
            listener.onPlaybackIdle();
        }
    }

    public void stopPlaybackForGuide() {
        stop();
    }

    public void release() {
        if (state == State.RELEASED) return;
        stop();
        state = State.RELEASED;
        if (listener != null) {
            listener.onPlaybackReleased();
            listener.onPlayerReleased();
        }
    }

    public void close() {
        release();
    }

    public void exitPlayer() {
        release();
    }

    /** Marks the content as played to its end (no events: the caller handles the end). */
    public void handleEndOfContent() {
        if (state != State.PLAYING && state != State.PAUSED) return;
        advance();
        if (!live) positionMs = durationMs;
        state = State.COMPLETED;
        handler.removeCallbacks(tick);
        updateInfo();
    }

    public void onActivityResumed() {
        attachView();
        refreshLayout();
    }

    public void seekTo(int ms) {
        if (streamUrl == null) return;
        advance();
        int from = (int) positionMs;
        long to = Math.max(0, ms);
        if (!live && durationMs > 0 && to > durationMs) to = durationMs;
        positionMs = to;
        nextTag = firstTagAtOrAfter(positionMs);
        updateInfo();
        if (listener != null) listener.onSeek(from, (int) positionMs);
    }

    /* ---------- state ---------- */

    public boolean isPlaying() {
        return state == State.PLAYING;
    }

    public boolean isPreparing() {
        return state == State.PREPARING;
    }

    public boolean isPaused() {
        return state == State.PAUSED;
    }

    /** Closed captions on. */
    public boolean isReady() {
        return captionsEnabled;
    }

    public boolean isClosedCaptionsEnabled() {
        return captionsEnabled;
    }

    /** Closed captions on or off. */
    public void setEnabled(boolean enabled) {
        captionsEnabled = enabled;
        if (enabled) updateCaptionFormat();
        updateInfo();
    }

    public void setClosedCaptionsEnabled(boolean enabled) {
        setEnabled(enabled);
    }

    /** Secondary audio (SAP) on or off. */
    public void setControlsVisible(boolean enabled) {
        sapEnabled = enabled;
        updateInfo();
    }

    public boolean isSapEnabled() {
        return sapEnabled;
    }

    /** Secondary audio available: the playlist names more than one audio rendition. */
    public boolean isControlsShown() {
        return audioRenditions > 1;
    }

    /** Time spent playing, in ms. */
    public long getPlaybackMs() {
        return playedMs + (state == State.PLAYING ? SystemClock.uptimeMillis() - lastClock : 0);
    }

    /** Time spent playing, in seconds. */
    public int getPlayTimeSec() {
        return (int) (getPlaybackMs() / 1000);
    }

    public long getPositionMs() {
        long pos = positionMs + (state == State.PLAYING ? SystemClock.uptimeMillis() - lastClock : 0);
        return !live && durationMs > 0 ? Math.min(pos, durationMs) : pos;
    }

    public int getDurationMs() {
        return durationMs;
    }

    public int getBitrate() {
        return bitrate;
    }

    public String getStreamUrl() {
        return streamUrl;
    }

    public String getStreamType() {
        return "HLS";
    }

    public String getStreamFormat() {
        return getStreamType();
    }

    public Handler getHandler() {
        return handler;
    }

    public View getVideoView() {
        return videoView;
    }

    /* ---------- layout ---------- */

    public void refreshLayout() {
        videoView.setScaleX(scaleFactor);
        videoView.setScaleY(scaleFactor);
        videoHolder.requestLayout();
    }

    public void updateLayout() {
        refreshLayout();
    }

    public void resizeSurface() {
        refreshLayout();
    }

    private void showProgress(boolean show) {
        View progress = activity == null ? null : activity.findViewById(progressBarId);
        if (progress != null) progress.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    private void updateInfo() {
        if (!showInfo || activity == null) return;
        View view = activity.findViewById(debugTextId);
        if (view instanceof TextView) {
            view.setVisibility(View.VISIBLE);
            ((TextView) view).setText(state + " " + streamUrl + "\nposition=" + getPositionMs() + "ms duration="
                    + durationMs + "ms bitrate=" + bitrate + " cc=" + captionsEnabled + " sap=" + sapEnabled
                    + (abrParameters != null ? " abr=" + abrParameters.getPolicy() : "")
                    + (bufferingParameters != null ? " buffer=" + bufferingParameters.getPolicy() : ""));
        }
    }

    /* ---------- playlist ---------- */

    private static String cookieValue(String header) {
        if (header == null) return null;
        String value = header.trim();
        if (value.regionMatches(true, 0, "Cookie:", 0, 7)) value = value.substring(7).trim();
        return value.length() == 0 ? null : value;
    }

    private static final class Tag {
        final String name;
        final String value;
        final long timeMs;

        Tag(String name, String value, long timeMs) {
            this.name = name;
            this.value = value;
            this.timeMs = timeMs;
        }
    }

    private static final class Playlist {
        long durationMs;
        boolean endList;
        int bandwidth;
        int audioRenditions;
        List<Tag> tags = new ArrayList<Tag>();
    }

    private static final class PlaylistException extends Exception {
        final int code;

        PlaylistException(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    private static List<String> get(String url, String cookie) throws PlaylistException {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            if (cookie != null) conn.setRequestProperty("Cookie", cookie);
            int code = conn.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                throw new PlaylistException(code, "PLAYLIST_LOAD_FAILED,HTTP " + code + ",url=" + url);
            }
            List<String> lines = new ArrayList<String>();
            BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
            try {
                String line;
                while ((line = reader.readLine()) != null) {
                    line = line.trim();
                    if (line.length() > 0) lines.add(line);
                }
            } finally {
                reader.close();
            }
            if (lines.isEmpty() || !lines.get(0).startsWith("#EXTM3U")) {
                throw new PlaylistException(-1, "PLAYLIST_PARSE_FAILED,not an HLS playlist,url=" + url);
            }
            return lines;
        } catch (IOException e) {
            throw new PlaylistException(-1, "PLAYLIST_LOAD_FAILED," + e + ",url=" + url);
        } finally {
            if (conn != null) conn.disconnect();
        }
    }

    private static Playlist fetchPlaylist(String url, String cookie) throws PlaylistException {
        Playlist playlist = new Playlist();
        List<String> lines = get(url, cookie);
        // a master playlist: count the audio renditions and follow the first variant
        String variant = null;
        for (int i = 0; i < lines.size(); i++) {
            String line = lines.get(i);
            if (line.startsWith("#EXT-X-MEDIA:") && line.contains("TYPE=AUDIO")) {
                playlist.audioRenditions++;
            } else if (line.startsWith("#EXT-X-STREAM-INF:") && variant == null) {
                playlist.bandwidth = intAttribute(line, "BANDWIDTH");
                for (int j = i + 1; j < lines.size(); j++) {
                    if (!lines.get(j).startsWith("#")) {
                        variant = lines.get(j);
                        break;
                    }
                }
            }
        }
        if (variant != null) {
            try {
                url = new URL(new URL(url), variant).toString();
            } catch (IOException e) {
                throw new PlaylistException(-1, "PLAYLIST_PARSE_FAILED,bad variant " + variant + ",url=" + url);
            }
            lines = get(url, cookie);
        }
        long timeMs = 0;
        for (String line : lines) {
            if (line.startsWith("#EXTINF:")) {
                String seconds = line.substring(8);
                int comma = seconds.indexOf(',');
                if (comma >= 0) seconds = seconds.substring(0, comma);
                try {
                    timeMs += Math.round(Double.parseDouble(seconds.trim()) * 1000);
                } catch (NumberFormatException e) {
                    throw new PlaylistException(-1, "PLAYLIST_PARSE_FAILED,bad EXTINF " + line + ",url=" + url);
                }
            } else if (line.startsWith("#EXT-X-ENDLIST")) {
                playlist.endList = true;
            } else if (line.startsWith("#") && !line.startsWith("#EXT")) {
                // a custom tag is reported as timed metadata at the time where it stands, or at the
                // time in ms that its value starts with ("#NAME:<ms>:<value>")
                int colon = line.indexOf(':');
                // Under the HLS specification (RFC 8216), a line that starts with # but not #EXT
                // is a comment, and clients ignore it. This stub instead reports such lines as
                // timed metadata.
                if (colon > 1) {
                    String value = line.substring(colon + 1);
                    long at = timeMs;
                    java.util.regex.Matcher timed = java.util.regex.Pattern.compile("^(\\d+):(.*)$").matcher(value);
                    if (timed.matches()) {
                        at = Long.parseLong(timed.group(1));
                        value = timed.group(2);
                    }
                    playlist.tags.add(new Tag(line.substring(0, colon), value, at));
                }
            }
        }
        java.util.Collections.sort(playlist.tags, new java.util.Comparator<Tag>() {
            @Override
            public int compare(Tag a, Tag b) {
                return a.timeMs < b.timeMs ? -1 : (a.timeMs == b.timeMs ? 0 : 1);
            }
        });
        playlist.durationMs = timeMs;
        return playlist;
    }

    private static int intAttribute(String line, String name) {
        int at = line.indexOf(name + "=");
        if (at < 0) return 0;
        int start = at + name.length() + 1;
        int end = start;
        while (end < line.length() && Character.isDigit(line.charAt(end))) end++;
        try {
            return Integer.parseInt(line.substring(start, end));
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
