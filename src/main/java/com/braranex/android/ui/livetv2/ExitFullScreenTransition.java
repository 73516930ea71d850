/*
 * Reverses the full-screen transition. exitFullScreen pauses the player, hides the chrome at once
 * and starts animateToMiniGuide, which fades the full-screen overlay and shrinks the video frame
 * back to videoFrameBounds. That target is whatever videoFrame occupied when this object was
 * constructed. When the set ends, finishMiniGuide toggles the mode, asks the player to update its
 * layout, resumes playback and fades the chrome back in. Below API 11 only the mode is toggled.
 */
package com.braranex.android.ui.livetv2;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Build;

import com.braranex.android.ui.player.AbrConfiguredPlayer;

public class ExitFullScreenTransition extends LiveTv2TransitionBase {
	
    public ExitFullScreenTransition(Activity activity, AbrConfiguredPlayer player) {
    	super(activity, player);
    }
    
	public void exitFullScreen() {
		if (Build.VERSION.SDK_INT < 11) {
			LiveTvModel.holder.get().toggleMode();
		} else {
			player.pause();

			hideChrome();
			// hideChrome sets the alphas directly rather than animating, so the chrome is already
			// invisible when the shrink starts.
			animateToMiniGuide();
		}
	}
	
	/*
	Fades out the full-screen overlay and animates the video frame and the 
	player views back to the mini-guide bounds.
	 */
	private void animateToMiniGuide() {
		playerFrame.setIgnoreSizeChange(true);
		
		// Example: bounds (0,100)-(640,460) give finalHeight 360 and finalWidth 640. The player
		// frame and views only change their right and bottom edges, sizing them to the frame
		// inside their parent.
		int finalHeight = videoFrameBounds.bottom - videoFrameBounds.top;
		int finalWidth = videoFrameBounds.right - videoFrameBounds.left;
		
		AnimatorSet animatorSet = new AnimatorSet();
		animatorSet.playTogether(
				fadeOut(fullScreenOverlay),
				delayUpdates(10, ObjectAnimator.ofInt(videoFrame, "left", videoFrameBounds.left)),
				ObjectAnimator.ofInt(videoFrame, "top", videoFrameBounds.top),
				ObjectAnimator.ofInt(videoFrame, "right", videoFrameBounds.right),
				ObjectAnimator.ofInt(videoFrame, "bottom", videoFrameBounds.bottom),
				ObjectAnimator.ofInt(playerFrame, "right", finalWidth),
				ObjectAnimator.ofInt(playerFrame, "bottom", finalHeight),
				ObjectAnimator.ofInt(playerView, "right", finalWidth),
				ObjectAnimator.ofInt(playerView, "bottom", finalHeight),
				ObjectAnimator.ofInt(playerInnerView, "right", finalWidth),
				ObjectAnimator.ofInt(playerInnerView, "bottom", finalHeight)
		);
		animatorSet.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				finishMiniGuide();
			};
		});
		animatorSet.start();
	}
	
	private void finishMiniGuide() {
		// Cleared only after all bounds animators have ended, matching the true set in
		// animateToMiniGuide.
		playerFrame.setIgnoreSizeChange(false);

		LiveTvModel.holder.get().toggleMode();
		// The overlay's alpha was faded to 0 in animateToMiniGuide and is put back to 1 after the
		// mode toggle.
		fullScreenOverlay.setAlpha(1);
		
		player.updateLayout();

		resumePlayerAfterDelay(200);
		
		// showChrome fades each view from the 0 alpha set by hideChrome up to 1, using the default
		// duration.
		showChrome();
	}
	
	@SuppressLint("NewApi")
	private void hideChrome() {
		miniGuideContainer.setAlpha(0);		
		aboveVideoView.setAlpha(0);
		videoShowInfoView.setAlpha(0);
		navigationBarView.setAlpha(0);
		ccButton.setAlpha(0);
	}

	@SuppressLint("NewApi")
	private void showChrome() {
		AnimatorSet animatorSet = new AnimatorSet();
		animatorSet.playTogether(
			fadeIn(miniGuideContainer),
			fadeIn(aboveVideoView),
			fadeIn(videoShowInfoView),
			fadeIn(navigationBarView),
			fadeIn(ccButton));
		animatorSet.start();
	}
}
