/*
 * Loads developer settings from the app's default SharedPreferences into the fields of one
 * process-wide instance and serves them through getters. initialize(Context) must run before
 * getInstance(), and the constructor calls readPrefs(). readPrefs() can be called again later to
 * pick up edits made on the settings screen. Plain flags and strings are copied in on each read.
 * Five tri-state settings are instead kept as BooleanDevPreference objects that are also
 * registered by key name in a map. That lets setOverride change them in place, and their getters
 * combine them with the current activity config flag at call time.
 */
package com.braranex.android.service.devprefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.BHTV.R;
import com.braranex.android.service.config.ActivityConfigHolder;
import com.braranex.android.util.ActivityUtils;
import com.braranex.android.util.AppLog;

import java.util.HashMap;

/**
 * This allows access to developer settings that are not normally accessible via other means.
 */
public class DeveloperPreferenceStore {

    /**
     * Tri-state preferences by key name, filled by readTriStatePref. Each readPrefs call puts
     * fresh objects under the same keys, replacing the earlier ones, and setOverride looks
     * settings up here.
     */
    private HashMap<String, BooleanDevPreference> overrides = new HashMap<String, BooleanDevPreference>();

    /**
     * Set only by the first initialize call; later calls keep this instance and its Context.
     */
    private static DeveloperPreferenceStore __INSTANCE;

    // initialized via readPrefs

    private boolean logging;
    /**
     * Like logging above, the USB debug and HDMI flags default to the debug-build state when
     * nothing is stored, while the VPN and proxy flags default to false.
     */
    private boolean allowVideoWithUsbDebug;
    private boolean allowVideoWithHdmiOutput;
    private boolean allowVideoWithVpn;
    private boolean allowVideoWithProxy;

    /**
     * Service roots and URLs; each falls back to a string resource default when the preference has
     * never been stored, so none of them reads as empty by default.
     */
    private String rootVideoServices;
    private String mediaServicesRoot;
    private String vodServicesBaseUrl;
    private String eventGatewayDevUrl;
    private String oauthConfig;
    private boolean ehgDevEnabled;
    private boolean locationPollingEnabled;
    private boolean displayVideoInfo;
    private boolean useHardcodedStream;
    /**
     * Read on every pass whether or not useHardcodedStream is set; the flag and the URL are
     * separate preferences.
     */
    private String hardcodedStreamUrl;
    /**
     * Defaults to the debug-build state, so when unset it is true on debug builds and false
     * otherwise.
     */
    private boolean disableSslCertificateChecks;
    /**
     * Defaults to true when unset, unlike most flags here.
     */
    private boolean skipLegacyCookies;

    private boolean noPlayVideo;

    /**
     * These are the same objects held in overrides, so setOverride changes what these fields
     * report without another readPrefs.
     */
    private BooleanDevPreference liveDrmState;
    private BooleanDevPreference liveDaiState;
    private BooleanDevPreference vodDrmState;
    private BooleanDevPreference vodDaiState;
    private boolean liveTv2UseFadeAnimation;
    private BooleanDevPreference forceLiveTv2Enabled;
    private boolean forceVodTrickModes;
    private boolean liveTvChannelChangerEnabled;
    /**
     * Seconds, parsed from a string preference; readPrefs shows the fallback when parsing fails.
     */
    private int liveTvChannelChangerIntervalSec;
    private boolean daiVodBookmarkSetDisabled;
    private String defaultFont;
    private String eventGatewayEnvironment;

    private boolean useIpvsVodApi;

    /**
     * The Context given to initialize; every read uses it to turn resource ids into preference
     * keys and default values.
     */
    private Context context;
    private SharedPreferences prefs;

    /**
     * Empty string, not null, when never stored; the same holds for operatorMessagesFilename and
     * the two customer strings.
     */
    private String videoAbrParams;
    private String videoBufferParams;

    private String operatorMessagesFilename;

    private BooleanDevPreference headendTimeZone;

    private boolean loginAsCustomerUsingWayfarer;

    private String customerUserName;
    private String customerWayfarerCookie;
    private boolean sppSplashScreenEnabled;

    /**
     * Throws IllegalArgumentException until initialize has run, for example if
     * DeveloperPreferencesActivity.onDestroy runs in a process where initialize never did.
     */
    public static DeveloperPreferenceStore getInstance() {
        if (__INSTANCE == null) {
            throw new IllegalArgumentException("initialize(Context) must be called before getInstance()");
        }
        return __INSTANCE;
    }

