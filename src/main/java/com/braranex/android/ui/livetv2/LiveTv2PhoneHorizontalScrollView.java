/*
 * Horizontal channel strip that, each time the scroll is computed, fades a set of views and slides
 * a recent-channels label as the content scrolls. Both setters must be called before the first
 * computeScroll, which uses the array and label without null checks.
 */
package com.braranex.android.ui.livetv2;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import com.braranex.android.ui.utils.DeviceUtils;
import com.braranex.android.ui.utils.PatchedHorizontalScrollView;

public class LiveTv2PhoneHorizontalScrollView extends PatchedHorizontalScrollView {

  private View[] viewsToDimForRecentChannels;
  private View recentChannelsLabel;

  public LiveTv2PhoneHorizontalScrollView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  public LiveTv2PhoneHorizontalScrollView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public LiveTv2PhoneHorizontalScrollView(Context context) {
    super(context);
  }

  public void setViewsToDimForRecentChannels(View... views) {
    this.viewsToDimForRecentChannels = views;
  }

  public void setRecentChannelsLabel(View label) {
    this.recentChannelsLabel = label;
  }

  @Override
  public void computeScroll() {
    super.computeScroll();

    if (Build.VERSION.SDK_INT >= 11) {
      final int totalWidth = getWidth();
      for (View view : viewsToDimForRecentChannels) {
        // alpha = 1 - scrollX / (width - viewCenterX), clamped at 0. Example: width 1000, view
        // center 200, scrollX 400 gives 1 - 400/800 = 0.5; scrollX 800 or more gives 0.
        final int viewCenterX = (view.getLeft() + view.getRight()) / 2;
        final float numerator = getScrollX();
        final float denominator = totalWidth - viewCenterX;
        float alpha = 1.0f - numerator / denominator;
        if (alpha < 0) {
          alpha = 0;
        }
        view.setAlpha(alpha);
      }

      // follow the scrolled edge, but never move the label left of the centered position
      final int padding = DeviceUtils.dpToPx(getContext(), 5);
      // Example: width 1000, label 200 wide, so centerLeft 400; at scrollX 0 the label sits just
      // past the right edge, and from scrollX about 600 plus padding it stops at 400.
      final float left = totalWidth - getScrollX() + padding;
      final int centerLeft = (totalWidth - recentChannelsLabel.getWidth()) / 2;
      final float x = left < centerLeft ? centerLeft : left;
      recentChannelsLabel.setTranslationX(x);
    } else {
      // setAlpha and setTranslationX need API 11, so older devices simply hide the label.
      recentChannelsLabel.setVisibility(View.INVISIBLE);
    }
  }
}
