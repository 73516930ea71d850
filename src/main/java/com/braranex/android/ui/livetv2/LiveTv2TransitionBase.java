/*
 * Holds the shared views and helpers for the full-screen enter and exit transitions. The
 * constructor looks up every view once and snapshots videoFrame's window bounds and the decor view
 * size. Before layout those sizes read 0, so an instance must be built after the screen has been
 * laid out. Subclasses reposition views immediately through setBounds and setFullScreenBounds,
 * build animators with fadeIn, fadeOut and delayUpdates, and restart playback through
 * resumePlayerAfterDelay.
 */
package com.braranex.android.ui.livetv2;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;

import com.BHTV.R;
import com.braranex.android.ui.player.AbrConfiguredPlayer;
import com.quaradex.android.util.FrameLayoutWithSizeChangedListener;

public class LiveTv2TransitionBase {
	protected final View miniGuideContainer;
	protected final View aboveVideoView;
	protected final View videoShowInfoView;	
	protected final View navigationBarView;
	protected final View fullScreenOverlay;
	protected final View recentChannelsContainer;

	protected final View scrollViewContents;
	protected final HorizontalScrollView horizontalScrollView;
	protected final View videoFragmentContainer;
	protected final View videoFragment;
	protected final View videoFragRootView;
	protected final View videoFrame;
    /**
     * Window coordinates of videoFrame at construction. They are the start of the enter animation
     * and the target of the exit animation.
     */
    protected final Rect videoFrameBounds;
    protected final FrameLayoutWithSizeChangedListener playerFrame;
    protected final View playerView;
    protected final View playerInnerView;
    protected final View ccButton;

    protected final Activity activity;
    protected final AbrConfiguredPlayer player;

	/**
	 * Decor view size read once in the constructor. These values do not follow later rotation or
	 * resizing.
	 */
	protected final int screenWidth, screenHeight;

    public LiveTv2TransitionBase(Activity activity, AbrConfiguredPlayer player) {
    	this.activity = activity;
    	this.player = player;
    	
		miniGuideContainer = findView(R.id.liveTv2MiniGuideFragContainer);
		aboveVideoView = findView(R.id.liveTv2AboveVideo);
		
		videoShowInfoView = findView(R.id.liveTv2VideoShowInfo);
		navigationBarView = findView(R.id.navigationBarRoot);
		fullScreenOverlay = findView(R.id.liveTv2FullScreenOverlay);
		recentChannelsContainer = findView(R.id.liveTv2RecentChannelsContainer);

		horizontalScrollView = (HorizontalScrollView)findView(R.id.liveTv2HorizontalScrollView);
		scrollViewContents = findView(R.id.liveTv2ScrollViewContents);
		
		videoFragmentContainer = findView(R.id.liveTv2VideoFragmentContainer);
		videoFragment = findView(R.id.liveTv2VideoFragment);
		videoFragRootView = findView(R.id.liveTv2VideoFragRootView);
		videoFrame = findView(R.id.liveTv2VideoFrame);
		
		videoFrameBounds = getBoundsInWindow(videoFrame);
		
		playerFrame = (FrameLayoutWithSizeChangedListener)findView(R.id.adobePlayerFrame);
		// Assumes playerFrame's first child is a ViewGroup; playerInnerView is that child's first
		// child.
		playerView = playerFrame.getChildAt(0);
		playerInnerView = ((ViewGroup)playerView).getChildAt(0);
		ccButton = findView(R.id.liveTv2ccButton);
	
		screenWidth = activity.getWindow().getDecorView().getWidth();
		screenHeight = activity.getWindow().getDecorView().getHeight();
    }

    protected final View findView(int id) {
    	return activity.findViewById(id);
    }
	
	protected Rect getBoundsInWindow(View view) {
	    // getLocationInWindow supplies the top-left corner, and the current size gives the rest.
	    // Example: a view at (0,120) sized 640x360 yields (0,120)-(640,480).
	    int[ ] loc =new int[2];
		Rect bounds = new Rect();
		view.getLocationInWindow(loc);
		bounds.left = loc[0];
		bounds.top = loc[1];
		bounds.right = bounds.left + view.getWidth();
		bounds.bottom = bounds.top + view.getHeight();
		return bounds;
	}

	protected void setBounds(View view, Rect bounds) {
		// setLeft and the related setters move the view immediately without a layout pass, so a
		// later layout pass can replace these values.
		view.setLeft(bounds.left);
		view.setTop(bounds.top);
		view.setRight(bounds.right);
		view.setBottom(bounds.bottom);
		}

	protected void setFullScreenBounds(View view) {
		view.setLeft(0);
		view.setTop(0);
		view.setRight(screenWidth);
		view.setBottom(screenHeight);
	}

	/*
	Adds some post-animation-step processing that will slow down the animation.
	It is a useful debugging technique to use when you don't want to or can't 
	use breakpoints.
	*/
	protected final ObjectAnimator delayUpdates(final int delayMs, ObjectAnimator animator) {
		// Returns the same animator it was given, so a call can wrap an animator inline inside
		// playTogether.
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				try {
					Thread.sleep(delayMs);
				} catch (InterruptedException e) {
				}
			}
		});
		return animator;	
	}

	protected final ObjectAnimator fadeOut(View view) {
		// Only the end value is given, so the fade starts from the view's current alpha and uses
		// the default duration.
		return ObjectAnimator.ofFloat(view, "alpha", 0f);
	}
	
	protected final ObjectAnimator fadeIn(View view) {
		return ObjectAnimator.ofFloat(view, "alpha", 1f);
	}
	
    /*
    Resumes the player after the given delay if it is paused.
     */
	protected final void resumePlayerAfterDelay(int delay) {
		// Posted on videoFrame's queue. isPaused is checked when the runnable runs, so a player
		// already resumed by then is left alone.
		videoFrame.postDelayed(new Runnable() {
			public void run() {
				if (player.isPaused()) {
					player.resume();
				}
			}
		}, delay);
	}
}
