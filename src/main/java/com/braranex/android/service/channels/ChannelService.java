/*
 * Caches the guide channel list for one headend and derives several lookups from it: by id,
 * grouped by tmsId, HD, streaming and favorites. loadChannels triggers fetchChannels, which
 * rebuilds every derived structure in order and then restores favorites from stored call signs.
 * getChannels2 and the lookup methods only read these caches and return null before a first fetch.
 * Favorites stay sorted by channel id because membership tests binary-search them, and every
 * change is written back as a call-sign list.
 */
package com.braranex.android.service.channels;

import android.annotation.SuppressLint;

import com.braranex.android.service.ServiceSingleton;
import com.braranex.android.service.http.HttpRequest;
import com.braranex.android.service.analytics.AnalyticsEnums;
import com.braranex.android.service.stb.StbManager;
import com.braranex.android.service.storage.StringListStorage;
import com.braranex.android.util.Predicate;
import com.braranex.android.util.async.ServiceUrls;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

public class ChannelService {

    public static final ServiceSingleton<ChannelService> SERVICE = new ServiceSingleton<>(ChannelService.class,
            ServiceSingleton.logoutPreloginEvents);

    /**
     * Both URL parts are read once at construction and reused for every fetch.
     */
    private final String baseUrl = ServiceUrls.getInstance().getEpgGuideChannelsUrl();
    private final String headend = StbManager.holder.get().getStbRoot().getStbInfo().getHeadend();

    private ArrayList<TvChannel> allChannels;
    private HashMap<String, ArrayList<TvChannel>> channelsByTmsId;
    private HashMap<Integer, TvChannel> channelsById;
    private ArrayList<TvChannel> hdChannels;
    private ArrayList<TvChannel> streamingChannels;
    private ArrayList<TvChannel> favoriteChannels;
    /**
     * Set from outside through setStale; while it is true, every loadChannels call refetches.
     */
    private boolean stale;

    /**
     * Returns the cached list itself, not a copy, so callers share it with the service. Each list
     * is null before the first fetch.
     */
    public ArrayList<TvChannel> getChannels2(ChannelFilter filter) {
        ArrayList<TvChannel> list;
        switch (filter) {
            case All:
                list = allChannels;
                break;
            case HD:
                list = hdChannels;
                break;
            case LiveStreaming:
                list = streamingChannels;
                break;
            case Favorites:
                list = favoriteChannels;
                break;
            default:
                list = null;
                break;
        }
        return list;
    }

    public ArrayList<TvChannel> loadChannels(ChannelFilter filter, boolean forceReload) throws IOException, IllegalAccessException, InstantiationException {
        // Refetches when nothing is loaded, when the cache is marked stale or when a reload is
        // forced, then picks the requested list.
        if (allChannels == null || stale || forceReload) {
            fetchChannels();
        }
        return getChannels2(filter);
    }


    @SuppressLint("UseSparseArrays")
	private void fetchChannels() throws IOException, IllegalAccessException, InstantiationException {
        allChannels = HttpRequest.getJsonWithBody(baseUrl + "?headend=" + headend, ChannelList.class,
                AnalyticsEnums.ServiceRequest.ChannelList).getChannels();
        // Records each channel's position in the server order.
        for (int i = 0; i < allChannels.size(); i++) {
            allChannels.get(i).setIndex(i);
        }
		// Capacity of twice the size keeps the map under its default load factor and avoids
		// rehashing. When two channels share an id, the later one wins.
		channelsById = new HashMap<Integer, TvChannel>(allChannels.size() * 2);
		for (TvChannel channel : allChannels) {
			channelsById.put(channel.getChannelId(), channel);
		}
        // Must follow the assignment of allChannels, since indexChannels and the filters below all
        // read it.
        indexChannels();
        hdChannels = Predicate.filter(allChannels, new Predicate<TvChannel>() {
            @Override
            public boolean accept(TvChannel channel) {
                return channel.isHd();
            }
        });
        streamingChannels = Predicate.filter(allChannels, new Predicate<TvChannel>() {
            @Override
            public boolean accept(TvChannel channel) {
                // Keeps only channels with a non-empty stream id; the stream id must be non-null
                // here.
                return channel.getStreamTmsId().length() > 0;
            }
        });
        // A new list replaces the old one, so code still holding the earlier favorites list no
        // longer sees changes.
        favoriteChannels = new ArrayList<>();
        loadFavorites();
    }

    public boolean isStale() {
        return stale;
    }

    public void setStale(boolean stale) {
        this.stale = stale;
    }

