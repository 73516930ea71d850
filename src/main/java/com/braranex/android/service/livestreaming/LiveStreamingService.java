/*
 * Holds the live-TV state for a session: the channel list, the now-and-next schedule, the recently
 * played history and a DRM session, and builds playback URLs from them. Channel and schedule data
 * are fetched over HTTP and cached in fields, each load guarded by its own lock object. Loading a
 * schedule copies each channel's shows onto the cached channel objects through applyNowAndNext. A
 * background thread reloads the schedule whenever the cached copy ages past the configured
 * interval, and quits when stopped, when the service is not ready, or when this object is no
 * longer the shared instance. Derived views are built on demand from the cached list:
 * genre-filtered channels, favorites matched by call sign, and recently played channels in
 * most-recent-first order.
 */
package com.braranex.android.service.livestreaming;

import com.braranex.android.service.ServiceManager;
import com.braranex.android.service.ServiceSingleton;
import com.braranex.android.service.aegis.AegisRefreshThread;
import com.braranex.android.service.analytics.AnalyticsEnums.ServiceRequest;
import com.braranex.android.service.config.ActivityConfigHolder;
import com.braranex.android.service.devprefs.DeveloperPreferenceStore;
import com.braranex.android.service.drm.DrmSession;
import com.braranex.android.service.drm.DrmSessionManager;
import com.braranex.android.service.http.HttpRequest;
import com.braranex.android.service.networkstatus.NetworkStatus;
import com.braranex.android.service.networkstatus.NetworkStatusService;
import com.braranex.android.service.storage.StringListStorage;
import com.braranex.android.util.AppLog;
import com.braranex.android.util.Filter;
import com.braranex.android.util.ListUtil;
import com.braranex.android.util.StreamTypeResolver;
import com.braranex.android.util.UrlUtils;
import com.braranex.android.util.async.ServiceUrls;

import java.io.IOException;
import java.util.ArrayList;

public class LiveStreamingService {
	
	private static final String TAG = LiveStreamingService.class.getSimpleName();
	
	/**
	 * Shared instance reached through instance.get(); the refresh thread compares it with this
	 * object to notice that it has been replaced.
	 */
	public static final ServiceSingleton<LiveStreamingService> instance = new ServiceSingleton<LiveStreamingService>(LiveStreamingService.class, ServiceSingleton.logoutPreloginEvents);

	/**
	 * URLs are read once when the object is built, so later changes to service URLs or developer
	 * preferences do not reach this instance.
	 */
	private final String baseUrl = ServiceUrls.getInstance().getAvailableLiveChannelsUrl();
	private final String nowAndNextUrl = ServiceUrls.getInstance().getEpgOnNowAndNextUrl();
	/**
	 * Non-DRM stream URIs are appended to this path; DRM URIs go to the bare root on the next
	 * line.
	 */
	private final String videoServicesUrl = DeveloperPreferenceStore.getInstance().getRootVideoServices() + "/video-services";
	private final String drmServicesUrl = DeveloperPreferenceStore.getInstance().getRootVideoServices();
	private final String streamBaseUrl = ServiceUrls.getInstance().getLiveGenresUrl();

	/**
	 * Loads the persisted history at construction; reads and writes go through recentLock.
	 */
	private final RecentlyPlayedChannels recentlyPlayed = new RecentlyPlayedChannels();
	
	/**
	 * Compared by identity with the requested channel to decide whether the previous stream type
	 * still applies.
	 */
	private StreamingChannel currentChannel;

	private StreamTypeResolver.StreamType currentStreamType = StreamTypeResolver.StreamType.UNDEFINED;
	/**
	 * Fed back into the stream-type resolver for the same channel, and reset to UNDEFINED when the
	 * channel differs.
	 */
	private StreamTypeResolver.StreamType lastStreamType = StreamTypeResolver.StreamType.UNDEFINED;

	private StreamingChannelList channelList;
	/**
	 * Lets only one channel-list fetch run at a time; getChannelList reads the field without it.
	 */
	private Object channelListLock = new Object();

	private StreamingNowAndNext nowAndNext;
	/**
	 * Shared by the refresh thread and direct callers of loadNowAndNext, so only one schedule
	 * fetch runs at a time.
	 */
	private Object nowAndNextLock = new Object();

	private Object refreshLock = new Object();
	/**
	 * Obtained once and reused for every later URL request.
	 */
	private DrmSession drmSession;

	private Object recentLock = new Object();

