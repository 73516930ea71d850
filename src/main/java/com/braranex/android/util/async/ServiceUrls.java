/*
 * Builds and caches the service endpoint URLs the app calls, mostly by joining a root address from
 * developer preferences with relative paths from the downloaded configuration settings. The static
 * baseUrl is set only by getConfigUrl, so that call has to happen before the singleton is first
 * built or before buildAuthUrl runs. The private constructor reads the settings from the activity
 * config holder and, when they exist, fills every URL field once. The getters then return those
 * fixed strings until clearInstance lets the next getInstance rebuild them from the current
 * configuration.
 */
package com.braranex.android.util.async;

import android.net.Uri;

import com.braranex.android.AppVersion;
import com.braranex.android.service.config.ActivityConfigHolder;
import com.braranex.android.service.config.BhtvConfigSettings;
import com.braranex.android.service.config.ConfigRoot;
import com.braranex.android.service.devprefs.DeveloperPreferenceStore;
import com.braranex.android.util.Base64Decoder;
import com.braranex.android.util.UrlUtils;

public class ServiceUrls {

	/**
	 * Created on the first getInstance call and dropped by clearInstance; every URL it holds is
	 * fixed at creation time.
	 */
	private static ServiceUrls instance;
	/**
	 * Static, so clearInstance does not reset it; it is replaced only when the config root is
	 * non-null, otherwise the previously loaded settings stay in use.
	 */
	private static BhtvConfigSettings settings = null;
	/**
	 * Assigned only in loadBaseUrl; until then Java string concatenation turns every URL built
	 * from it into one starting with the text "null".
	 */
	private static String baseUrl;

	private String checkFeatureCapabilitiesUrl;
	private String stbsUrl;
	private String oohCheckUrl;
	private String epgGuideChannelsUrl;
	private String guideUrl;
	private String episodeDetailUrl;
	private String stbTuneUrl;
	private String availableLiveChannelsUrl;
	private String liveGenresUrl;
	private String epgOnNowAndNextUrl;
	private String aegiesDetectionUrl;
	private String feedbackUrl;
	private String stbUpdateNameUrl;
	private String eulaUrl;
	private String vodEntitlementsUrl;
	private String vodStreamsUrl;
    private String bookmarkUrl;
    private String dvrScheduleListUrl;
    private String dvrRootUrl;
	private String eventGatewayUrl;
	private String drmSessionUrl;
    private String flickToStreamUrl;

	public static ServiceUrls getInstance() {
		if (instance == null) {
			instance = new ServiceUrls();
		}
		return instance;
	}

	/**
	 * Only drops the cached instance, so the next getInstance reloads every URL, while the static
	 * settings and baseUrl keep their values.
	 */
	public static void clearInstance() {
		if (instance != null) {
			instance = null;
		}
	}

	private ServiceUrls() {
		loadAll();
	}

	/**
	 * When no settings have ever been loaded, every URL field stays null, and each getter then
	 * returns null.
	 */
	private void loadAll() {
		loadSettings();
		if (settings != null) {
			loadCheckFeatureCapabilitiesUrl();
			loadStbsUrl();
			loadOohCheckUrl();
			loadEpgGuideChannelsUrl();
			loadGuideUrl();
			loadEpisodeDetailUrl();
			loadStbTuneUrl();
			loadAvailableLiveChannelsUrl();
			loadLiveGenresUrl();
			loadEpgOnNowAndNextUrl();
			loadAegiesDetectionUrl();
			loadFeedbackUrl();
			loadStbUpdateNameUrl();
			loadEulaUrl();
			loadVodEntitlementsUrl();
			loadVodStreamsUrl();
            loadBookmarkUrl();
            loadDvrScheduleListUrl();
            loadDvrRootUrl();
			loadEventGatewayUrl();
			loadDrmSessionUrl();
            loadFlickToStreamUrl();
		}
	}

	private void loadSettings() {
		// A null config root leaves the static settings untouched rather than clearing them.
		ConfigRoot configRoot = ActivityConfigHolder.CONFIG_HOLDER.getInstance().getConfigRoot();
		if (configRoot != null) {
			settings = configRoot.getSettings();
		}
	}
	
