/*
 * Covers a mode switch with a dimmer view. The view is faded in over 300 ms, the model mode is
 * toggled while it is fully opaque, and then it fades out over 300 ms and is set to GONE. Below
 * API 11 the mode is toggled at once with no dimming.
 */
package com.braranex.android.ui.livetv2;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.os.Build;
import android.view.View;

import com.BHTV.R;

public class FullScreenDimmer {
  /**
   * Looked up once in the constructor, so the activity's layout must already contain it by then.
   */
  private View dimmerView;

  public FullScreenDimmer(Activity activity) {
    dimmerView = activity.findViewById(R.id.liveTv2FullScreenDimmer);
  }

  public void fadeDimmer() {
    if (Build.VERSION.SDK_INT < 11) {
      // Bypass animation on pre-HoneyComb devices.
      LiveTvModel.holder.get().toggleMode();
    } else {
      dimmerView.setVisibility(View.VISIBLE);
      // The alpha is forced to 0 first so the fade always starts from transparent, whatever value
      // was left from an earlier run.
      dimmerView.setAlpha(0);

      ObjectAnimator fadeInDimmerAnimator = ObjectAnimator.ofFloat(dimmerView, "alpha", 0, 1);
      fadeInDimmerAnimator.setDuration(300);
      fadeInDimmerAnimator.addListener(new AnimatorListenerAdapter() {
        @Override
        public void onAnimationEnd(Animator animation) {
          // The mode changes while the dimmer fully covers the screen, and the fade-out starts
          // only after that.
          LiveTvModel.holder.get().toggleMode();
          ObjectAnimator fadeOutDimmerAnimator = ObjectAnimator.ofFloat(dimmerView, "alpha", 1, 0);
          fadeOutDimmerAnimator.setDuration(300);
          fadeOutDimmerAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
              // GONE, rather than alpha 0, takes the dimmer out of drawing and out of layout until
              // the next call.
              dimmerView.setVisibility(View.GONE);
            }
          });
          fadeOutDimmerAnimator.start();
        }
      });
      fadeInDimmerAnimator.start();
    }
  }
}