    /**
     * A second call is a no-op even with a different Context, so the settings stay bound to the
     * first one.
     */
    public static void initialize(Context context) {
        if (__INSTANCE == null) {
            __INSTANCE = new DeveloperPreferenceStore(context);
        }
    }

    /**
     * Reads every setting at once, so getters have values as soon as initialize returns.
     */
    private DeveloperPreferenceStore(Context context) {
        this.context = context;
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        readPrefs();
    }

    /**
     * Reassigns every field from storage; the settings screen calls this when it is destroyed.
     * Tri-state settings come back as new objects, so a mode set in memory through setOverride is
     * replaced by whatever is stored.
     */
    public void readPrefs() {
        // Logging, USB debug, HDMI output and, further down, the SSL check flag default to true
        // only on debug builds when nothing is stored.
        logging = readBooleanPref(R.string.PREF_LOGGING, ActivityUtils.isDebugBuild(context));
        allowVideoWithUsbDebug = readBooleanPref(R.string.PREF_ALLOW_VIDEO_WITH_USB_DEBUG, ActivityUtils.isDebugBuild(context));
        allowVideoWithHdmiOutput = readBooleanPref(R.string.PREF_ALLOW_VIDEO_WITH_HDMI_OUTPUT,
                                                   ActivityUtils.isDebugBuild(context));
        allowVideoWithVpn = readBooleanPref(R.string.PREF_ALLOW_VIDEO_WITH_VPN, false);
        allowVideoWithProxy = readBooleanPref(R.string.PREF_ALLOW_VIDEO_WITH_PROXY, false);

        rootVideoServices = readStringPrefWithDefault(R.string.PREF_ROOT_VIDEO_SERVICES, R.string.DevPrefRootVideoServicesDefault);
        mediaServicesRoot = readStringPrefWithDefault(R.string.PREF_MEDIA_SERVICES_ROOT, R.string.DevPrefMediaServicesRootDefault);
        vodServicesBaseUrl = readStringPrefWithDefault(R.string.PREF_VOD_SERVICES_BASE_URL, R.string.DevPrefVodServicesBaseUrlDefault);
        eventGatewayDevUrl = readStringPrefWithDefault(R.string.PREF_EVENT_GATEWAY_DEV_URL, R.string.DevPrefEventGatewayDevUrlDefault);
        oauthConfig = readStringPrefWithDefault(R.string.PREF_OAUTH_CONFIG, R.string.DevPrefRootOAuthEntryValueDefault);

        ehgDevEnabled = readBooleanPref(R.string.PREF_EVENT_GATEWAY_DEV, false);
        locationPollingEnabled = readBooleanPref(R.string.PREF_ENABLE_LOCATION_POLLING, false);
        useHardcodedStream = readBooleanPref(R.string.PREF_USE_HARDCODED_STREAM, false);
        hardcodedStreamUrl = readStringPrefWithDefault(R.string.PREF_HARDCODED_STREAM_URL, R.string.DevPrefHardcodedStreamUrl);
        displayVideoInfo = readBooleanPref(R.string.PREF_DISPLAY_VIDEO_INFO, false);
        disableSslCertificateChecks = readBooleanPref(R.string.PREF_DISABLE_SSL_CERTIFICATE_CHECKS, ActivityUtils.isDebugBuild(context));
        skipLegacyCookies = readBooleanPref(R.string.PREF_SKIP_LEGACY_COOKIES, true);
        noPlayVideo = readBooleanPref(R.string.PREF_NO_PLAY_VIDEO, false);
        // Stored text equal to the true or false resource string fixes the mode; any other text
        // defers to the activity config.
        liveDrmState = readTriStatePref(R.string.PREF_LIVE_DRM_STATE);
        liveDaiState = readTriStatePref(R.string.PREF_LIVE_DAI_STATE);
        vodDrmState = readTriStatePref(R.string.PREF_VOD_DRM_STATE);
        vodDaiState = readTriStatePref(R.string.PREF_VOD_DAI_STATE);
        liveTv2UseFadeAnimation = readBooleanPref(R.string.PREF_LIVETV2_USE_FADE_ANIMATION, true);
        forceLiveTv2Enabled = readTriStatePref(R.string.PREF_FORCE_LIVETV2_ENABLED);
        useIpvsVodApi = readBooleanPref(R.string.PREF_USE_IPVS_VOD_API, false);
        forceVodTrickModes = readBooleanPref(R.string.PREF_FORCE_VOD_TRICK_MODES_ENABLED, false);

        liveTvChannelChangerEnabled = readBooleanPref(R.string.PREF_LIVE_TV_CHANNEL_CHANGER_ENABLED, false);
        // Stored text that is not a whole number falls back to the default interval.
        try {
            // Example: stored "15" gives 15, while stored "abc" throws NumberFormatException and
            // the default resource string is parsed instead. If that default is not a whole number
            // either, the second exception is not caught and leaves readPrefs.
            liveTvChannelChangerIntervalSec =
                    Integer.valueOf(readStringPrefWithDefault(R.string.PREF_LIVE_TV_CHANNEL_CHANGER_INTERVAL_SEC,
                                                              R.string.DevPrefLiveTvChannelChangerIntervalSecDefault));
        } catch (NumberFormatException e) {
            liveTvChannelChangerIntervalSec =
                    Integer.valueOf(context.getString(R.string.DevPrefLiveTvChannelChangerIntervalSecDefault));
        }
        daiVodBookmarkSetDisabled = readBooleanPref(R.string.PREF_DAI_VOD_BOOKMARK_SET_DISABLED, false);
        defaultFont = readStringPrefWithDefault(R.string.PREF_DEFAULT_FONT, R.string.DevPrefDefaultFontDefault);
        eventGatewayEnvironment =
                readStringPrefWithDefault(R.string.PREF_EVENT_GATEWAY_ENVIRONMENT,
                                          R.string.DevPrefEventGatewayEnvironmentDefault);
        // No resource defaults here; these read as empty strings when unset.
        videoAbrParams = readStringPref(R.string.PREF_VIDEO_ABR_PARAMS);
        videoBufferParams = readStringPref(R.string.PREF_VIDEO_BUFFER_PARAMS);
        operatorMessagesFilename = readStringPref(R.string.PREF_OPERATOR_MESSAGES_FILENAME);

        // Registered in overrides like the other tri-state settings, so resolveConfigFlag and
        // setOverride also cover this key.
        headendTimeZone = readTriStatePref(R.string.PREF_HEADEND_TIME_ZONE);

        loginAsCustomerUsingWayfarer = readBooleanPref(R.string.PREF_LOGIN_AS_CUSTOMER_USING_WAYFARER, false);
        customerUserName = readStringPref(R.string.PREF_CUSTOMER_USER_NAME);
        customerWayfarerCookie = readStringPref(R.string.PREF_CUSTOMER_WAYFARER_COOKIE);

        sppSplashScreenEnabled = readBooleanPref(R.string.PREF_SPP_SPLASH_SCREEN, true);

        // Logs through toString, which lists only some of the fields.
        Log.i("DeveloperPreferences", "readPrefs()" + this.toString());
    }

