/*
 * Animates the live TV screen from the mini-guide layout into full screen as a chain of steps,
 * each started from the previous step's onAnimationEnd. enterFullScreen pauses the player and
 * starts hideChrome, which fades the surrounding views together. animateToFullScreen then pins the
 * parent views to the screen size and animates the video frame, player frame and player views out
 * to full-screen bounds while the recent channels strip slides off to the right. finishFullScreen
 * toggles the model mode, restores the chrome alphas and resumes playback. Below API 11 only the
 * mode is toggled, with no animation and no pause.
 */
package com.braranex.android.ui.livetv2;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Rect;
import android.os.Build;

import com.braranex.android.ui.player.AbrConfiguredPlayer;

public class EnterFullScreenTransition extends LiveTv2TransitionBase {
	
    public EnterFullScreenTransition(Activity activity, AbrConfiguredPlayer player) {
    	super(activity, player);
    }

	public void enterFullScreen() {
		// Property animators and setLeft/setTop need API 11, so older devices skip straight to the
		// mode change.
		if (Build.VERSION.SDK_INT < 11) {
			LiveTvModel.holder.get().toggleMode();
		} else {
			// Playback stays paused for the whole chain and is restarted by resumePlayerAfterDelay
			// in finishFullScreen.
			player.pause();
			
			hideChrome();
		}
	}
	
	@SuppressLint("NewApi")
	private void hideChrome() {
		AnimatorSet animatorSet = new AnimatorSet();
		// The five fades share one set, so its end listener fires once, after all of them have
		// finished.
		animatorSet.playTogether(
				fadeOut(miniGuideContainer),
				fadeOut(aboveVideoView),
				fadeOut(videoShowInfoView),
				fadeOut(navigationBarView),
				fadeOut(ccButton));
		animatorSet.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				animateToFullScreen();
			};
		});
		animatorSet.start();
	}
	
	private void animateToFullScreen() {
		// Stays on until finishFullScreen clears it, so it covers every bounds change below.
		playerFrame.setIgnoreSizeChange(true);
		// The scroll view, its contents and the video fragment views are stretched to the full
		// screen before the video frame and player views start growing into that space.
		horizontalScrollView.setTop(0);
		horizontalScrollView.setBottom(screenHeight);
		scrollViewContents.setTop(0);
		scrollViewContents.setBottom(screenHeight);
		setFullScreenBounds(videoFragmentContainer);
		setFullScreenBounds(videoFragment);
		setFullScreenBounds(videoFragRootView);
		// Puts videoFrame back on videoFrameBounds, the window rectangle captured at construction,
		// so its animation starts from the mini-guide position.
		setBounds(videoFrame, videoFrameBounds);

		// Both targets default to the whole screen and change only in the pillarboxed case below.
		Rect adobeOriginal = new Rect(0, 0, screenWidth, screenHeight);
    	Rect adobeInnerTarget = new Rect(0, 0, screenWidth, screenHeight);
    	
    	if (playerView.getLeft() > 10) {
    		// The player view is pillarboxed: keep its aspect ratio at full screen height
    		// and center it horizontally.
    		int scaledWidth = (int) ((float) playerView.getWidth() / playerView.getHeight() * screenHeight);
    		// Example: a 400x300 player view on a 1280x720 screen gives scaledWidth 960 and margin
    		// 160, so playerView spans 160..1120 and playerInnerView spans 0..960 inside it.
    		int margin = (screenWidth - scaledWidth) / 2;
    		adobeOriginal.left = margin;
    		adobeOriginal.right = screenWidth - margin;
    		adobeInnerTarget.right = screenWidth - margin * 2;
    	}

    	AnimatorSet animatorSet = new AnimatorSet();
    	// recentChannelsContainer moves only its left edge to screenWidth, and its animator sleeps
    	// 10 ms on each update through delayUpdates.
    	animatorSet.playTogether(
    		delayUpdates(10, ObjectAnimator.ofInt(recentChannelsContainer, "left", screenWidth)),
    		ObjectAnimator.ofInt(videoFrame, "left", 0),
		    ObjectAnimator.ofInt(videoFrame, "top", 0),
		    ObjectAnimator.ofInt(videoFrame, "right", screenWidth),
		    ObjectAnimator.ofInt(videoFrame, "bottom", screenHeight),
    		ObjectAnimator.ofInt(playerFrame, "left", 0),
		    ObjectAnimator.ofInt(playerFrame, "top", 0),
		    ObjectAnimator.ofInt(playerFrame, "right", screenWidth),
		    ObjectAnimator.ofInt(playerFrame, "bottom", screenHeight),
		    
		    ObjectAnimator.ofInt(playerView, "left", adobeOriginal.left),
		    ObjectAnimator.ofInt(playerView, "top", adobeOriginal.top),
		    ObjectAnimator.ofInt(playerView, "right", adobeOriginal.right),
		    ObjectAnimator.ofInt(playerView, "bottom", adobeOriginal.bottom),
		    ObjectAnimator.ofInt(playerInnerView, "left", adobeInnerTarget.left),
		    ObjectAnimator.ofInt(playerInnerView, "top", adobeInnerTarget.top),
		    ObjectAnimator.ofInt(playerInnerView, "right", adobeInnerTarget.right),
		    ObjectAnimator.ofInt(playerInnerView, "bottom", adobeInnerTarget.bottom)
		);
		// finishFullScreen runs only after every bounds animator in the set has ended.
		animatorSet.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				finishFullScreen();
			};
		});
		animatorSet.start();
	}

	private void finishFullScreen() {
		playerFrame.setIgnoreSizeChange(false);

		// ccButton's alpha is restored before the mode toggle and the other chrome views after it,
		// undoing the fades from hideChrome.
		ccButton.setAlpha(1);
		
    	LiveTvModel.holder.get().toggleMode();
    	miniGuideContainer.setAlpha(1);   	
		aboveVideoView.setAlpha(1);
		videoShowInfoView.setAlpha(1);
		navigationBarView.setAlpha(1);

		// Resumes 200 ms later, and only if the player is still paused then.
		resumePlayerAfterDelay(200);
	}
}
