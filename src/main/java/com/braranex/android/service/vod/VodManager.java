/*
 * Central client for the VOD catalog and playback services, used through the shared
 * instance.get(). Catalog methods join servicesBaseUrl with a path and fetch JSON through
 * HttpRequest.fetchJson. Entry points, the categories root, category lists, minor lists, assets
 * and series are kept until they report expiry. URLs for the categories root, assets and series
 * come from the entry points document, with {division} and {lineup} filled in by resolveUrl. The
 * stream methods build the playlist request, and streamType, lastFailedStreamType and lastEvent
 * let playbackHasFailed steer the next getStreamUrlIpvs call away from the type that failed. A
 * small numbered window of media lists is also kept so callers can look them up by sequence.
 */
package com.braranex.android.service.vod;

import com.braranex.android.service.ServiceManager;
import com.braranex.android.service.ServiceSingleton;
import com.braranex.android.service.aegis.AegisRefreshThread;
import com.braranex.android.service.analytics.AnalyticsEnums.ServiceRequest;
import com.braranex.android.service.InstallationIdProvider;
import com.braranex.android.service.devprefs.DeveloperPreferenceStore;
import com.braranex.android.service.drm.DrmSession;
import com.braranex.android.service.drm.DrmSessionManager;
import com.braranex.android.service.entitlements.EntitlementNetworkListsRepository;
import com.braranex.android.service.http.HttpRequest;
import com.braranex.android.service.networkstatus.NetworkStatus;
import com.braranex.android.service.networkstatus.NetworkStatusService;
import com.braranex.android.service.search.SearchManager;
import com.braranex.android.service.stb.StbManager;
import com.braranex.android.service.stb.StbRoot;
import com.braranex.android.util.AppLog;
import com.braranex.android.util.StreamTypeResolver;
import com.braranex.android.util.UrlUtils;
import com.braranex.android.util.async.ServiceUrls;

import rdvr.client.exception.RdvrConnectionException;
import rdvr.client.exception.RdvrServiceException;
import rdvr.client.exception.RdvrTimeoutException;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import static com.braranex.android.service.ServiceSingleton.logoutPreloginEvents;
import static com.braranex.android.util.StreamTypeResolver.StreamType.DRM_DAI;
import static com.braranex.android.util.StreamTypeResolver.StreamType.DRM_NON_DAI;
import static com.braranex.android.util.StreamTypeResolver.StreamType.UNDEFINED;

public class VodManager {
	private static final String TAG = VodManager.class.getSimpleName();
	/**
	 * The loader classes reach this manager through instance.get().
	 */
	public static final ServiceSingleton<VodManager> instance = new ServiceSingleton<VodManager>(VodManager.class, logoutPreloginEvents);

	private String accountId;
	/**
	 * The three base URLs are read once, when the manager is built, and are never reassigned
	 * afterwards.
	 */
	private String streamUrlTemplate = ServiceUrls.getInstance().getVodStreamsUrl();
	private String servicesBaseUrl = DeveloperPreferenceStore.getInstance().getVodServicesBaseUrl();
	private String streamBaseUrl = DeveloperPreferenceStore.getInstance().getRootVideoServices();
	/**
	 * Path templates carry {division} and {lineup} placeholders, which resolveUrl fills before the
	 * path is appended to servicesBaseUrl.
	 */
	private final String entryPointPath = "/nationalnavigation/V1/symphoni/entrypoint?division={division}&lineup={lineup}&profile=twctv";

	private final String vodPortalPath = "/nationalnavigation/V1/symphoni/vodportal/frontdoor?division={division}&lineup={lineup}&profile=twctv";
	private final String autocompletePath = "/nationalnavigation/V1/symphoni/search/autocomplete?division={division}&lineup={lineup}&profile=twctv";
	private final String eventPath = "/nationalnavigation/V1/symphoni/event/theplatformmediaid/{providerassetid}?division={division}&lineup={lineup}&profile=twctv";
	private final String seriesPath = "/nationalnavigation/V1/symphoni/series/tmsproviderprogramid/{tmsproviderprogramid}?division={division}&lineup={lineup}&profile=twctv";