	/**
	 * For a root R, this returns R followed by /ipvs/api/public/configuration/bhn-tv-android/ and
	 * the app version, and it refreshes baseUrl as a side effect.
	 */
	public static String getConfigUrl() {
		loadBaseUrl();
		return baseUrl + "/ipvs/api/public/configuration/bhn-tv-android/" + AppVersion.getVersion();
	}

	private static void loadBaseUrl() {
		baseUrl = DeveloperPreferenceStore.getInstance().getRootVideoServices();
	}

	/**
	 * Static but reads the static settings, so it throws a NullPointerException if no settings
	 * were ever loaded; it returns null when the configuration has no auth URL.
	 */
	public static String buildAuthUrl() {
		final String authUrl = settings.getAuth_url();
		final String url =  baseUrl + "/video-services/api/v3/login";
		// Encode the Video Services URL (on one line; every query value is URL-encoded)
		final String encodedUrl = Base64Decoder.encode(url.getBytes(), android.util.Base64.NO_WRAP);
		
		final String requestUrl = 
				(authUrl != null) 
				? (authUrl + "?agent=mys&originalResourceUri=" + Uri.encode(encodedUrl))
				: null;
		return requestUrl;
	}

	/**
	 * The credentials are posted as a form to the sign-in URL, so they stay out of its query string.
	 */
	public static byte[] buildAuthPostData(String userid, String password) {
		// Each value is percent-encoded, so an '&' or '=' in a password becomes %26 or %3D and
		// cannot split the form into extra fields. getBytes uses the platform default charset.
		return ("j_username=" + Uri.encode(userid) + "&j_password=" + Uri.encode(password)).getBytes();
	}

	private void loadCheckFeatureCapabilitiesUrl() {
		// Like most loaders, this appends the configured path to baseUrl without any check, so a
		// missing path ends the URL in the text "null".
		final String uri = settings.getCheckFeatureCapabilitiesV2Uri();
		checkFeatureCapabilitiesUrl = baseUrl + uri;
	}

	public String getCheckFeatureCapabilitiesUrl() {
		return checkFeatureCapabilitiesUrl;
	}

	private void loadStbsUrl() {
		final String uri = settings.getStbs();
		stbsUrl = baseUrl + uri;
	}

	public String getStbsUrl() {
		return stbsUrl;
	}

	private void loadOohCheckUrl() {
		final String uri = settings.getOohCheckUri();
		oohCheckUrl = baseUrl + uri;
	}

	public String getOohCheckUrl() {
		return oohCheckUrl;
	}
	
	private void loadEpgGuideChannelsUrl() {
		final String uri = settings.getEpgGuideChannelsUri();
		epgGuideChannelsUrl = baseUrl + uri;
	}
	
	public String getEpgGuideChannelsUrl() {
		return epgGuideChannelsUrl;
	}

	private void loadGuideUrl() {
		final String uri = settings.getGuide();
		guideUrl = baseUrl + uri;
	}
	
	public String getGuideUrl() {
		return guideUrl;
	}
	
	private void loadEpisodeDetailUrl() {
		final String uri = settings.getEpisodeDetailUri();
		episodeDetailUrl = baseUrl + uri;
	}
	
	public String getEpisodeDetailUrl() {
		return episodeDetailUrl;
	}
	
	private void loadStbTuneUrl() {
		final String uri = settings.getStbTuneUri();
		stbTuneUrl = baseUrl + uri;
	}
	
	public String getStbTuneUrl() {
		return stbTuneUrl;
	}
	
	private void loadAvailableLiveChannelsUrl() {
		final String uri = settings.getAvailableLiveChannelsUri();
		// This URL and the on-now-and-next URL are the only ones passed through UrlUtils.normalize
		// after joining.
		availableLiveChannelsUrl = UrlUtils.normalize(baseUrl + uri);
	}
	
	public String getAvailableLiveChannelsUrl() {
		return availableLiveChannelsUrl;
	}
	
