/*
 * Shows one channel filter as a check box labelled with the filter's name. Its checked state and
 * color mark whether it is the selected filter. setChannelFilter must come after inflation, since
 * it writes into the check box found in onFinishInflate, and refreshSelectionIndicator can be
 * called again later to re-read the selection.
 */
package com.braranex.android.ui.livetv2;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;
import android.widget.RelativeLayout;

import com.BHTV.R;
import com.braranex.android.service.livestreaming.filter.ChannelFilter;
import com.braranex.android.service.livestreaming.filter.ChannelFilterManager;

public class LiveTv2FilterRow extends RelativeLayout {

	private ChannelFilter channelFilter;
	private CheckBox liveFilterGenreText;

	public LiveTv2FilterRow(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public LiveTv2FilterRow(Context context) {
		super(context);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		liveFilterGenreText = (CheckBox) findViewById(R.id.liveFilterGenreText);
	}

	public void setChannelFilter(ChannelFilter filter) {
		this.channelFilter = filter;
		this.liveFilterGenreText.setText(filter.getName());
		refreshSelectionIndicator();
	}

	public ChannelFilter getChannelFilter() {
		return this.channelFilter;
	}

	@SuppressWarnings("deprecation")
	public void refreshSelectionIndicator() {
		ChannelFilter currentFilter = ChannelFilterManager.instance.get().getSelectedFilter();
		// Matching is by name, so any filter object with the selected filter's name shows as
		// selected. With no selected filter, no row is.
		boolean selected = (currentFilter != null && currentFilter.getName().equals(channelFilter.getName()));

		liveFilterGenreText.setTextColor(getResources().getColor(selected ? R.color.SPPBlue : R.color.TWCWhite));
		liveFilterGenreText.setChecked(selected);
	}
}
