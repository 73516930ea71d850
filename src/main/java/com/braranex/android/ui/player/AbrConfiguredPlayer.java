/*
 * Extends the media player so that captions follow the user's caption preferences, a video info
 * overlay can be switched on from developer settings, and ABR and buffering parameters are chosen
 * each time playback starts. play logs the stream URL, hands off to the superclass, then resolves
 * and applies the parameter strings. Any failure while applying them is logged and swallowed, so
 * the result of play is returned unchanged. Later sources win: global activity config, then
 * device-specific config (ABR only), then non-empty developer preferences.
 */
package com.braranex.android.ui.player;

import android.app.Activity;

import com.adobe.mediacore.TextFormat;
import com.braranex.android.service.captions.CaptionPreferences;
import com.braranex.android.service.config.ActivityConfigHolder;
import com.braranex.android.service.config.BhtvConfigSettings;
import com.braranex.android.service.devprefs.DeveloperPreferenceStore;
import com.braranex.android.ui.base.TimestampLogger;
import com.braranex.android.util.AppLog;
import com.quaradex.android.media.player.PlaybackControls;
import com.quaradex.android.media.player.impl.TwcTvPlayer;

public class AbrConfiguredPlayer extends TwcTvPlayer {

    public AbrConfiguredPlayer(Activity activity, int playerFrameId, int surfaceContainerId, int progressBarId, int debugTextId) {
        super(activity, playerFrameId, surfaceContainerId, progressBarId, debugTextId);
    }

    @Override
    public void updateCaptionFormat() {
        // Reads the current caption preferences, converts them through CaptionStyleMapper and
        // pushes the resulting format to the player in one step.
        TextFormat format = CaptionStyleMapper.toTextFormat(CaptionPreferences.instance.get());
        setCaptionFormat(format);
    }

    @Override
    public void initialize() {
        // The base player is initialized first, so the video info overlay is shown only on a ready
        // player and only when the developer preference asks for it.
        super.initialize();
        if (DeveloperPreferenceStore.getInstance().isDisplayVideoInfo()) {
            showVideoInfo();
        }
    }

    private void applyAbrAndBufferingSafely() {
        // Catches Throwable, not just Exception, so an unusable config string rejected while
        // building the parameter objects cannot abort play.
        try {
            applyAbrAndBufferingParams();
        } catch (Throwable e) {
            AppLog.logException("AdobeTwcTvPlayer", "setAbrAndBufferingControlParametersNoException()", e);
        }
    }

    /**
     * Each source overwrites the previous one. With a global ABR policy, a device-specific policy
     * and an empty developer string, the device-specific policy is used. The empty developer
     * string is ignored because of the length check. Buffering has no device-specific source, so
     * only the global config or the developer preferences can supply it.
     */
    private void applyAbrAndBufferingParams() {

        String abrControlString = null;
        String abrControlSource = "none";
        String bufferControlString = null;
        String bufferControlSource = "none";

        BhtvConfigSettings activityConfigSettings = ActivityConfigHolder.CONFIG_HOLDER.get().getConfigRoot().getSettings();

        if (activityConfigSettings.getVideoAbrInitMinMaxMbpsPolicy() != null) {
            abrControlSource = "activity config - global";
            abrControlString = activityConfigSettings.getVideoAbrInitMinMaxMbpsPolicy();
        }

        if (activityConfigSettings.getVideoBufferStartPlaySec() != null) {
            bufferControlSource = "activity config - global";
            bufferControlString = activityConfigSettings.getVideoBufferStartPlaySec();
        }

        String deviceSpecificAbrString = activityConfigSettings.getVideoAbrInitMinMaxMbpsPolicyDeviceSpecific();
        if (deviceSpecificAbrString != null) {
            abrControlSource = "activity config - device specific";
            abrControlString = deviceSpecificAbrString;
        }

        DeveloperPreferenceStore devPrefs = DeveloperPreferenceStore.getInstance();

        String devPrefsAbrString = devPrefs.getVideoAbrParams();

        if (devPrefsAbrString != null && devPrefsAbrString.length() > 0) {
            abrControlSource = "developer preferences";
            abrControlString = devPrefsAbrString;
        }

        String devPrefsBufferString = devPrefs.getVideoBufferParams();
        if (devPrefsBufferString != null && devPrefsBufferString.length() > 0) {
            bufferControlSource = "developer preferences";
            bufferControlString = devPrefsBufferString;
        }

        AppLog.info("AdobeTwcTvPlayer", "setAbrAndBufferingControlParameters() abrControlString=", abrControlString, ", abrControlSource=", abrControlSource);
        AppLog.info("AdobeTwcTvPlayer", "setAbrAndBufferingControlParameters() bufferControlString=", bufferControlString, ", bufferControlSource=", bufferControlSource);

        // When no source gives a string, the player's ABR settings are left as they were rather
        // than reset.
        if (abrControlString != null) {
            TimestampLogger.log("VIDEO_ABR_PARAMS", abrControlString);
            setAbrControlParameters(new PlaybackControls.AbrParameters(abrControlString));
        }

        if (bufferControlString != null) {
            TimestampLogger.log("VIDEO_BUFFER_PARAMS", bufferControlString);
            setBufferingControlParameters(new PlaybackControls.BufferingParameters(bufferControlString));
        }
    }

    @Override
    public boolean play(String url, int startMs, String cookieHeader) {

        TimestampLogger.log("VIDEO_STREAM_URL", url);

        boolean result = super.play(url, startMs, cookieHeader);

        // Runs after the superclass play call, on every play, so the parameters are re-resolved
        // from the current config and preferences for each stream.
        applyAbrAndBufferingSafely();

        return result;
    }
}