	private StreamingGenresList genres;

	private int retryCount = 0;

	// *****************************************************************************************************************
	// NowAndNext Refresh Thread
	// *****************************************************************************************************************

	private NowAndNextRefreshThread refreshThread = null;

	/**
	 * Starts a thread only when none is recorded, so repeated calls do not stack threads.
	 */
	public void startNowAndNextRefresh() {
		AppLog.info(TAG, "startNowAndNexRefreshThread()");
		if (refreshThread == null) {
			refreshThread = new NowAndNextRefreshThread();
			refreshThread.start();
		}
	}

	public void stopNowAndNextRefresh() {
		AppLog.info(TAG, "stopNowAndNextRefreshThread()");
		if (refreshThread != null) {
			// The flag covers a thread between steps and the interrupt wakes one that is sleeping;
			// clearing the field afterwards lets a later start create a fresh thread.
			refreshThread.stopRequested = true;
			refreshThread.interrupt();
		}
		refreshThread = null;
	}

	// ********************************************************************************************
	// Channel Data
	// ********************************************************************************************

	public StreamingChannelList getChannelList() {
		return channelList;
	}

	public StreamingChannelList loadChannelList(boolean refresh) throws IOException, IllegalAccessException, InstantiationException {
		synchronized (channelListLock) {
			// Without refresh, a cached list is returned untouched; a fetch happens when nothing
			// is cached or refresh is true.
			if (channelList == null || refresh) {
				channelList = HttpRequest.getJsonWithBody(baseUrl, StreamingChannelList.class, ServiceRequest.ChannelList);

				// The new list is sorted in place before it is returned, so callers get ascending
				// channel order.
				channelList.sortChannelAscendingList();
			}
			return channelList;
		}
	}

	public StreamingGenresList getGenres() {
		return genres;
	}

	// ********************************************************************************************
	// Favorites / Recents
	// ********************************************************************************************

	public RecentlyPlayedChannels getRecentlyPlayed() {
		return recentlyPlayed;
	}

	// ********************************************************************************************
	// Now and Next
	// ********************************************************************************************

	private int getRefreshIntervalMins() {
		return ActivityConfigHolder.CONFIG_HOLDER.get().getConfigRoot().getSettings().getOnNextRefreshIntervalMins();
	}

	private long getRefreshIntervalMillis() {
		// Minutes to milliseconds with long arithmetic, e.g. 5 minutes gives 60 * 1000 * 5 =
		// 300000 ms.
		return 60 * 1000L * getRefreshIntervalMins();
	}

	// This is run on a thread
	public StreamingNowAndNext loadNowAndNext(boolean refresh) throws IOException, IllegalAccessException, InstantiationException {
		AppLog.warn(TAG, "getNowAndNext()");
		synchronized (nowAndNextLock) {
			// Before the service manager is ready the cached value, possibly null, is returned and
			// no request is made.
			if (!ServiceManager.isReady()) {
				return nowAndNext;
			}

			// Fetches only when nothing is cached or the timestamp is at least one interval old,
			// e.g. a copy stamped at 1,000,000 ms with a 300,000 ms interval is refetched once the
			// clock reaches 1,300,000 ms.
			if (nowAndNext == null || nowAndNext.getTimeStampUtcMsec() <= (System.currentTimeMillis() - getRefreshIntervalMillis())) {

				// The request adds the detail=minimal query to the configured now-and-next URL.
				StreamingNowAndNext fetched = HttpRequest.getJsonWithBody(UrlUtils.appendQuery(nowAndNextUrl, "detail=minimal"), StreamingNowAndNext.class, ServiceRequest.NowAndNext);
				if (fetched == null) {
					// A null response becomes an IOException, which leaves the old cached schedule
					// in place and sends the refresh thread into its retry wait.
					throw new IOException("Empty now and next response");
				}
				nowAndNext = fetched;

				if (nowAndNext != null) {
					// Pushes the new shows onto the cached channels while the lock is still held.
					applyNowAndNext(nowAndNext);
				}
			}
			return nowAndNext;
		}
	}

	// ********************************************************************************************
	// GET Streaming URL
	// ********************************************************************************************