	/**
	 * Single cached documents, refetched when null or expired. entryPoints supplies the component
	 * URLs used to build the categories root, asset and series URLs.
	 */
	private VodAllEntryPoints entryPoints;
	private VodCategoriesRoot categoriesRoot;
	/**
	 * These two caches are synchronized maps, since different urls hold different interned locks
	 * and reach them at once.
	 */
	private Map<String, VodCategoryList> categoryListCache = Collections.synchronizedMap(new HashMap<String, VodCategoryList>());
	private Map<String, VodMinorCategoryList> minorCategoryCache = Collections.synchronizedMap(new HashMap<String, VodMinorCategoryList>());

	/**
	 * Keyed by the service path without the base URL. Only an asset with at least one event, or a
	 * series with at least one season, is stored.
	 */
	private Map<String, VodAsset> assetCache = Collections.synchronizedMap(new HashMap<String, VodAsset>());
	private Map<String, VodSeries> seriesCache = Collections.synchronizedMap(new HashMap<String, VodSeries>());

	/**
	 * Once obtained, the session is kept across calls, so later DRM streams reuse it instead of
	 * asking DrmSessionManager again.
	 */
	private DrmSession drmSession;
	/**
	 * streamType is the type chosen by the latest getStreamUrlIpvs call. playbackHasFailed copies
	 * it into lastFailedStreamType so the resolver skips that type on the next try for the same
	 * event.
	 */
	private StreamTypeResolver.StreamType streamType = UNDEFINED;
	private StreamTypeResolver.StreamType lastFailedStreamType = UNDEFINED;

	private VodRecentlyWatchedManager playbackTracker;
	private VodStreamingUrl streamingUrl;
	/**
	 * Set only by playbackHasFailed, and compared by reference in getStreamUrlIpvs to decide
	 * whether the failure record still applies.
	 */
	private VodEvent lastEvent;

	/**
	 * Last sequence number handed out by addMediaList; the first list added gets 1.
	 */
	private int mediaListCounter = 0;

	private ArrayList<MediaListEntry> recentMediaLists = new ArrayList<MediaListEntry>();

	// Construction
	public VodManager() {
		// Field initializers run before the constructor body, so servicesBaseUrl is already set
		// when the tracker is built.
		playbackTracker = new VodRecentlyWatchedManager(servicesBaseUrl);
	}

	// Accessors
	public void setAccountId(String id) {
		accountId = id;
	}

	public String getAccountId() {
		return accountId;
	}

	public VodAllEntryPoints getEntryPoints()
			throws RdvrServiceException, RdvrConnectionException, RdvrTimeoutException, IOException,
			IllegalAccessException, InstantiationException {

		// Fetches only when no document is held or the held one reports expiry, and the entry
		// point path is filled by resolveUrl first.
		if (entryPoints == null || entryPoints.isExpired()) {
			entryPoints = HttpRequest.fetchJson(
					servicesBaseUrl + resolveUrl(entryPointPath),
					VodAllEntryPoints.class);
		}
		return entryPoints;
	}

	public String getEntryPointUrl(String forComponent, String replaceKeyId)
			throws RdvrServiceException, RdvrConnectionException, RdvrTimeoutException, IOException,
			IllegalAccessException, InstantiationException {
		// After a refresh the field is checked again, since the fetch can leave it null. Both a
		// missing document and a missing component URL end in IllegalStateException, never in a
		// null return.
		if (entryPoints == null || entryPoints.isExpired()) {
			getEntryPoints();
			if(entryPoints == null){
				throw new IllegalStateException("Unable to retrieve VOD entry point URLs");
			}
		}

		String url = entryPoints.getEntryPointURL(forComponent, replaceKeyId);
		if (url == null) {
			throw new IllegalStateException("Unable to find URL, type: " + forComponent + ", replace type: " + replaceKeyId);
		}

		return url;
	}

	/**
	 * Synchronized on the manager, so concurrent callers share one fetch of the root.
	 */
	public synchronized VodCategoriesRoot getCategoriesRoot()
			throws RdvrServiceException, RdvrConnectionException, RdvrTimeoutException, IOException,
			IllegalAccessException, InstantiationException {

		if (categoriesRoot == null || categoriesRoot.isExpired()) {
			categoriesRoot = HttpRequest.fetchJson(
					UrlUtils.normalize(servicesBaseUrl + getCategoriesRootUrl()),
					VodCategoriesRoot.class);
			// An empty root is cleared and reported as an error instead of being kept, so the next
			// call fetches again.
			if(categoriesRoot.getElementList() == null || categoriesRoot.getElementList().size() == 0){
				categoriesRoot = null;
				throw new IllegalStateException("VOD categories root is empty");
			}
		}

		return categoriesRoot;
	}