    // Groups channels sharing the same tmsId
    @SuppressLint("UseSparseArrays")
	private void indexChannels() {
    	// Rebuilt from scratch on each fetch. Channels with equal tmsId land in one list in server
    	// order, e.g. channels 5 and 705 with the same tmsId share one entry.
    	channelsByTmsId = new HashMap<String, ArrayList<TvChannel>>(1000);
        for (TvChannel channel : allChannels) {
            ArrayList<TvChannel> sameTmsIdChannels = channelsByTmsId.get(channel.getTmsId());
            if (sameTmsIdChannels == null) {
            	sameTmsIdChannels = new ArrayList<TvChannel>();
            	channelsByTmsId.put(channel.getTmsId(), sameTmsIdChannels);
            }
            sameTmsIdChannels.add(channel);
        }
        afterIndexing();
    }

    private void afterIndexing() {
    }

    public ArrayList<TvChannel> getSimilarChannels(TvChannel channel) {
        ArrayList<TvChannel> similar = null;
		if (channel != null && channelsByTmsId != null)  {
			// Copies the group so that removing the given channel leaves the index intact. The
			// channel's tmsId must be present in the index, and remove matches the channel by
			// equals.
			similar = new ArrayList<TvChannel>(channelsByTmsId.get(channel.getTmsId()));
			similar.remove(channel);
		}
		return similar;
    }

    public ArrayList<TvChannel> getSimilarChannelsById(int channelId)  {
		return getSimilarChannels(getChannelById(channelId));
	}

	public boolean isFavorite(TvChannel channel) {
		return indexOfChannel(favoriteChannels, channel) >= 0;
	}

    public void addFavorite(TvChannel channel) {
		// A negative result encodes the insertion point as minus that point minus one. With
		// favorite ids 3 and 9, adding id 5 returns -2, so the channel goes in at position 1 and
		// the list stays sorted.
		int index = indexOfChannel(favoriteChannels, channel);
        if (index < 0) {
            // insert at the position reported by the binary search
            favoriteChannels.add(-index - 1, channel);
        }
        // Saves even when the channel was already a favorite.
        saveFavorites();
    }

	public void removeFavorite(TvChannel channel) {
		int index = indexOfChannel(favoriteChannels, channel);
		if (index >= 0) {
			favoriteChannels.remove(index);
		}
		saveFavorites();
	}

	public int getFavoriteCount() {
		return favoriteChannels == null ? 0 : favoriteChannels.size();
	}

	// Binary search by channel id
	private int indexOfChannel(ArrayList<TvChannel> channels, TvChannel channel) {
		// Compares by subtracting channel ids, so the list must be sorted by that same key, as
		// loadFavorites and addFavorite keep it.
		return Collections.binarySearch(channels, channel, new Comparator() {
			@Override
			public int compare(Object o1, Object o2) {
				return compareChannels((TvChannel) o1, (TvChannel) o2);
			}
			
			public int compareChannels(TvChannel channel1, TvChannel channel2) {
				return channel1.getChannelId() - channel2.getChannelId();
			}
		});
	}
	
	/**
	 * Stores call signs rather than ids, so favorites are matched by call sign on the next fetch.
	 */
	private void saveFavorites() {
        ArrayList<String> favoriteCallSigns = new ArrayList<>();
        for (TvChannel channel : favoriteChannels) {
            favoriteCallSigns.add(channel.getCallSign());
        }
        StringListStorage.instance.get().saveStringList("FavoriteChannels", favoriteCallSigns);
	}
	
	/**
	 * Sorted by id, which indexOfChannel relies on; channels sharing a stored call sign are all
	 * added.
	 */
	private void loadFavorites() {
        favoriteChannels.clear();
        // A null result means nothing is stored yet, and favorites then stay empty.
        ArrayList<String> callSigns = StringListStorage.instance.get().loadStringList("FavoriteChannels");
        if (callSigns != null) {
            for (TvChannel channel : allChannels) {
                if (callSigns.contains(channel.getCallSign())) {
                    favoriteChannels.add(channel);
                }
            }
        }
        Collections.sort(favoriteChannels, new Comparator<TvChannel>() {
            @Override
            public int compare(TvChannel channel1, TvChannel channel2) {
                return channel1.getChannelId() - channel2.getChannelId();
            }
        });
	}

    public TvChannel getChannelById(int channelId) {
        // Null before the first fetch or for an unknown id.
        return channelsById != null ? channelsById.get(channelId) : null;
    }

    public enum ChannelFilter {
        All("All Channels", "Filter"),
        HD("HD", "HD"),
        LiveStreaming("Watch Here", "Watch Now"),
        Favorites("Favorites", "Favorites");

        private String alternateName;
        private String shortName;

        private ChannelFilter(String alternateName, String shortName) {
            this.alternateName = alternateName;
            this.shortName = shortName;
        }

        public String getAlternateName() {
            return alternateName;
        }

        public String getShortName() {
            return shortName;
        }

        /**
         * Matches the alternate name exactly and case-sensitively, e.g. "Watch Here" gives
         * LiveStreaming and "HD" gives HD. No match returns null.
         */
        public static ChannelFilter getByAlernateString(String value) {
            for (ChannelFilter c : values()) {
                if (c.alternateName.equals(value)) {
                    return c;
                }
            }
            return null;
        }
    }
}
