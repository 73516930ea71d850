/*
 * A list scroll listener that pushes a pinned header view up as the next section divider scrolls
 * into it. On each scroll it looks up the list child whose id is the first visible position plus
 * one. If that child's divider view, found by checkViewId, is visible and its top is above the
 * pinned view's bottom, the pinned view is laid out higher by the overlap. Otherwise it is laid
 * out back at the top.
 */
package com.braranex.android.ui.utils;

import android.os.Build;
import android.view.View;
import android.widget.AbsListView;

public class PinnedViewScrollListener implements AbsListView.OnScrollListener {
    private static final String TAG = PinnedViewScrollListener.class.getSimpleName();

    private final View pinnedView;
    private final int checkViewId;

    /**
     * Cached pinned view height; 0 means not yet measured, so it is read again on the next scroll.
     */
    private int viewHeight;

    public PinnedViewScrollListener(View pinnedView, int viewId) {
        this.pinnedView = pinnedView;
        checkViewId = viewId;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Below Honeycomb the pinned view is never moved.
        if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {

            if(viewHeight == 0) {
                viewHeight =  pinnedView.getHeight(); 
            }
            int id = firstVisibleItem + 1;
            View firstInvisibleView = firstVisibleItem < totalItemCount + 1 ? view.findViewById(id) : null;


            int newOffset = 0;


            if(firstInvisibleView != null) {
                View selectedBar = firstInvisibleView.findViewById(checkViewId);
                boolean isItemDivider = selectedBar.getVisibility() == View.VISIBLE;
                //If we have found the item divider
                if(isItemDivider) {
                    // Example: viewHeight 50 and divider top 20 give an offset of -30, so the
                    // pinned view spans -30 to 20 and its bottom touches the divider.
                    int dividerYTop = firstInvisibleView.getTop();
                    //If the rect is not below the pinnedView then calculate position
                    if(dividerYTop < viewHeight) {
                        //calculate offset that we have to apply to the TOP of the pinnedView to push it up:
                        newOffset = dividerYTop - viewHeight;
                    }
                }
            } 
            // An offset of 0 puts the pinned view back at the top once no divider overlaps it.
            pinnedView.layout(0, newOffset, pinnedView.getWidth(), viewHeight + newOffset);
        }
    }
}