	private void loadLiveGenresUrl() {
		final String uri = settings.getLiveGenresUri();
		liveGenresUrl = baseUrl + uri;
	}
	
	public String getLiveGenresUrl() {
		return liveGenresUrl;
	}
	
	private void loadEpgOnNowAndNextUrl() {
		final String uri = settings.getEpgOnNowAndNextUri();
		epgOnNowAndNextUrl = UrlUtils.normalize(baseUrl + uri);
	}
	
	public String getEpgOnNowAndNextUrl() {
		return epgOnNowAndNextUrl;
	}
	
	private void loadAegiesDetectionUrl() {
		final String uri = settings.getAegiesDetectionUri();
		aegiesDetectionUrl = baseUrl + uri;
	}
	
	public String getAegiesDetectionUrl() {
		return aegiesDetectionUrl;
	}
	
	private void loadFeedbackUrl() {
		// Taken as it stands from the settings with no baseUrl prefix, so the configuration must
		// hold a complete URL.
		feedbackUrl = settings.getFeedbackUrl();
	}
	
	public String getFeedbackUrl() {
		return feedbackUrl;
	}
	
	private void loadStbUpdateNameUrl() {
		final String uri = settings.getStbUpdateNameUri();
		stbUpdateNameUrl = baseUrl + uri;
	}
	public String getStbUpdateNameUrl() {
		return stbUpdateNameUrl;
	}
	
	private void loadEulaUrl() {
		final String uri = settings.getEulaUri();
		eulaUrl = baseUrl + uri;
	}
	
	public String getEulaUrl() {
		return eulaUrl;
	}
	
	private void loadVodEntitlementsUrl() {
		final String uri = settings.getVodEntitlementsUri();
		vodEntitlementsUrl = baseUrl + uri;
	}
	
	public String getVodEntitlementsUrl() {
		return vodEntitlementsUrl;
	}
	
	private void loadVodStreamsUrl() {
		// Fixed path that is not read from the settings; the literal %@ segment is stored
		// unchanged and is not filled in here.
		vodStreamsUrl = baseUrl + "/api/v3/secured/channels/vod/%@/streams/baks/hls";
	}
	
	public String getVodStreamsUrl() {
		return vodStreamsUrl;
	}

    private void loadBookmarkUrl() {
		final String uri = settings.getBookmarkUri();
		bookmarkUrl = baseUrl + uri;
    }

    public String getBookmarkUrl() {
        return bookmarkUrl;
    }

    private void loadDvrScheduleListUrl() {
		final String uri = settings.getDvrScheduleListUri();
		dvrScheduleListUrl = baseUrl + uri;
    }

    public String getDvrScheduleListUrl() {
        return dvrScheduleListUrl;
    }

    private void loadDvrRootUrl() {
		final String uri = settings.getDvrRootUri();
		dvrRootUrl = baseUrl + uri;
    }

    public String getDvrRootUrl() {
        return dvrRootUrl;
    }

	private void loadEventGatewayUrl() {
		// Developer setting overrides the configured event gateway
		if (DeveloperPreferenceStore.getInstance().isEhgDevEnabled()) {
			this.eventGatewayUrl = DeveloperPreferenceStore.getInstance().getEventGatewayDevUrl();
		} else {
			this.eventGatewayUrl = settings.getEventGateway_url();
		}
	}

	public String getEventGatewayUrl() {
		return eventGatewayUrl;
	}

	/**
	 * Joined to baseUrl like the relative paths, even though the settings getter is named as a
	 * URL.
	 */
	private void loadDrmSessionUrl() {
		final String uri = settings.getDrmSessionUrl();
		drmSessionUrl = baseUrl + uri;
		
	}
	
	public String getDrmSessionUrl() {
		return drmSessionUrl;
	}

    private void loadFlickToStreamUrl() {
        // Built the same way as the other relative endpoints and last in loadAll's order, which
        // has no dependencies between the loaders.
        final String uri = settings.getFlickToStreamUrl();
        flickToStreamUrl = baseUrl + uri;
    }

    public String getFlickToStreamUrl() {
        return flickToStreamUrl;
    }
}