    /**
     * Returns an empty string when the key is absent.
     */
    private String readStringPref(int resourceIndex) {
        return prefs.getString(context.getString(resourceIndex), "");
    }

    /**
     * The resource default is looked up on every call, even when a stored value exists.
     */
    private String readStringPrefWithDefault(int resourceIndex, int defaultResourceIndex) {
        return prefs.getString(context.getString(resourceIndex),
                context.getString(defaultResourceIndex));
    }

    /**
     * SharedPreferences.getBoolean throws ClassCastException if the key holds a value of another
     * type.
     */
    private boolean readBooleanPref(int resourceIndex, boolean defaultValue) {
        return prefs.getBoolean(context.getString(resourceIndex), defaultValue);
    }

    /**
     * Builds a tri-state preference from a string value and registers it under its key name.
     * Matching against the true and false resource strings ignores case, so either text in any
     * case fixes the mode. A missing key is read as an empty string.
     */
    private BooleanDevPreference readTriStatePref(int resourceIndex) {
        String prefName = context.getString(resourceIndex);
        String prefString = prefs.getString(prefName, "");

        BooleanDevPreference.DevPreferenceMode mode = BooleanDevPreference.DevPreferenceMode.USE_ACTIVITY_CONFIG;

        if (prefString.equalsIgnoreCase(context.getString(R.string.DevPrefBooleanTrue))) {
            mode = BooleanDevPreference.DevPreferenceMode.DEV_PREF_TRUE;
        } else if (prefString.equalsIgnoreCase(context.getString(R.string.DevPrefBooleanFalse))) {
            mode = BooleanDevPreference.DevPreferenceMode.DEV_PREF_FALSE;
        }

        BooleanDevPreference preference = new BooleanDevPreference(mode, prefName);
        // The object kept in the map is the one returned to the caller's field, which is how
        // setOverride reaches the field.
        overrides.put(prefName, preference);

        return preference;
    }

