/*
 * Shows one series recording's title, scheduled-episode count, priority number and channel
 * attribution, with its child views found once in onFinishInflate. setAdapater must be called
 * before setSeriesRecording, which asks the adapter whether edit mode is on in order to show or
 * hide the up/down arrow.
 */
package com.braranex.android.ui.rdvr2;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.BHTV.R;
import com.braranex.android.service.rdvr2.model.Recording;

public class SeriesRecRow extends RelativeLayout
{
	private TextView seriesTitle;
	private TextView episodeCount;
	private TextView priority;
	private ImageView upDownArrow;
	private SeriesRecAdapter adapter;
	
	public SeriesRecRow(final Context context, final AttributeSet attrs,
			final int defStyle)
	{
		super(context, attrs, defStyle);
	}

	public SeriesRecRow(final Context context, final AttributeSet attrs)
	{
		super(context, attrs);
	}

	public SeriesRecRow(final Context context)
	{
		super(context);
	}

	@Override
	protected void onFinishInflate()
	{
		super.onFinishInflate();
		
		seriesTitle = (TextView)findViewById(R.id.seriesTitle);
		episodeCount = (TextView)findViewById(R.id.episodeCount);
		priority = (TextView)findViewById(R.id.priority);
		upDownArrow = (ImageView)findViewById(R.id.upDownArrow);
	}

	public void setSeriesRecording(final Recording rec)
	{
		this.seriesTitle.setText(rec.getTitle());
		this.episodeCount.setText(getEpisodeScheduledString(rec.getNumEpisodesScheduled()));
		this.priority.setText("" + rec.getSeriesPriority());
		
		// The priority number is drawn in TWCSky when the series has moved in priority and in
		// TWCWhite otherwise.
		final int priorityColor = rec.isMovedInSeriesPriority() ? 
				R.color.TWCSky : R.color.TWCWhite;
		
		this.priority.setTextColor(this.getContext().getResources().getColor(priorityColor));
		
		upDownArrow.setVisibility(adapter.isEditMode() ? View.VISIBLE : View.GONE);

		final int channelNumber = rec.getChannelNumber();
		
		Rdvr2NetworkAttribution.setChannelInNetworkAttributionView(channelNumber,
				this, R.id.networkAttribution);
	}
	
	public void setAdapater(final SeriesRecAdapter adapter)
	{
		this.adapter = adapter;
	}
	
	private String getEpisodeScheduledString(final int episodesScheduled)
	{
		// Only a count of exactly 1 uses the singular. For example, 0 gives "0 episodes scheduled"
		// and 2 gives "2 episodes scheduled".
		return episodesScheduled == 1 ? episodesScheduled + " episode scheduled"
				: episodesScheduled + " episodes scheduled";
	}
}