	public VodCategoryList getCategoryList(String url)
			throws RdvrServiceException, RdvrConnectionException, RdvrTimeoutException, IOException,
			IllegalAccessException, InstantiationException {
		// The lists filter what is parsed, so they are loaded before the fetch.
		EntitlementNetworkListsRepository.provider.get().fetchLists();

		// Interned strings give one lock object per URL text. Callers for the same URL wait for
		// one fetch and reuse its cached list, while other URLs proceed in parallel. Only spaces
		// are escaped: "/vod/kids tv" becomes "/vod/kids%20tv".
		synchronized (url.intern()) {
			VodCategoryList categoryList = categoryListCache.get(url);
			if (categoryList == null || categoryList.isExpired()) {
				categoryList = HttpRequest.fetchJson(
						servicesBaseUrl + url.replace(" ", "%20"),
						VodCategoryList.class);
				// A list with no results is returned but not cached, so an empty response is
				// retried on the next call.
				if (categoryList != null && categoryList.getResults() != null && categoryList.getResults().size() > 0){
					categoryListCache.put(url, categoryList);
				}
			}

			// The recently watched row is added on every return, whether the list came from the
			// cache or a fresh fetch, except for lists of type network_list (case ignored). The
			// list is rebuilt through the VodCategoryList constructor and the row goes in at index
			// 0.
			VodMediaList recentlyWatched = getPlaybackTracker().getRecentlyWatchedMediaList();
			if (recentlyWatched != null && categoryList != null && !categoryList.getType().equalsIgnoreCase("network_list")) {
				categoryList = new VodCategoryList(categoryList);
				categoryList.getResults().add(0, recentlyWatched);
			}

			return categoryList;
		}
	}

	public VodMinorCategoryList getMinorCategoryList(String url)
			throws RdvrServiceException, RdvrConnectionException, RdvrTimeoutException, IOException,
			IllegalAccessException, InstantiationException {
		// The lists filter what is parsed, so they are loaded before the fetch.
		EntitlementNetworkListsRepository.provider.get().fetchLists();

		// Same per-URL locking and empty-result rule as getCategoryList, but no recently watched
		// row is added.
		synchronized (url.intern()) {
			VodMinorCategoryList categoryList = minorCategoryCache.get(url);
			if (categoryList == null || categoryList.isExpired()) {
				categoryList = HttpRequest.fetchJson(
						servicesBaseUrl + url.replace(" ", "%20"),
						VodMinorCategoryList.class);
				if (categoryList != null && categoryList.getResults() != null && categoryList.getResults().size() > 0){
					minorCategoryCache.put(url, categoryList);
				}
			}

			return categoryList;
		}
	}



	/**
	 * Fetched on every call; nothing is cached.
	 */
	public VodNetworkMediaList getNetworkMediaList(String url)
			throws RdvrServiceException, RdvrConnectionException, RdvrTimeoutException, IOException,
			IllegalAccessException, InstantiationException {
		// The lists filter what is parsed, so they are loaded before the fetch.
		EntitlementNetworkListsRepository.provider.get().fetchLists();
		VodNetworkMediaList networkMediaList = HttpRequest.fetchJson(servicesBaseUrl + url.replace(" ", "%20"), VodNetworkMediaList.class);
		return networkMediaList;
	}


	public VodNetworkTierMediaList getNetworkTierMediaList(String url)
			throws RdvrServiceException, RdvrConnectionException, RdvrTimeoutException, IOException,
			IllegalAccessException, InstantiationException {
		// Unlike getNetworkMediaList, this loads no entitlement lists before the fetch, and
		// nothing is cached.
		VodNetworkTierMediaList networkMediaList = HttpRequest.fetchJson(servicesBaseUrl + url.replace(" ", "%20"), VodNetworkTierMediaList.class);
		return networkMediaList;
	}


	/**
	 * Uncached form of getCategoryList that adds no recently watched row; VodCategoryListLoader
	 * uses it.
	 */
	public VodCategoryList getCategoryListByUrl(String url)
			throws RdvrServiceException, RdvrConnectionException, RdvrTimeoutException, IOException,
			IllegalAccessException, InstantiationException {
		// The lists filter what is parsed, so they are loaded before the fetch.
		EntitlementNetworkListsRepository.provider.get().fetchLists();

		VodCategoryList categoryList = HttpRequest.fetchJson(
				servicesBaseUrl + url.replace(" ", "%20"),
				VodCategoryList.class);
		return categoryList;
	}

