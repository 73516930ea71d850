/*
 * A list of recordings with lookups and bulk updates. findRecording matches a show key against the
 * entries by service id or channel number plus start time. If nothing matches, it retries the same
 * key on each channel that ChannelService reports as similar. The other methods either set one
 * field on every entry or remove entries in place, walking from the end.
 */
package com.braranex.android.service.rdvr2.model;

import com.braranex.android.service.BroadcastShowKey;
import com.braranex.android.service.BroadcastShowKeyImpl;
import com.braranex.android.service.channels.ChannelService;
import com.braranex.android.service.channels.TvChannel;
import com.braranex.android.util.AppLog;
import com.braranex.android.util.JsonEntity;

import java.util.ArrayList;
import java.util.Collection;

public class RecordingList extends ArrayList<Recording> implements JsonEntity {

	private static final long serialVersionUID = 1L;

	private static final String TAG = "RecordingList";

	public RecordingList() {
	}
	
	public RecordingList(Collection<? extends Recording> collection) {
		super(collection);
	}

	public RecordingList(int capacity) {
		super(capacity);
	}

	/**
	 * Returns the first match on the key's own channel. Otherwise it rebuilds the key with each
	 * similar channel's id, in the order the service returns them, and takes the first hit. It
	 * returns null when neither search finds one or the service returns null.
	 */
	public Recording findRecording(BroadcastShowKey key) {

		// First look on the same channel as the key
		Recording existingRecording = findRecordingInternal(key);

		// Next look on the same tv station on another channel
		if (existingRecording == null) {
			ArrayList<TvChannel> channels = ChannelService.SERVICE.get().getSimilarChannelsById(key.getChannelNumber());
			if (channels != null) {
				for (TvChannel channel : channels) {
					BroadcastShowKeyImpl otherKey = new BroadcastShowKeyImpl(key, channel.getChannelId());
					Recording otherFound = findRecordingInternal(otherKey);
					if (otherFound != null) {
						AppLog.info(TAG, "findRecording() found recording on other channel. key.getChannelNumber()=",
								key.getChannelNumber(), ", key.getServiceId()=", key.getServiceId(),
								", otherKey.getChannelNumber()=", key.getChannelNumber(),
								", otherKey.getServiceId()=", key.getServiceId());
						existingRecording = otherFound;
						break;

					}
				}
			}
		}

		return existingRecording;
	}

	private Recording findRecordingInternal(BroadcastShowKey key) {
		Recording foundRecording = null;
		// A recording matches when its service id or its channel number equals the key's, and its
		// UTC start second equals the key's exactly. The first such entry in list order wins, so
		// later duplicates are never returned.
		for (Recording recording : this) {
			if ((recording.getServiceId() == key.getServiceId() || recording
					.getChannelNumber() == key.getChannelNumber())
					&& recording.getStartTimeUtcSec() == key.getGmTimeSec()) {
				foundRecording = recording;
				break;
			}
		}
		return foundRecording;
	}

	public void setMarkedForDelete(boolean markedForDelete) {
		for (Recording recording : this) {
			recording.setMarkedForDelete(markedForDelete);
		}
	}

	public void setExpandedInList(boolean expanded) {
		for (Recording recording : this) {
			recording.setExpandInList(expanded);
		}
	}

	public void setStateForAll(RecordingState state) {
		for (Recording recording : this) {
			recording.setRecordingState(state);
		}
	}
	
	public void clearMovedInSeriesPriority() {
		for (Recording recording : this) {
			recording.setMovedInSeriesPriority(false);
		}
	}

	public void removeRecordingsWithSeriesTmsId(String seriesTmsId) {
		// Walks backwards so that removing index i does not shift the entries still to be visited;
		// a forward loop would skip the element after each removal.
		for (int i = size() - 1; i >= 0; i--) {
			Recording recording = get(i);
			// Entries with a null series id are kept, and a null argument removes nothing because
			// equals(null) is false.
			if (recording.getSeriesTmsId() != null 
					&& recording.getSeriesTmsId().equals(seriesTmsId)) {
					remove(i);
			}
		}
	}
	
	public void removeRecordingsWithServiceId(int serviceId) {
		for (int i = size() - 1; i >= 0; i--) {
			Recording recording = get(i);
			if (recording.getServiceId() == serviceId) {
				remove(i);
			}
		}
	}
}
