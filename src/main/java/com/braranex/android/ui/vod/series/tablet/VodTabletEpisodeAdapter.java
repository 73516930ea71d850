/*
 * Lists one season's episodes for the tablet table with one recycled episode row per item, and
 * marks a single selected row, position 0 by default.
 */
package com.braranex.android.ui.vod.series.tablet;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.BHTV.R;
import com.braranex.android.service.vod.VodEvent;
import com.braranex.android.ui.vod.series.VodEpisodeRow;

import java.util.ArrayList;

public class VodTabletEpisodeAdapter extends BaseAdapter {
	
	private Context context;
	private ArrayList<VodEvent> episodes;
	private String seriesTitle;
	private int selectedPosition = 0;

	public VodTabletEpisodeAdapter(Context context, ArrayList<VodEvent> episodes, String seriesTitle) {
		this.context = context;
		this.episodes = episodes;
		this.seriesTitle = seriesTitle;
	}

	@Override
	public int getCount() {
		return episodes.size();
	}

	@Override
	public Object getItem(int position) {
		return episodes.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Item ids are episode numbers, so two episodes with the same number share an id.
		return episodes.get(position).getDetails().getEpisodeNumber();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is cast directly, so this list may only recycle episode rows.
		VodEpisodeRow episodeRow = (VodEpisodeRow) convertView;
		
		if (episodeRow == null) {
			episodeRow = (VodEpisodeRow) View.inflate(context, R.layout.vod_episode_row, null);
		}

		episodeRow.bindEpisode(episodes.get(position), seriesTitle);
		episodeRow.setRowNumber(position);
		episodeRow.setSelection(position == selectedPosition);
		
		return episodeRow;
	}
	
	public void setSelectedPosition(int selectedPosition) {
		this.selectedPosition = selectedPosition;
		// Notifying redraws the visible rows so only the new position shows as selected; any index
		// is stored as given.
		notifyDataSetChanged();
	}

}