	public VodStreamingUrl getStreamUrlNonIpvs(String type, String streamUri, String recordingId)
			throws RdvrServiceException, RdvrConnectionException, RdvrTimeoutException, IOException,
			IllegalAccessException, InstantiationException {

		// This local shadows the streamingUrl field, so the non-IPVS path leaves the field and the
		// failure-tracking state untouched.
		VodStreamingUrl streamingUrl;

		try {
			// Out of home, the cookie is fetched first so the request that follows carries a
			// current one.
			if (ServiceManager.isOutOfHome2()) {
				AegisRefreshThread.INSTANCE.get().getCookie();
			}

			String did = "";
			if (recordingId != null) {
				did = "&deviceId=" + recordingId;
			}

			// The stream URI replaces %@ in the template, then cellular and the optional deviceId
			// are added. Example: template "/streams/%@", URI "abc", on cellular with recording
			// "r1" gives "/streams/abc?cellular=true&deviceId=r1".
			String url = streamUrlTemplate.replace("%@", streamUri) + "?cellular=" +
					(NetworkStatusService.instance.get().getStatus() == NetworkStatus.OUT_OF_HOME_CELL) + did;

			// ---- STEP 2 --- make request for playlist URL
			AppLog.info(TAG, "getVodStreamUrlNonIpvs() - drm-hls - using parent URL: " + url);
			streamingUrl = HttpRequest.getJsonWithCookie(url, VodStreamingUrl.class, ServiceRequest.VodStreamingUrl);
			AppLog.info(TAG, "getVodStreamUrlNonIpvs() - drm-hls - retrieved playlist URL: " + streamingUrl.getUrl());

			// set the interval on the cookie refresh thread based on the interval returned from the streamingUrl service
			AegisRefreshThread.INSTANCE.get().setRefreshIntervalSec(streamingUrl.getTokenRefreshIntervalSec());
		} catch (Exception e) {
			AppLog.logException(TAG, "getVodStreamUrl()", e);
			// A message containing 420 or 429 becomes a too-many-sessions result instead of an
			// exception.
			if (e.getMessage() != null && (e.getMessage().contains("420") || e.getMessage().contains("429"))) {
				streamingUrl = VodStreamingUrl.newInstanceWithTooManySessions();
			} else {
				// Rethrowing e still fits the narrow throws clause, because Java treats a
				// rethrown, effectively final catch parameter as only the checked types the try
				// block can throw.
				throw e;
			}
		}

		return streamingUrl;
	}

