/*
 * Pauses image loading during a fling and restarts it for every other scroll state. When scrolling
 * stops, it records the first visible position for analytics.
 */
package com.braranex.android.ui.vod;

import android.widget.AbsListView;

import com.braranex.android.service.analytics.Analytics;
import com.braranex.android.service.image.ImageService;

public class VodListScrollListener implements AbsListView.OnScrollListener {

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Case order matters: idle falls into default, so idle and touch scrolling both restart
		// images, and only a fling stops them.
		switch (scrollState) {
		case SCROLL_STATE_IDLE:
			Analytics.holder.get().getOnDemandEventTracker().userScrolled(view.getFirstVisiblePosition());
			// falls through to restart image loading
		default:
			ImageService.INSTANCE.get().restart();
			break;
		
		case SCROLL_STATE_FLING:
			ImageService.INSTANCE.get().stop();
			break;
		}

	}

}
