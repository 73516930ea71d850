package com.braranex.android.ui.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

import com.braranex.android.util.AppLog;

/*
 * This extends HorizontalScrollView with a patch for flings whose velocity points against the direction
 * the view was last being scrolled: such a velocity is flipped (and doubled) before being passed on.
 */
public class PatchedHorizontalScrollView extends HorizontalScrollView {

	private static final String TAG = PatchedHorizontalScrollView.class.getSimpleName();

	int olderScrollX = 0;
	int lastScrollX = 0;

	public PatchedHorizontalScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public PatchedHorizontalScrollView(Context context) {
		super(context);
	}

	public PatchedHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// just track historic scroll locations, in order to detect direction changes
		olderScrollX = lastScrollX;
		lastScrollX = getScrollX(); 
		
		return super.onTouchEvent(ev);
	}

	@Override
	public void fling(int velocityX) {
		// Direction comes from the scroll offsets read at the last two touch events; if they are
		// equal, velocityX passes through unchanged.
		if(lastScrollX > olderScrollX) { // scroll position was increasing
			if(velocityX < 0) { // velocity opposes the tracked direction, so flip it
				AppLog.info(TAG, "fling() flipped velocity - to +");
				// Flipping and doubling, e.g. -300 becomes 600, so a flinging against the tracked
				// motion travels further the tracked way.
				velocityX = (-velocityX)*2;
			}
			else AppLog.info(TAG, "fling() + not flip");
		} else if(lastScrollX < olderScrollX) { // scroll position was decreasing
			if(velocityX > 0) { 
				AppLog.info(TAG, "fling() flipped velocity + to -");
				velocityX = (-velocityX) * 2;
			}
			else AppLog.info(TAG, "fling() - to flip");
		}
		AppLog.info(TAG, "fling() velocityX=", velocityX);
		super.fling(velocityX);
	}
	

	
	
}
