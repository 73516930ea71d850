/*
 * Tablet view that pairs a row of season labels with a list of episodes for the selected season.
 * setVodSeries installs an adapter for the first season, then builds one label per season and
 * simulates a click on the first. Each label click recolors the labels, reports the season to
 * analytics and swaps in a new episode adapter. After the first season list is built, later season
 * changes also select episode 0 and notify the listener, and episode taps notify it too.
 */
package com.braranex.android.ui.vod.series.tablet;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.BHTV.R;
import com.braranex.android.service.analytics.Analytics;
import com.braranex.android.service.analytics.AnalyticsEnums.TrackingTrigger;
import com.braranex.android.service.vod.VodEvent;
import com.braranex.android.service.vod.VodSeasons;
import com.braranex.android.service.vod.VodSeries;
import com.braranex.android.ui.vod.VodEventListener;
import com.braranex.android.util.AppLog;

public class VodSeriesSeasonEpisodeTable extends LinearLayout {
	
	private static final String TAG = VodSeriesSeasonEpisodeTable.class.getSimpleName();
	private ListView episodeList;
	private LinearLayout seasonList;
	private VodTabletEpisodeAdapter vodEpisodeListAdapter;
	private VodEventListener listener;
	private VodSeries vodSeries;
	private boolean autoSelectFirstEpisode = false;

	public VodSeriesSeasonEpisodeTable(Context context) {
		super(context);
	}

	public VodSeriesSeasonEpisodeTable(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public VodSeriesSeasonEpisodeTable(Context context,	AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);	
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		
		episodeList = (ListView) findViewById(R.id.vodProductDialogEpisodeList);
		episodeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long id) {
				// Taps are ignored, highlight included, until a listener is set.
				if(listener != null) {
					vodEpisodeListAdapter.setSelectedPosition(position);
					listener.onEventSelected((VodEvent) vodEpisodeListAdapter.getItem(position), position);
				}
				
				
			}
		});
		
		seasonList = (LinearLayout) findViewById(R.id.vodProductSeasonList);
		// Clears any season labels declared in the layout, because the labels are built from the
		// series.
		seasonList.removeAllViews();	
	}
	
	public void setOnVodEventSelectedListener(VodEventListener listener) {
		this.listener = listener;
	}
	
	public void setVodSeries(VodSeries series) {
		vodSeries = series;
		
		vodEpisodeListAdapter = new VodTabletEpisodeAdapter(getContext(), series.getSeasons().get(0).getEpisodes(), 
				series.getTitle());
		
		episodeList.setAdapter(vodEpisodeListAdapter);
		 poulateSeasonList(series);
	}

	public void poulateSeasonList(VodSeries series) {
		
		seasonList.removeAllViews();
		// seasonNumber is the list index, not the season's own number; the click handlers use it
		// to index getSeasons().
		int seasonNumber = 0;
		for(VodSeasons season : series.getSeasons()){
			final TextView tv = createSeasonView(season.getName(), seasonNumber);
			seasonList.addView(tv);
			seasonNumber++;
		}
		// At least one season is required. The click runs before the flag is set, so on the first
		// call it shows season 0 without selecting an episode or notifying the listener; the
		// analytics report still fires.
		seasonList.getChildAt(0).performClick();
		autoSelectFirstEpisode = true;
	}
	
	private TextView createSeasonView(String season, final int seasonIndex)
	{
		
		final TextView tv = new TextView(getContext());
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.gravity = Gravity.CENTER_VERTICAL;
		tv.setLayoutParams(lp);
		tv.setPadding(20, 5, 20, 5);
		tv.setTextSize(20);
		tv.setTextColor(getContext().getResources().getColor(R.color.TWCWhite));
		tv.setText(season);
		tv.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				clearsSeasonSelection();
				tv.setTextColor(getContext().getResources().getColor(R.color.TWCSky));
				Analytics.holder.get().getOnDemandEventTracker().seasonSelected(vodSeries.getSeasons().get(seasonIndex), TrackingTrigger.user);
				showSeason(seasonIndex);
				
			}

			
		});
		return tv;
	}
	public void clearsSeasonSelection()
	{
		for (int i = 0; i < seasonList.getChildCount(); i++) 
		{
			TextView c = (TextView) seasonList.getChildAt(i);
			c.setTextColor(getContext().getResources().getColor(R.color.TWCWhite));
		}
	}
	public void showSeason(int seasonNumber) {
		AppLog.info(TAG, "showSeason() seasonNumber=", vodSeries.getSeasons().get(seasonNumber).getNumber());
		// A new adapter starts with position 0 highlighted, so the previous season's selection is
		// not carried over.
		vodEpisodeListAdapter = new VodTabletEpisodeAdapter(getContext(), vodSeries.getSeasons().get(seasonNumber).getEpisodes(), vodSeries.getTitle());
		episodeList.setAdapter(vodEpisodeListAdapter);
		
		// Auto-selection needs both the flag and a listener, and getItem(0) needs the season to
		// have at least one episode.
		if(autoSelectFirstEpisode) {
			if(listener != null) {
				vodEpisodeListAdapter.setSelectedPosition(0);
				listener.onEventSelected((VodEvent) vodEpisodeListAdapter.getItem(0), 0);
			}
		}
	}
	public void clickOnSeason(int index)	{
		// This goes through the label's click handler, so highlighting, analytics and
		// auto-selection all apply.
		seasonList.getChildAt(index).performClick();
	}

	public void selectEpisodeAtIndex(int index)
	{
		vodEpisodeListAdapter.setSelectedPosition(index);
		// Unlike tap handling, this calls the listener without a null check, so a listener must be
		// set first.
		listener.onEventSelected((VodEvent) vodEpisodeListAdapter.getItem(index), index);
	}
}
