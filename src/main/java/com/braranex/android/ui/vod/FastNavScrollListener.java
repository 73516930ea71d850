/*
 * Shows the fast-navigation index only while the list holds more items than fit on screen. It then
 * passes every scroll callback on to a VodListScrollListener, so image loading and analytics still
 * react.
 */
package com.braranex.android.ui.vod;

import android.view.View;
import android.widget.AbsListView;

import com.braranex.android.ui.utils.FastNavIndexView;

public class FastNavScrollListener implements AbsListView.OnScrollListener {
	private FastNavIndexView fastNavIndex;
	private VodListScrollListener scrollListener;
	
	public FastNavScrollListener(FastNavIndexView fastNavIndex,VodListScrollListener scrollListener){
		this.fastNavIndex = fastNavIndex;
		this.scrollListener = scrollListener;
		// The index stays hidden until the first onScroll reports more items than are visible.
		this.fastNavIndex.setVisibility(View.INVISIBLE);
	}
	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		
		// Example: 40 items with 8 visible shows the index, while 5 items with 5 visible hides it.
		if(totalItemCount > visibleItemCount){
			fastNavIndex.setVisibility(View.VISIBLE);
		}else{
			fastNavIndex.setVisibility(View.INVISIBLE);
		}
		
		scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		scrollListener.onScrollStateChanged(view, scrollState);
	}

}
