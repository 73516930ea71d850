/*
 * List adapter that turns a channel's GuideShow list into NetworkScheduleRow views. When the list
 * is set, it drops shows starting at or after the guide end time. Rows are recycled, and each is
 * filled with its show plus any matching recording from RecordingManager.
 */
package com.braranex.android.ui.networkschedule;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.BHTV.R;
import com.braranex.android.service.guide.GuideShow;
import com.braranex.android.service.guide.GridGuideService;
import com.braranex.android.service.rdvr2.RecordingManager;

import java.util.ArrayList;

/**
 * NetworkScheduleAdapter
 */
public class NetworkScheduleAdapter extends BaseAdapter {
	private Activity context;
	private ArrayList<GuideShow> shows = null;

	public NetworkScheduleAdapter(Activity context) {
		this.context = context;
		this.shows = new ArrayList<GuideShow>();
	}

	@Override
	public int getCount() {
		return shows == null ? 0 : shows.size();
	}

	@Override
	public Object getItem(int position) {
		return shows == null ? null : shows.get(position);
	}

	/**
	 * Ids derive from the show's hashCode rather than its position.
	 */
	@Override
	public long getItemId(int position) {
		return shows == null ? 0 : shows.get(position).hashCode();
	}

	/**
	 * Only a freshly inflated row needs linkViewsFromXMLToClass. The recording is looked up on
	 * every bind, so notifyDataSetChanged alone picks up recording changes.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		NetworkScheduleRow networkScheduleRow = (NetworkScheduleRow) convertView;

		if (networkScheduleRow == null) {
			// Inflate the custom view
			networkScheduleRow = (NetworkScheduleRow) View.inflate(context, R.layout.network_schedule_list_row, null);

			networkScheduleRow.linkViewsFromXMLToClass();
		}

		networkScheduleRow.setId(position);    //position

		if (shows != null && position < shows.size()) {
			GuideShow show = shows.get(position);
			if (show != null) {
                networkScheduleRow.loadNetworkSchedule(show, RecordingManager.sharedInstance.get().findRecording2(show));
			}
		}

		return networkScheduleRow;
	}

	/**
	 * Keeps the caller's list itself and trims it in place, so the caller sees the same removals
	 * and its indices match the adapter's.
	 */
	public void setShows(ArrayList<GuideShow> shows) {
		this.shows = shows;
		removeFinishedShows();
	}

	/**
	 * Walks backwards so that removing an entry does not shift entries still to be checked.
	 */
	private void removeFinishedShows() {
        long endTimeSec = GridGuideService.instance.get().getGuideEndTime();
        GuideShow show = null;

        for (int i = shows.size() - 1; i >= 0; i--) {
            show = shows.get(i);
            if (show.getGmTimeSec() >= endTimeSec)
                shows.remove(i);
        }
	}
}