	/**
	 * Returns one of three things: the service's VodStreamingUrl for a stream type that avoids the
	 * one recorded as failed for this event, a too-many-sessions result when the error message
	 * holds 420 or 429, or null when no stream type is left.
	 */
	public VodStreamingUrl getStreamUrlIpvs(VodEvent vodEvent)
			throws RdvrServiceException, RdvrConnectionException, RdvrTimeoutException, IOException,
			IllegalAccessException, InstantiationException {

		AppLog.info(TAG, "getVodStreamUrlIpvs() - drm-hls - called");
		try {
			// STEP 1 - proactively refresh the aegis cookie if needed
			if (ServiceManager.isOutOfHome2()) {
				AegisRefreshThread.INSTANCE.get().getCookie();
			}

			String did = "";
			String deviceId = InstallationIdProvider.holder.get().getInstallationId();
			if (deviceId != null) {
				did = "&did=" + deviceId;
			}

			// lastEvent changes only in playbackHasFailed, so the failure record survives only
			// while the same event object is retried. Example: event A fails as DRM_DAI, so
			// playbackHasFailed records A and DRM_DAI, and the next call with A keeps DRM_DAI
			// excluded. A call with event B resets the record to UNDEFINED.
			if (vodEvent != lastEvent) {
				AppLog.info(TAG, "getVodStreamUrlIpvs() - drm-hls - different event, reset last failure type");
				lastFailedStreamType = UNDEFINED;
				streamingUrl = null; // throw out any stream
			}
			// STEP 1 - resolve the appropriate stream URI/format, skipping the type that failed last
			streamType = StreamTypeResolver.resolveStreamType(vodEvent, lastFailedStreamType);
			if (streamType == UNDEFINED) {
				AppLog.error(TAG, "getVodStreamUrlIpvs() - DRM-HLS - no stream URL available");
				return null;
			}

			// A session is requested only for DRM types and only when none is held. A null session
			// is logged, and the request goes on without a session id.
			if ((streamType == DRM_DAI || streamType == DRM_NON_DAI) && drmSession == null) {
				drmSession = DrmSessionManager.INSTANCE.get().getSession(false); // grab the session
				if (drmSession == null) {
					AppLog.error(TAG, "getVodStreamUrlIpvs() - DRM-HLS - DRM session is null");
				}
			}

			// The URI is built up in a fixed order: HLS encoding, then the session id when a
			// session is held, then the csid, and last the stream type.
			String originalUri = vodEvent.getPlaylistStream().getUri();
			String updatedUri = VodStream.appendEncodingHlsToUri(originalUri);
			// The session id is sent whenever a DRM session is held.
			if (drmSession != null) {
				updatedUri = VodStream.appendSessionIdToUri(updatedUri, drmSession.getSessionId());
			}
			updatedUri = VodStream.appendCsidToUri(updatedUri, "twctv_android_vod");

			AppLog.info(TAG, "getVodStreamUrlIpvs() - DRM-HLS - using stream type: " + streamType);
			updatedUri = StreamTypeResolver.applyStreamType(updatedUri, streamType);

			AppLog.info(TAG, "getVodStreamUrlIpvs() - drm-hls - using VodStream uri: " + updatedUri);
			// Joined with & rather than the ? used in getStreamUrlNonIpvs; did carries the
			// installation id when one exists.
			String url = streamBaseUrl + "" + updatedUri.replace(" ", "%20") + "&cellular=" +
					(NetworkStatusService.instance.get().getStatus() == NetworkStatus.OUT_OF_HOME_CELL) + did;

			// ---- STEP 2 --- make request for playlist URL
			AppLog.info(TAG, "getVodStreamUrlIpvs() - drm-hls - using parent URL: " + url);
			// Stored in the field, which a call for a different event clears.
			streamingUrl = HttpRequest.getJsonWithCookie(url, VodStreamingUrl.class, ServiceRequest.VodStreamingUrl);
			AppLog.info(TAG, "getVodStreamUrlIpvs() - drm-hls - retrieved playlist URL: " + streamingUrl.getUrl());

			// set the interval on the cookie refresh thread based on the interval returned from the streamingUrl service
			AegisRefreshThread.INSTANCE.get().setRefreshIntervalSec(streamingUrl.getTokenRefreshIntervalSec());
		} catch (Exception e) {
			AppLog.logException(TAG, "getVodStreamUrlIpvs()", e);
			// Same 420/429 rule as getStreamUrlNonIpvs, except that here the too-many-sessions
			// result is also stored in the field.
			if (e.getMessage() != null && (e.getMessage().contains("420") || e.getMessage().contains("429"))) {
				streamingUrl = VodStreamingUrl.newInstanceWithTooManySessions();
			} else {
				throw e;
			}
		}

		return streamingUrl;
	}

	public void playbackHasFailed(VodEvent vodEvent) {
		// Both branches record the type chosen by the latest getStreamUrlIpvs call. A new event
		// also becomes lastEvent, so the next request for it keeps the exclusion.
		if (lastEvent == vodEvent) {
			lastFailedStreamType = streamType;
		} else {
			lastEvent = vodEvent;
			lastFailedStreamType = streamType;
		}

		AppLog.debug(TAG, "playbackHasFailed() - drm-hls - lastStreamTypeToFail: " + lastFailedStreamType);
	}


	public boolean isStreamTypeAvailable(VodEvent vodEvent) {
		// Uses lastFailedStreamType as it stands, without the event check that getStreamUrlIpvs
		// applies.
		return StreamTypeResolver.isAvailable(vodEvent, lastFailedStreamType);
	}

	public VodAsset getAsset(String path)
			throws RdvrServiceException, RdvrConnectionException, RdvrTimeoutException, IOException,
			IllegalAccessException, InstantiationException {

		// No per-path lock here, unlike the category caches. An asset with no events is returned
		// uncached, so the next call fetches again.
		VodAsset asset = assetCache.get(path);
		if (asset == null || asset.isExpired()) {

			asset = HttpRequest.fetchJson(
					servicesBaseUrl + path,
					VodAsset.class);

			if(asset!=null&&asset.getEvents()!=null&&asset.getEvents().size()>0){
				assetCache.put(path, asset);
			}
		}

		return asset;
	}

