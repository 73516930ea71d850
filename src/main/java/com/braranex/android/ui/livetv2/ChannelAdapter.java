/*
 * Feeds a list view with channel rows. setChannels swaps in a new list and notifies observers.
 * getView reuses or inflates a LiveTv2ChannelRow and binds the channel at that position.
 * indexOfChannel finds a channel by number and TMS id through ChannelFinder.
 */
package com.braranex.android.ui.livetv2;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.BHTV.R;
import com.braranex.android.service.livestreaming.ChannelFinder;
import com.braranex.android.service.livestreaming.StreamingChannel;

import java.util.ArrayList;

public class ChannelAdapter extends BaseAdapter {
	
	private Context context;
	private ArrayList<StreamingChannel> channels;
	
	public ChannelAdapter(Context context){
		this.context = context;
	}
	
	public void setChannels(ArrayList<StreamingChannel> channels){
		this.channels = channels;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list, as before setChannels is first called, reports zero rows, so the list draws
		// nothing.
		return channels == null ? 0 : channels.size();
	}

	@Override
	public Object getItem(int i) {
		return channels.get(i);
	}

	@Override
	public long getItemId(int i) {
		// Ids come from the TMS id's hash, so rows with equal TMS ids share an id.
		return channels.get(i).getTmsId().hashCode();
	}

	@Override
	public View getView(int i, View view, ViewGroup viewGroup) {
		LiveTv2ChannelRow row = (LiveTv2ChannelRow)view;
		// A recycled row is rebound to the new channel; only a null convert view inflates a new
		// row.
		if(row == null){
			row = (LiveTv2ChannelRow) View.inflate(context, R.layout.livetv2_channel_row, null);
		}
		row.updateChannel(channels.get(i));
		
		return row;
	}
	
	protected int indexOfChannel(StreamingChannel currentChannel) {
		// Returns -1 when either the list or the channel is null, and otherwise whatever
		// ChannelFinder returns for the channel's number and TMS id.
		return channels == null || currentChannel == null ? -1 : ChannelFinder.indexOfChannel(currentChannel.getChannelNumberInt(), currentChannel.getTmsId(), channels);
	}
}
