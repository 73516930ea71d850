/*
 * Keeps a most-recent-first history of played channels, loaded from string storage on construction
 * and written back after every change. markPlayed moves or inserts an entry at the front and trims
 * the tail, and removeRecent drops the first entry with the same TMS id.
 */
package com.braranex.android.service.livestreaming;

import com.braranex.android.service.storage.StringListStorage;

import java.util.ArrayList;

public class RecentlyPlayedChannels {

	private ArrayList<RecentChannelEntry> entries;

	public RecentlyPlayedChannels() {
		load();
	}

	private void load() {
		ArrayList<String> strings = StringListStorage.instance.get().loadStringList("LiveStreamingRecentlyPlayed");
		entries = new ArrayList<RecentChannelEntry>();
		// When nothing is stored, the history starts empty.
		if (strings != null) {
			for (String s : strings) {
				entries.add(RecentChannelEntry.parse(s));
			}
		}
	}

	private void save() {
		ArrayList<String> strings = new ArrayList<String>();
		for (RecentChannelEntry e : entries) {
			strings.add(e.toString());
		}
		StringListStorage.instance.get().saveStringList("LiveStreamingRecentlyPlayed", strings);
	}

	public void markPlayed(RecentChannelEntry rec) {
		for (int i = 0; i < entries.size(); i++) {
			if (entries.get(i).getTmsId().equals(rec.getTmsId())) {
				entries.remove(i);
			}
		}
		entries.add(0, rec);
		
		// Only one entry is trimmed per call, so adding a tenth entry removes the oldest and nine
		// remain.
		if (entries.size() > 9) {
			entries.remove(entries.size()-1);
		}
		
		save();
	}

	public void removeRecent(RecentChannelEntry rec) {
		for (int i = 0; i < entries.size(); i++) {
			if (entries.get(i).getTmsId().equals(rec.getTmsId())) {
				entries.remove(i);
				break;
			}
		}

		save();
	}

	public ArrayList<RecentChannelEntry> getEntries() {
		return entries;
	}

}
