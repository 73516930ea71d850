/*
 * Feeds a list with one series summary row followed by one row per episode across all seasons, so
 * list position p maps to episode index p - 1. The episode and season lists are read from the
 * series once, in the constructor. The summary row is inflated anew on each request. Episode rows
 * reuse a recycled view when it is an episode row, and show the season label only where the season
 * number changes.
 */
package com.braranex.android.ui.vod.series.phone;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.BHTV.R;
import com.braranex.android.service.vod.VodEvent;
import com.braranex.android.service.vod.VodSeasons;
import com.braranex.android.service.vod.VodSeries;
import com.braranex.android.ui.vod.series.VodEpisodeRow;

import java.util.ArrayList;

public class VodPhoneSeriesAdapter extends BaseAdapter {
	private Context context;
	private VodSeries series;
	private ArrayList<VodEvent> episodes = new ArrayList<VodEvent>();
	private ArrayList<VodSeasons> seasons = new ArrayList<VodSeasons>();
	
	public VodPhoneSeriesAdapter(Context c, VodSeries s){
		context = c;
		series =s;
		episodes = series.getEpisodesOfAllSeasons();
		seasons = series.getSeasons();
	}
	@Override
	public int getCount() {
		// The extra slot is for the summary row, so an empty episode list still gives a count of
		// 1.
		return episodes.size() + 1;
	}

	@Override
	public Object getItem(int position) {
	//zero position has series information row
		return position == 0 ? null : episodes.get(position - 1);
	}

	@Override
	public long getItemId(int position) {
		
		// The summary row gets id 0, and each episode's id is the hash of its URI.
		return position == 0 ? 0 : episodes.get(position-1).getUri().hashCode();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = null;
        //first row of list contains series info rather than episode information
		if(position == 0)
		{
			VodPhoneSeriesInfoRow seriesInfo = (VodPhoneSeriesInfoRow) View.inflate(context, R.layout.vod_phone_series_info_row, null);
			seriesInfo.bindSeriesVodEvent(series,episodes.size());
			seriesInfo.setId(position);
			row = seriesInfo;
		}
		
		else{
			row = createEpisodeRow(position - 1, convertView);
			row.setId(position);
		}
		return row;
	}
	private View createEpisodeRow(int position, View convertView) {
		// Only a recycled episode row is reused; a recycled summary row is not an episode row, so
		// a fresh one is inflated.
		VodEpisodeRow episodeRow = convertView instanceof VodEpisodeRow ? (VodEpisodeRow) convertView : null;
		
		if (episodeRow == null) {
			episodeRow = (VodEpisodeRow) View.inflate(context, R.layout.vod_episode_row, null);
			
		}
		String seasonName = "";
		for(VodSeasons season : seasons){
			if(season.getNumber() == episodes.get(position).getDetails().getSeasonNumber()){
				seasonName = season.getName();
				break;
			}
		}
		
		episodeRow.bindEpisode(episodes.get(position), series.getTitle(), seasonName);
		episodeRow.setRowNumber(position);
		
		// The season label shows on the first episode and wherever the season number differs from
		// the previous episode's; for season numbers 1, 1, 2 it is visible at indices 0 and 2
		// only.
		boolean displaySeasonNumber = position==0 || episodes.get(position).getDetails().getSeasonNumber() != episodes.get(position-1).getDetails().getSeasonNumber();

		episodeRow.setSeasonNumberVisbilility(displaySeasonNumber?View.VISIBLE:View.GONE);
		
		return episodeRow;
	}

	
}