	public VodAsset getAsset(long assetId)
			throws RdvrServiceException, RdvrConnectionException, RdvrTimeoutException, IOException,
			IllegalAccessException, InstantiationException {

		// The id is put into the entry point event URL, so this call may fetch the entry points
		// first.
		String assetUrl = getAssetUrl(assetId);
		return getAsset(assetUrl);
	}

	public VodNetworkCategoryList getNetworkCategoryList(String url)
			throws RdvrServiceException, RdvrConnectionException, RdvrTimeoutException, IOException,
			IllegalAccessException, InstantiationException {

		// Fetched on every call, with no entitlement lists loaded and no cache.
		VodNetworkCategoryList categoryList = HttpRequest.fetchJson(
				servicesBaseUrl + url.replace(" ", "%20"),
				VodNetworkCategoryList.class);
		return categoryList;
	}


	public VodMinorCategoryList searchNmd(String searchString)
			throws RdvrServiceException, RdvrConnectionException, RdvrTimeoutException, IOException,
			IllegalAccessException, InstantiationException {
		// The lists filter what is parsed, so they are loaded before the fetch.
		EntitlementNetworkListsRepository.provider.get().fetchLists();

		// The term goes into search history before the request, so it is recorded even when the
		// fetch fails.
		SearchManager.manager.get().addToSearchHistory(searchString);

		String url = getSearchUrl();
		// Asks for a fixed first page of up to 100 title matches. The term is form-encoded as
		// UTF-8: "tom & jerry" becomes "tom+%26+jerry".
		String queryParams = "limit=100&searchType=twctv&searchField=title&model=CST.0&offset=0&searchString=" + URLEncoder.encode(searchString, "UTF-8");
		String fullUrl = UrlUtils.appendQuery(url, queryParams);

		VodMinorCategoryList nmdSearch = HttpRequest.fetchJson(
				fullUrl,
				VodMinorCategoryList.class);

		return nmdSearch;
	}

	private String getSearchUrl() {
		// Built from the autocomplete path template rather than from the entry points document.
		return servicesBaseUrl + getSearchPath();

	}
	private String getSearchPath() {
		return resolveUrl(autocompletePath);
	}

	public VodSeries getSeries(long seriesId)
			throws RdvrServiceException, RdvrConnectionException, RdvrTimeoutException, IOException,
			IllegalAccessException, InstantiationException {

		String seriesUrl = getSeriesUrl(seriesId);
		return getSeries(seriesUrl);
	}

	public VodSeries getSeries(String path)
			throws RdvrServiceException, RdvrConnectionException, RdvrTimeoutException, IOException,
			IllegalAccessException, InstantiationException {

		VodSeries series = seriesCache.get(path);
		if (series == null || series.isExpired()) {
			// An empty series throws and is not cached, so a retry fetches again; a series with
			// seasons is cached by path.
			series = HttpRequest.fetchJson(servicesBaseUrl + path, VodSeries.class);

			//throw exception instead of caching
			if(series.getSeasons() == null || series.getSeasons().size() == 0){
				throw new IllegalStateException("VodSeries is empty for seriesUri="+path);
			}

			seriesCache.put(path, series);
		}

		return series;
	}

	// Playback Tracking (Recently Watched)
	public VodRecentlyWatchedManager getPlaybackTracker() {
		return playbackTracker;
	}