	public LiveStreamingUrl getLiveStreamingUrl(StreamingChannel channel) throws IOException, IllegalAccessException, InstantiationException {
		// The channel is recorded as played before any network work, so it enters the history even
		// if the URL request then fails.
		synchronized (recentLock) {
			recentlyPlayed.markPlayed(new RecentChannelEntry(channel.getTmsId(), channel.getChannelNumberInt()));
		}

		try {
			if (ServiceManager.isOutOfHome2()) {
				// When out of home, the Aegis refresh thread is asked for its cookie before the
				// stream request is made.
				AegisRefreshThread.INSTANCE.get().getCookie();
			}

			// A different channel object restarts resolution from UNDEFINED, while the same
			// channel passes its last type back to the resolver.
			if (channel != currentChannel)
				lastStreamType = StreamTypeResolver.StreamType.UNDEFINED;
			currentStreamType = StreamTypeResolver.resolveStreamType(channel, lastStreamType);

			// HLS DRM streamingUrl is relative to drmServicesUrl

			boolean drmEnabled = DeveloperPreferenceStore.getInstance().isLiveDrmEnabled();
			DeveloperPreferenceStore.getInstance().isLiveDaiEnabled();

			Stream stream = StreamTypeResolver.resolveStream(channel, currentStreamType);
			String streamUrl;
			// Whether the resolved stream is DRM decides the base URL its URI is appended to.
			if (stream.isDrm()) {
				streamUrl = drmServicesUrl + stream.getUri();
			} else {
				streamUrl = videoServicesUrl + stream.getUri();
			}

			if (drmEnabled) {
				// A null session is logged and stays null, so the next call asks the session
				// manager again.
				if (drmSession == null) {
					drmSession = DrmSessionManager.INSTANCE.get().getSession(false);
					if (drmSession == null) {
						AppLog.error(TAG, "getLiveStreamingUrl() - DRM-HLS - DRM session is null");
					}
				}

				// Without a session the URL goes out without its DRM parameters.
				if (drmSession != null) {
					// The session and ticket ids travel as query parameters on the stream URL.
					streamUrl = UrlUtils.appendQuery(streamUrl, "sessionId=" + drmSession.getSessionId());
					streamUrl = UrlUtils.appendQuery(streamUrl, "ticketId=" + drmSession.getTicketId());
				}
			}

			// cellular=true is sent only for the OUT_OF_HOME_CELL status; every other status sends
			// false.
			boolean cellular = NetworkStatusService.instance.get().getStatus() == NetworkStatus.OUT_OF_HOME_CELL;
			streamUrl = UrlUtils.appendQuery(streamUrl, "cellular=" + cellular);

			LiveStreamingUrl liveStreamingUrl = HttpRequest.getJsonWithBody(streamUrl, LiveStreamingUrl.class, ServiceRequest.LiveStreamingUrl);
			// The token refresh interval from the response sets the Aegis refresh thread's
			// interval.
			AegisRefreshThread.INSTANCE.get().setRefreshIntervalSec(liveStreamingUrl.getTokenRefreshIntervalSec());

			return liveStreamingUrl;
		} catch (Exception e) {
			AppLog.logException(TAG, "getLiveStreamingUrl()", e);
			String message = e.getMessage();
			// A message containing 420 or 429 turns the failure into a too-many-sessions result
			// instead of an exception; any other exception is rethrown to the caller.
			if (message != null && (message.contains("420") || message.contains("429"))) // Too Many Sessions code.
				return LiveStreamingUrl.newInstanceWithTooManySessions();
			else
				throw e;
		}
	}

	// Channels whose current show falls in one of the genre's subgenres; the match count is stored on the genre.
	public ArrayList<StreamingChannel> filterChannelsByGenre(final StreamingGenre genre) {
		// The genre list is read from the shared instance rather than from this object's field.
		final StreamingGenresList genres = LiveStreamingService.instance.get().getGenres();
		ArrayList<StreamingChannel> filteredList = ListUtil.filter(channelList.getAllChannels(), new Filter<StreamingChannel>() {
			@Override
			public boolean accept(StreamingChannel item) {
				boolean res = false;
				// A channel matches when the genre01 of its first now-and-next show is in the
				// subgenre list stored under the genre's name; channels without shows, and genres
				// missing from the map, never match.
				if (genres.getSubgenresByGenre().containsKey(genre.getName()) && item.getNowAndNextShows() != null) {
					ArrayList<String> subgenres = genres.getSubgenresByGenre().get(genre.getName());
					res = subgenres.contains(item.getNowAndNextShows().get(0).getGenre01());
				}
				return res;
			}
		});
		genre.setSortOrder(filteredList.size());
		return filteredList;
	}

	// ********************************************************************************************
	// Now and Next
	// ********************************************************************************************

