/*
 * Scrolls the recent channels strip back to x = 0 and then calls onScrollReset, a no-op hook for
 * subclasses. Below API 11 it jumps and calls the hook synchronously; otherwise it animates over
 * 500 ms and calls the hook when the animation ends.
 */
package com.braranex.android.ui.livetv2;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Build;
import android.widget.HorizontalScrollView;

import com.BHTV.R;

public class RecentChannelsScroller {
	
	@SuppressLint("NewApi")		
	public void resetScroll(Activity activity) {
		final HorizontalScrollView recentChannelsScroll = 
				(HorizontalScrollView)activity.findViewById(R.id.liveTv2HorizontalScrollView);
		
		if (Build.VERSION.SDK_INT < 11) {
			recentChannelsScroll.scrollTo(0, 0);
			onScrollReset();
		} else {
			ObjectAnimator snapToBeginning = 
					ObjectAnimator.ofInt(recentChannelsScroll, "scrollX", 0);
			snapToBeginning.setDuration(500);
			snapToBeginning.addListener(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationEnd(Animator animation) {
					// onAnimationEnd also fires after a cancel, so the hook runs even if the
					// scroll animation is cut short.
					onScrollReset();
				};
			});
			snapToBeginning.start();			
		}
	}
	
	// Can be overriden to take some action after the scrolling is done.
	public void onScrollReset() {}

}