    /**
     * True by default only on debug builds.
     */
    public boolean isLogging() {
        return logging;
    }

    public boolean isAllowVideoWithUsbDebug() {
        return allowVideoWithUsbDebug;
    }

    public boolean isAllowVideoWithHdmiOutput() {
        return allowVideoWithHdmiOutput;
    }

    public boolean isAllowVideoWithVpn() {
        return allowVideoWithVpn;
    }

    /**
     * Resource default when unset; ImageService builds its image URL from getMediaServicesRoot in
     * the same way.
     */
    public String getRootVideoServices() {
        return rootVideoServices;
    }

    public String getMediaServicesRoot() {
        return mediaServicesRoot;
    }

    public String getVodServicesBaseUrl() {
        return vodServicesBaseUrl;
    }

    public String getEventGatewayDevUrl() {
        return eventGatewayDevUrl;
    }

    public String getOauthConfig() {
        return oauthConfig;
    }

    public boolean isEhgDevEnabled() {
        return ehgDevEnabled;
    }

    public boolean isLocationPollingEnabled() {
        return locationPollingEnabled;
    }

    public boolean isAllowVideoWithProxy() {
        return this.allowVideoWithProxy;
    }

    public boolean isDisplayVideoInfo() {
        return this.displayVideoInfo;
    }

    public boolean isUseHardcodedStream() {
        return this.useHardcodedStream;
    }

    public String getHardcodedStreamUrl() {
        return this.hardcodedStreamUrl;
    }

    public boolean isDisableSslCertificateChecks() {
        return disableSslCertificateChecks;
    }

    public boolean isSkipLegacyCookies() {
        return skipLegacyCookies;
    }

    public boolean isUseIpvsVodApi() {
        return useIpvsVodApi;
    }

    public boolean isForceVodTrickModesEnabled() {
        return forceVodTrickModes;
    }

    public boolean isLiveTvChannelChangerEnabled() {
        return liveTvChannelChangerEnabled;
    }

    public int getLiveTvChannelChangerIntervalSec() {
        return liveTvChannelChangerIntervalSec;
    }

    public boolean isDaiVodBookmarkSetDisabled() {
        return daiVodBookmarkSetDisabled;
    }

    public String getDefaultFont() {
        return this.defaultFont;
    }

    /**
     * Resolved at call time from the stored mode and the live activity config flag. getSettings is
     * called on the config root with no null check, so the activity config must already be loaded.
     */
    public boolean isLiveDaiEnabled() {
        return liveDaiState.isEnabled(ActivityConfigHolder.CONFIG_HOLDER.get().
                getConfigRoot().getSettings().isDaiLiveEnabled());
    }

    /**
     * Same resolution as isLiveDaiEnabled, against the live DRM config flag.
     */
    public boolean isLiveDrmEnabled() {
        return liveDrmState.isEnabled(ActivityConfigHolder.CONFIG_HOLDER.get().
                getConfigRoot().getSettings().isDrmLiveEnabled());
    }

    /**
     * Same resolution, against the VOD DAI config flag.
     */
    public boolean isVodDaiEnabled() {
        return vodDaiState.isEnabled(ActivityConfigHolder.CONFIG_HOLDER.get().
                getConfigRoot().getSettings().isDaiVodEnabled());
    }

    /**
     * Same resolution, against the VOD DRM config flag.
     */
    public boolean isVodDrmEnabled() {
        return vodDrmState.isEnabled(ActivityConfigHolder.CONFIG_HOLDER.get().
                getConfigRoot().getSettings().isDrmVodEnabled());
    }

    public String getVideoAbrParams() {
        return videoAbrParams;
    }

    public String getVideoBufferParams() {
        return videoBufferParams;
    }

    public boolean isLiveTv2UseFadeAnimation() {
        return liveTv2UseFadeAnimation;
    }

    /**
     * Same resolution, against the headend time zone config flag.
     */
    public boolean isHeadendTimeZoneEnabled() {
        return headendTimeZone.isEnabled(ActivityConfigHolder.CONFIG_HOLDER.get().
                getConfigRoot().getSettings().isHeadEndTimeZoneEnabled());
    }

    public boolean isLoginAsCustomerUsingWayfarer() {
        return loginAsCustomerUsingWayfarer;
    }