	public void applyNowAndNext(StreamingNowAndNext nowAndNext) {
		// Does nothing until a channel list is loaded; both sort-specific channel lists are
		// updated, and a null schedule clears the shows on every channel.
		if (channelList != null) {
			AppLog.warn(TAG, "setStreamingShows() - channelList is not null.");
			for (StreamingChannel ch : channelList.getChannelsForChannelNumberSort()) {
				if (nowAndNext != null) {
					ch.setNowAndNextShows(nowAndNext.getShowsForTmsId(ch.getTmsId()));
				} else {
					ch.setNowAndNextShows(null);
				}
			}
			for (StreamingChannel ch : channelList.getChannelsForAllOtherSort()) {
				if (nowAndNext != null) {
					ch.setNowAndNextShows(nowAndNext.getShowsForTmsId(ch.getTmsId()));
				} else {
					ch.setNowAndNextShows(null);
				}
			}
		}
	}

	public ArrayList<StreamingChannel> getFavoriteChannels() {
		// Favorites are stored as base call signs with no HD or DT suffix.
		ArrayList<String> favoriteChannels = StringListStorage.instance.get().loadStringList("FavoriteChannels");
		ArrayList<StreamingChannel> ids = new ArrayList<StreamingChannel>();

		for (StreamingChannel channel : getChannelList().getAllChannels()) {
			String cs = channel.getCallSign();

			// The call sign is cut before its first HD, or else before its first DT, e.g. KABCHD
			// becomes KABC and matches a stored KABC; signs with neither are compared whole.
			if (channel.getCallSign().contains("HD"))
				cs = channel.getCallSign().substring(0, channel.getCallSign().indexOf("HD"));
			else if (channel.getCallSign().contains("DT"))
				cs = channel.getCallSign().substring(0, channel.getCallSign().indexOf("DT"));

			if (favoriteChannels.contains(cs))
				ids.add(channel);
		}
		return ids;
	}

	// *****************************************************************************************************************
	// NowAndNextRefreshThread + Supporting Methods
	// *****************************************************************************************************************

	private class NowAndNextRefreshThread extends Thread {

		/**
		 * Set by stopNowAndNextRefresh on another thread and read through shouldStop between
		 * steps.
		 */
		boolean stopRequested = false;

		public void run() {
			AppLog.info(TAG, "nowAndNextRefreshThread.run() thread started");
			
			// Ensure that we initially have a now and next
			if (nowAndNext == null) {
				// A failed first load is only logged; the check below then ends the thread if
				// there is still no schedule to time refreshes from.
				try {
					loadNowAndNext(true);
				} catch (Exception e) {
					AppLog.logException(TAG, "nowAndNextRefreshThread.run() failure to get initial nowAndNext", e);
				}
			}
			if (nowAndNext == null) {
				AppLog.error(TAG, "nowAndNextRefreshThread.run() return - could not get initial now and next");
				return;
			}
			
			// Now continuously loop
			while (!shouldStop()) {
				// Calculate time to next refresh
				long timeToWaitMsec = nowAndNext.getTimeStampUtcMsec() + getRefreshIntervalMillis() - System.currentTimeMillis();
				// Waits until one interval after the schedule's timestamp, e.g. a timestamp of
				// 1,000,000 ms, an interval of 300,000 ms and a clock at 1,100,000 ms give a
				// 200,000 ms wait; an overdue schedule refreshes at once.
				if (timeToWaitMsec > 0) {
					try {
						AppLog.info(TAG, "nowAndNextRefreshThread.run() timeToWaitMsec=", timeToWaitMsec);
						sleep(timeToWaitMsec);
					} catch (InterruptedException e) {
						AppLog.info(TAG, "nowAndNextRefreshThread.run() return - interrupted");
						// An interrupt from stopNowAndNextRefresh ends the thread at once.
						return;
					}
				}

				// Actually perform refresh
				if (shouldStop()) {
					return;
				}
				try {
					AppLog.info(TAG, "nowAndNextRefreshThread.run() starting refresh");
					// After a successful load the loop works out the next wait from the new
					// timestamp.
					loadNowAndNext(true);
					AppLog.info(TAG, "nowAndNextRefreshThread.run() completed refresh");
				} catch (Exception e) {
					AppLog.logException(TAG, "nowAndNextRefreshThread.run() failure to refresh", e);
					if (shouldStop()) {
						return;
					}
					// Wait before attempting to try again
					long retryWaitMsec = 180000; //3 min
					try {
						AppLog.info(TAG, "nowAndNextRefreshThread.run() waiting to retry after failures - retryWaitMsec=" + retryWaitMsec);
						sleep(retryWaitMsec);
					} catch (InterruptedException inex) {
						AppLog.error(TAG, "nowAndNextRefreshThread.run() return - interrupted");
						return;
					}
				}
			}
		}

