/*
 * Holds the streaming channel list and several orderings of it. After reading, finishedReading
 * sorts the read list by network name as the alphabetical view, indexes it by TMS ID, and builds a
 * list with one shallow copy per channel number, which then becomes both channels and allChannels.
 * The sort methods reorder whatever list channels points to in place, so they also reorder any
 * view that is the same list object.
 */
package com.braranex.android.service.livestreaming;

import com.braranex.android.util.GsonMappedWithPostProcessing;
import com.braranex.android.util.GsonMappedWithToString;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

public class StreamingChannelList extends GsonMappedWithToString implements GsonMappedWithPostProcessing {
	/**
	 * Number given to copies of stations with no channel numbers; being large, it puts them after
	 * the numbered ones in sortByChannelNumber.
	 */
	public static final int NO_CHANNEL_NUMBER = 99999;

	private ArrayList<StreamingChannel> channels = null;
	private transient ArrayList<StreamingChannel> allChannels = null;
	private transient ArrayList<StreamingChannel> channelsForChannelNumberSort = null;
	private transient ArrayList<StreamingChannel> channelsForAllOtherSort = null;
	private HashMap<String, StreamingChannel> tmsIdToChannelMap;
	private boolean streamingShowsSet = false;
	private boolean filterEnabled = false;
	private boolean recentlyViewedSelected = false;
	private boolean sortByChannelNumber = true;
	
	public  StreamingChannelList() {
	}
	
	/**
	 * Builds a view over a caller's filtered list and indexes the service's full channel list by
	 * TMS ID; both sort views stay null here, so getAllChannels returns null.
	 * LiveStreamingService.instance must hold a service.
	 */
	public  StreamingChannelList(ArrayList<StreamingChannel> filtered) {
		tmsIdToChannelMap = new HashMap<String, StreamingChannel>();
		allChannels = LiveStreamingService.instance.get().getChannelList().getAllChannels();
		channels = filtered;
		for (StreamingChannel channel : allChannels) {
		tmsIdToChannelMap.put(channel.getTmsId(), channel);
	}
	
	
   }  
	
	@Override
	public void finishedReading() {
		// Copy taken before sorting, so setChannelsForChannelNumberSort walks the stations in the
		// order they were read.
		allChannels = new ArrayList<StreamingChannel>(channels);
		channelsForAllOtherSort = new ArrayList<StreamingChannel>(channels);
		// sortChannelAscending sorts channels itself and returns it, so the copy above is dropped
		// and channelsForAllOtherSort becomes the same list object as channels.
		channelsForAllOtherSort = sortChannelAscending(true);
		tmsIdToChannelMap = new HashMap<String, StreamingChannel>();
		// The map holds the station objects, not the per-number copies; with a repeated TMS ID the
		// later station wins.
		for (StreamingChannel channel : channels) {
			tmsIdToChannelMap.put(channel.getTmsId(), channel);
		}
		setChannelsForChannelNumberSort();
		// From here channels is the per-number list, in read order until a sort method runs.
		allChannels = channelsForChannelNumberSort;
		channels = channelsForChannelNumberSort;
	}
	
	public StreamingChannel getChannelByTmsId(String tmsId) {
		return tmsIdToChannelMap.get(tmsId);
	}

	/**
	 * @return This is a list of channels.
	 */
	public ArrayList<StreamingChannel> getChannels() {
		return channels;
	}