	// returns the in-progress bookmarks, or null if the request fails
	public VodInProgressResponse getBookmarks() {
		VodInProgressResponse response = null;
		try {
			response = HttpRequest.getJsonWithBody(ServiceUrls.getInstance().getBookmarkUrl(), VodInProgressResponse.class, ServiceRequest.Bookmarks);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return response;
	}

	// Helper methods for managing VOD URLs
	private String getCategoriesRootUrl()
			throws RdvrServiceException, RdvrConnectionException, RdvrTimeoutException, IOException,
			IllegalAccessException, InstantiationException {
		return resolveCategoriesRootUrl();
	}

	private String resolveCategoriesRootUrl()
			throws RdvrServiceException, RdvrConnectionException, RdvrTimeoutException, IOException,
			IllegalAccessException, InstantiationException {

		// The vodPortal component URL from the entry points also goes through resolveUrl, so its
		// {division} and {lineup} placeholders are filled as well.
		String url = getEntryPointUrl("vodPortal", null);
		if (url == null) {
			throw new IllegalStateException("Unable to construct NNS VOD Portal/Categories Root URL");
		}

		return resolveUrl(url);
	}

	public String getSeriesUrl(long seriesId)
			throws RdvrServiceException, RdvrConnectionException, RdvrTimeoutException, IOException,
			IllegalAccessException, InstantiationException {
		return buildSeriesUrl(seriesId);
	}

	private String buildSeriesUrl(long seriesId)
			throws RdvrServiceException, RdvrConnectionException, RdvrTimeoutException, IOException,
			IllegalAccessException, InstantiationException {

		// Looks up the series component with replace key tmsSeriesID, then puts the id in place of
		// {tmsproviderseriesid}. Example: id 123 turns ".../{tmsproviderseriesid}" into ".../123".
		String url = getEntryPointUrl("series", "tmsSeriesID");
		if (url == null) {
			throw new IllegalStateException("Unable to construct NNS VOD Series URL");
		}

		String seriesUrl = resolveUrl(url);
		return seriesUrl.replace("{tmsproviderseriesid}", String.valueOf(seriesId));
	}

	private String getAssetUrl(long assetId)
			throws RdvrServiceException, RdvrConnectionException, RdvrTimeoutException, IOException,
			IllegalAccessException, InstantiationException {
		return buildAssetUrl(assetId);
	}

	private String buildAssetUrl(long assetId)
			throws RdvrServiceException, RdvrConnectionException, RdvrTimeoutException, IOException,
			IllegalAccessException, InstantiationException {

		// Looks up the event component with replace key thePlatformMediaID; the numeric id then
		// replaces {theplatformmediaid}.
		String url = getEntryPointUrl("event", "thePlatformMediaID");
		if (url == null) {
			throw new IllegalStateException("Unable to construct NNS VOD Asset URL");
		}

		String assetUrl = resolveUrl(url);
		return assetUrl.replace("{theplatformmediaid}", String.valueOf(assetId));
	}

	// Helpers for division specific splicing
	private String resolveUrl(String url) {
		// Division and lineup come from the set-top box info when both the root and its info
		// exist; otherwise Online and 0 are used. String.replace fills every occurrence. Example:
		// "?division={division}&lineup={lineup}" with no root becomes "?division=Online&lineup=0".
		StbRoot root = StbManager.holder.get().getStbRoot();
		if (root == null) {
			url = url.replace("{division}", "Online");
			url = url.replace("{lineup}", "0");
			return url;
		}

		if (root.getStbInfo() != null) {
			url = url.replace("{division}", root.getStbInfo().getMasDivision());
			url = url.replace("{lineup}", root.getStbInfo().getLineupId());
			return url;
		}

		url = url.replace("{division}", "Online");
		url = url.replace("{lineup}", "0");
		return url;
	}

	/**
	 * Pairs a registered media list with the sequence number returned to its caller.
	 */
	private class MediaListEntry {
		public VodMediaList mediaList;
		public int sequence;

		public MediaListEntry(VodMediaList mediaList, int sequence) {
			this.mediaList = mediaList;
			this.sequence = sequence;
		}
	}

	public int addMediaList(VodMediaList mediaList) {
		// Pruning runs before the counter moves, so after adding list n the window holds lists n-4
		// through n, five entries. Example: with lists 1 to 5 held, adding a sixth removes list 1
		// (age 4) and returns 6.
		pruneMediaLists();
		mediaListCounter++;
		recentMediaLists.add(new MediaListEntry(mediaList, mediaListCounter));
		return mediaListCounter;
	}

	private void pruneMediaLists() {
		// Walks backwards so that remove(i) does not shift the entries still to be checked.
		for (int i = recentMediaLists.size() - 1; i >= 0; i--) {
			int age = mediaListCounter - recentMediaLists.get(i).sequence;
			if (age >= 4) {
				recentMediaLists.remove(i);
			}
		}
	}

	public VodMediaList getMediaList(int sequence) {
		// Linear search that returns null for a sequence that was pruned or never issued.
		for (MediaListEntry entry : recentMediaLists) {
			if (entry.sequence == sequence) {
				return entry.mediaList;
			}
		}
		return null;
	}
}