		private boolean shouldStop() {
			// Any one of three conditions stops the thread: a stop request, the service manager
			// not being ready, or the shared instance now holding a different service object,
			// which makes this thread an orphan.
			if (stopRequested) {
				AppLog.info(TAG, "nowAndNextRefreshThread.shouldStop() - yes - stopNowAndNextRefreshThread == true");
				return true;
			} else if (!ServiceManager.isReady()) {
				AppLog.info(TAG, "nowAndNextRefreshThread.shouldStop() - yes - not logged in");
				return true;
			} else if (LiveStreamingService.instance.get() != LiveStreamingService.this) {
				AppLog.info(TAG, "nowAndNextRefreshThread.shouldStop() - yes - orphan LiveStreamingService");
				return true;
			} else {
				return false;
			}
		}
	}

	public StreamingChannelList getFilteredChannels() {

		StreamingChannelList filterdChannelsList;

		// With no genre list every channel is returned; otherwise the result is the union of the
		// selected genres' channels, in genre order and without duplicates, and falls back to all
		// channels when that union is empty.
		if (LiveStreamingService.instance.get().getGenres() == null) {

			filterdChannelsList = new StreamingChannelList(channelList.getAllChannels());
			filterdChannelsList.setFilterEnabled(true);
		} else {

			ArrayList<StreamingChannel> filterdChannels = new ArrayList<StreamingChannel>();

			for (StreamingGenre genres : LiveStreamingService.instance.get().getGenres().getGenres()) {

				if (genres.isSelected()) {

					for (StreamingChannel channel : filterChannelsByGenre(genres)) {

						// contains compares with equals, so a channel matched by several selected
						// genres is kept only once.
						if (!filterdChannels.contains(channel))
							filterdChannels.add(channel);
					}
				} else {

					// The result is discarded; the call still updates the unselected genre's
					// sortOrder.
					filterChannelsByGenre(genres);
				}
			}

			if (filterdChannels.isEmpty()) {

				filterdChannelsList = new StreamingChannelList(channelList.getAllChannels());
				filterdChannelsList.setFilterEnabled(true);
			} else {
				filterdChannelsList = new StreamingChannelList(filterdChannels);
				filterdChannelsList.setFilterEnabled(true);
			}
		}
		return filterdChannelsList;
	}

	public StreamingChannel getFirstRecentlyViewedChannel() {
		StreamingChannel firstChannel = null;
		// Returns the most recently played channel that still resolves in the loaded list, or null
		// when no list is loaded or no entry resolves.
		if (getChannelList() == null)
			return null;
		
		ArrayList<StreamingChannel> streamingChannels = getRecentlyViewedChannels2().getChannels();
		if (streamingChannels == null || streamingChannels.size() == 0)
			return null;
		
		if(streamingChannels != null && streamingChannels.size() > 0){
			firstChannel = streamingChannels.get(0);
		}
		return firstChannel;
	}

	// sort the list acs based on order added to recentlyplayed list.
	public StreamingChannelList getRecentlyViewedChannels2() {

		ArrayList<StreamingChannel> streamingChannels = new ArrayList<StreamingChannel>();

		synchronized (recentLock) {

			AppLog.info(TAG, "getRecentlyViewedChannels() count=", recentlyPlayed.getEntries().size());

			if (channelList != null) {

				// Entries resolve by TMS id against all channels while recentLock is held; entries
				// with no match are skipped, so the result can be shorter than the stored history.
				for (RecentChannelEntry entry : recentlyPlayed.getEntries()) {

					int index = ChannelFinder.indexOfChannel(entry.getChannelNumber(), entry.getTmsId(), channelList.getAllChannels());
					if (index >= 0) {
						StreamingChannel streamChannel = channelList.getAllChannels().get(index);
						if (streamChannel != null)
							streamingChannels.add(streamChannel);
					}

				}
			}
		}
		StreamingChannelList mFilteredChannelList = new StreamingChannelList(streamingChannels);
		mFilteredChannelList.setRecentlyViewedSelected(true);
		return mFilteredChannelList;
	}
}