    public String getCustomerUserName() {
        return customerUserName;
    }

    public String getCustomerWayfarerCookie() {
        return customerWayfarerCookie;
    }

    public boolean isSppSplashScreenEnabled() {
        return sppSplashScreenEnabled;
    }

    /**
     * Returns the activity config flag that the tri-state preference with this key name would
     * defer to. It matches the five tri-state key names case-insensitively, and any other name
     * logs an error and gives false. The list preference summary uses this to show the current
     * config value.
     */
    protected boolean resolveConfigFlag(String setting) {

        boolean theValue = false;

        if (setting.equalsIgnoreCase(context.getString(R.string.PREF_LIVE_DAI_STATE))) {
            theValue = ActivityConfigHolder.CONFIG_HOLDER.get().
                    getConfigRoot().getSettings().isDaiLiveEnabled();
        } else if (setting.equalsIgnoreCase(context.getString(R.string.PREF_LIVE_DRM_STATE))) {
            theValue = ActivityConfigHolder.CONFIG_HOLDER.get().
                    getConfigRoot().getSettings().isDrmLiveEnabled();
        } else if (setting.equalsIgnoreCase(context.getString(R.string.PREF_VOD_DAI_STATE))) {
            theValue = ActivityConfigHolder.CONFIG_HOLDER.get().
                    getConfigRoot().getSettings().isDaiVodEnabled();
        } else if (setting.equalsIgnoreCase(context.getString(R.string.PREF_VOD_DRM_STATE))) {
            theValue = ActivityConfigHolder.CONFIG_HOLDER.get().
                    getConfigRoot().getSettings().isDrmVodEnabled();
        } else if (setting.equalsIgnoreCase(context.getString(R.string.PREF_HEADEND_TIME_ZONE))) {
            theValue = ActivityConfigHolder.CONFIG_HOLDER.get().
                    getConfigRoot().getSettings().isHeadEndTimeZoneEnabled();
        } else {
            AppLog.error("DeveloperPreferences", "getPreferenceBooleanValue() - returning false due to unrecognized name: " + setting);
        }

        return theValue;
    }

    /**
     * Changes the mode of an already registered tri-state preference from the given list value
     * without writing storage, and the field pointing at the same object sees it at once. A key
     * that readTriStatePref never registered only logs an error.
     */
    protected void setOverride(String setting, String value) {

        BooleanDevPreference theValue = overrides.get(setting);

        if (theValue != null) {
            theValue.parseMode(value);
        } else {
            AppLog.error("DeveloperPreferences", "setPreferenceBooleanType() - update failed due to unrecognized name: " + setting);
        }
    }


    @Override
    public String toString() {
        return "DeveloperPreferences [logging=" + logging + ", allowVideoWithUsbDebug="
                + allowVideoWithUsbDebug
                + ", allowVideoWithHdmiOutput=" + allowVideoWithHdmiOutput
                + ", allowVideoWithVpn=" + allowVideoWithVpn + ", allowVideoWithProxy="
                + allowVideoWithProxy
                + ", rootVideoServices=" + rootVideoServices + ", mediaServicesRoot=" + mediaServicesRoot
                + ", vodServicesBaseUrl=" + vodServicesBaseUrl + ", eventGatewayDevUrl=" + eventGatewayDevUrl
                + ", oauthConfig=" + oauthConfig
                + ", ehgDevEnabled=" + ehgDevEnabled + ", locationPollingEnabled=" + locationPollingEnabled
                + ", disableSslCertificateChecks="
                + disableSslCertificateChecks + ", displayDebugVideoStreamInfo=" + displayVideoInfo
                + ", displayDebugVideoStreamInfo=" + displayVideoInfo + ", noPlayVideo="
                + noPlayVideo + ", useIPVSStreamVODV1API=" + useIpvsVodApi
                + ", forceLiveTv2Enabled=" + forceLiveTv2Enabled
                + ", forceVodTrickModesEnabled=" + forceVodTrickModes
                + ", liveTvChannelChangerEnabled=" + liveTvChannelChangerEnabled
                + ", liveTvChannelChangerIntervalSec=" + liveTvChannelChangerIntervalSec
                + ", daiVodBookmarkSetDisabled=" + daiVodBookmarkSetDisabled
                + ", defaultFont='" + defaultFont + '\''
                + ", skipLegacyCookies=" + skipLegacyCookies
                + ", sppSplashScreenEnabled=" + sppSplashScreenEnabled
                + "]";
    }
}