	/**
	 * Scans the current channels list and returns the first match, or -1; in the per-number view a
	 * station with several numbers is found at its first copy.
	 */
	public int getIndexOfChannelWithTmsId(String tmsId) {
		for (int i = 0; i < channels.size(); i++) {
			if (channels.get(i).getTmsId().equals(tmsId)) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public String toString() {
		return "StreamingChannelsResponse [channels=" + channels + "]";
	}
	
	public void sortChannelAscendingList() {
		if(isSortByChannelNumber()){
			sortByChannelNumber();
		} else {
			sortChannelAscending(true);
		}
	}
	
	public StreamingChannelList sortChannelAscendingListAndReturnResult() {
		if (isSortByChannelNumber()) {
			sortByChannelNumber();
		} else {
			sortChannelAscending(true);
		}
		return this;
	}
	
	/**
	 * Sorts by network name and reverses, whatever the sort-by-channel-number flag says.
	 */
	public void sortChannelDescendingList() {
		sortChannelAscending(false);
	}
	
	public void sortShowsAscendingList() {
		sortShowsAscending(true);
	}

	public void sortShowsDescendingList() {
		sortShowsAscending(false);
	}

	public void setSortByChannelNumber(boolean sortByChannelNumber) {
		this.sortByChannelNumber = sortByChannelNumber;
		// Only switches which view allChannels refers to; channels is not re-sorted.
		if (isSortByChannelNumber()) {
			allChannels = channelsForChannelNumberSort;
		} else {
			allChannels = channelsForAllOtherSort;
		}
	}

	private boolean isSortByChannelNumber() {
		return sortByChannelNumber;
	}
	
	private ArrayList<StreamingChannel> sortChannelAscending(final boolean ascendFlag) {

		ArrayList<StreamingChannel> result = getChannels();

		Collections.sort(result, new Comparator<StreamingChannel>() {
			@Override
			public int compare(final StreamingChannel arg0, final StreamingChannel arg1) {
				return compareByNetworkName(arg0, arg1);
			}
			public int compareByNetworkName(final StreamingChannel arg0, final StreamingChannel arg1) {
				return arg0.getNetworkName().compareToIgnoreCase(arg1.getNetworkName());
			}
		});
	
		if (!ascendFlag) {
			Collections.reverse(result);
		}

		channels = result;
		return result;
	}

	private void sortShowsAscending(final boolean ascendFlag) {

		ArrayList<StreamingChannel> result = getChannels();

		Collections.sort(result, new Comparator<StreamingChannel>() {
			@Override
			public int compare(final StreamingChannel arg0, final StreamingChannel arg1) {
				return compareByShowTitle(arg0, arg1);
			}

			public int compareByShowTitle(StreamingChannel arg0, StreamingChannel arg1) {
				// Compares the first show's title with any leading article removed, so "The
				// Office" sorts as "Office", after "Bones"; a channel with no show list sorts
				// after one that has it, and two without compare equal.
				return arg1.getNowAndNextShows() == null ? 
						(arg0.getNowAndNextShows() == null ? 0 : -1) : 
						(arg0.getNowAndNextShows() == null ? 1 : arg0.getNowAndNextShows().get(0).getTitleNoPredicate()
								.compareToIgnoreCase(arg1.getNowAndNextShows().get(0).getTitleNoPredicate()));
			}
		});
	
		if (!ascendFlag) {
			Collections.reverse(result);
		}

		this.channels = result;
	}
	
	public void sortByChannelNumber() {
		ArrayList<StreamingChannel> result = getChannels();
		Collections.sort(result, new Comparator<StreamingChannel>() {
			@Override
			public int compare(final StreamingChannel arg0, final StreamingChannel arg1) {
				return compareByChannelNumber(arg0, arg1);
			}

			public int compareByChannelNumber(StreamingChannel arg0, StreamingChannel arg1) {
				// Ascending by number: 5 minus 12 is negative, so channel 5 comes first, and
				// copies set to NO_CHANNEL_NUMBER land last.
				return arg0.getChannelNumberInt() - arg1.getChannelNumberInt();
			}
		});
		this.channels = result;
	}

	public boolean isStreamingShowsSet() {
		return streamingShowsSet;
	}

	public void setChannels(ArrayList<StreamingChannel> filteredChannels) {
		this.channels = filteredChannels;
		
	}

	public  ArrayList<StreamingChannel>  getAllChannels() {
		return isSortByChannelNumber() ? channelsForChannelNumberSort : channelsForAllOtherSort;
	}

	public ArrayList<StreamingChannel> getChannelsForChannelNumberSort() {
		return  channelsForChannelNumberSort;
	}

	public ArrayList<StreamingChannel> getChannelsForAllOtherSort() {
		return  channelsForAllOtherSort;
	}

	public void setFilteredChannels() {
		this.channels =  LiveStreamingService.instance.get().getFilteredChannels().getChannels();
		
	}

	public boolean isFilterEnabled() {
		return filterEnabled;
	}

	public void setFilterEnabled(boolean filterEnabled) {
		this.filterEnabled = filterEnabled;
	}

	public boolean isRecentlyViewedSelected() {
		return recentlyViewedSelected;
	}
	
	public void setRecentlyViewedSelected(boolean recentlyViewedSelected) {
		this.recentlyViewedSelected = recentlyViewedSelected;
	}
	
	public int getOutOfHomeChannelCount() {
		int ohcTotal=0;
		// Counts over allChannels, so in the per-number view a station with two numbers counts
		// twice.
		for (int i=0; i<allChannels.size(); i++) {
			if (allChannels.get(i).isAvailableOutOfHome()) {
				ohcTotal++;
			}
		}
		return ohcTotal;
	}
	
	private void setChannelsForChannelNumberSort() {
		channelsForChannelNumberSort = new ArrayList<StreamingChannel>(); 
		for (StreamingChannel channel : allChannels) {
			// A station with numbers 4 and 104 yields two copies set to 4 and 104, while a null or
			// empty list yields one copy set to NO_CHANNEL_NUMBER; the copies share their lists
			// with the station.
			if ( channel.getChannelNumbers() != null && !channel.getChannelNumbers().isEmpty() ) {
				for ( Integer channelNumber : channel.getChannelNumbers() ) {
					StreamingChannel fakeChannel = new StreamingChannel(channel);
					fakeChannel.setChannelNumberInt(channelNumber);
					channelsForChannelNumberSort.add(fakeChannel);
				}
			} else {
				StreamingChannel fakeChannel = new StreamingChannel(channel);
				fakeChannel.setChannelNumberInt(NO_CHANNEL_NUMBER);
				channelsForChannelNumberSort.add(fakeChannel);
			}
		} 
	}
	
	public ArrayList<StreamingChannel> getOutOfHomeChannels() {
		ArrayList<StreamingChannel> result = new ArrayList<StreamingChannel>();
		// Two passes over the name-ordered view put out-of-home stations first and the rest after,
		// each group keeping name order and each station appearing once.
		for (StreamingChannel channel : channelsForAllOtherSort) {
			if (channel.isAvailableOutOfHome()) {
				result.add(channel);
			}
		}
		for (StreamingChannel channel : channelsForAllOtherSort) {
			if (!channel.isAvailableOutOfHome()) {
				result.add(channel);
			}
		}
		return result;
	}

	public boolean hasOutOfHomeChannels() {
		return (getOutOfHomeChannelCount() > 0);
	}
}
