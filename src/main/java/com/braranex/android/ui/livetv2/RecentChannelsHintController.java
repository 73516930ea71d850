/*
 * Decides when to show a hint over the recent channels strip, and lays it out. A model listener
 * schedules a check 5 s after a channel change (mini-guide) or 3 s after a mode change (full
 * screen), first cancelling both pending checks. A check shows the hint only if the activity is
 * not finishing, the model is in the matching mode, at least two recently viewed channels exist,
 * the hint has not already been shown in that mode by this instance, and the persisted count for
 * that mode is below its configured maximum. Each showing increments that count in Preferences, so
 * the limit carries across instances. Touching the hint hides it and scrolls the strip back.
 */
package com.braranex.android.ui.livetv2;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;

import com.BHTV.R;
import com.braranex.android.service.Preferences;
import com.braranex.android.service.config.ActivityConfigHolder;
import com.braranex.android.service.livestreaming.StreamingChannel;
import com.braranex.android.ui.utils.DeviceUtils;

/*
Shows the recent channels hint.
 */
public class RecentChannelsHintController {
	private LiveTv2BaseActivity activity;
	/**
	 * Limit the hint to one showing per mode for the lifetime of this controller.
	 */
	private boolean miniGuideHintShown = false, fullScreenHintShown = false;
	/**
	 * In-memory copies of the persisted counts, written back to Preferences after each showing.
	 */
	private int miniGuideHintCount, fullScreenHintCount;
	private View hintView;
	private HorizontalScrollView recentChannelsScroll;
	
	public RecentChannelsHintController(LiveTv2BaseActivity activity) {
		this.activity = activity;
		fullScreenHintCount = Preferences.holder.get().getInt(
				"liveTv2RecentChannelsHintCountFullScreen");
		miniGuideHintCount = Preferences.holder.get().getInt(
				"liveTv2RecentChannelsHintCountMiniGuide");	
		hintView = activity.findViewById(R.id.liveTv2RecentChannelsHint);
		hintView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				hideHint();
				// Consumes every touch event, so any touch on the hint hides it.
				return true;
			}
		});
		recentChannelsScroll = (HorizontalScrollView)
				activity.findViewById(R.id.liveTv2HorizontalScrollView);
		// Field initializers run before the constructor body, so the listener and both runnables
		// already exist when this registration happens.
		LiveTvModel.holder.get().addListener(channelChangeListener);
	}
	
	private final LiveTvListener channelChangeListener = new LiveTvListenerAdapter() {
		@Override
		public void onChannelChanged(StreamingChannel newChannel) {
			// Cancelling before reposting means rapid channel changes produce only one check, 5 s
			// after the last change.
			recentChannelsScroll.removeCallbacks(miniGuideHintRunnable);
			recentChannelsScroll.removeCallbacks(fullScreenHintRunnable);
			recentChannelsScroll.postDelayed(miniGuideHintRunnable, 5000);
		};
		@Override
		public void onModeChanged(LiveTvModel.LiveTvMode mode) {
			// A mode change hides any visible hint at once, then schedules the full-screen check.
			hintView.setVisibility(View.GONE);
			recentChannelsScroll.removeCallbacks(miniGuideHintRunnable);
			recentChannelsScroll.removeCallbacks(fullScreenHintRunnable);
			recentChannelsScroll.postDelayed(fullScreenHintRunnable, 3000);
		};
	};

	private final Runnable miniGuideHintRunnable = new Runnable() {
		@Override
		public void run() {
			maybeShowMiniGuideHint();
		}
	};
	private final Runnable fullScreenHintRunnable = new Runnable() {
		@Override
		public void run() {
			maybeShowFullScreenHint();
		}
	};
	
	private void maybeShowMiniGuideHint() {
		// The mode is read again when the delayed check runs, because it may have changed during
		// the delay.
		if (!activity.isFinishing() && LiveTvModel.holder.get().isMiniGuide()) {
			if (!miniGuideHintShown &&
					(LiveTvModel.holder.get().getRecentlyViewedChannels().size() >= 2) &&
					(miniGuideHintCount < ActivityConfigHolder.CONFIG_HOLDER.
							get().getConfigRoot().getSettings().
							getMaxDisplayRecentChannelsHintMiniGuide())) {
				// Example: with a configured maximum of 3 and a stored count of 2, the hint shows
				// and 3 is saved. Later checks fail because 3 < 3 is false.
				showHint();
				miniGuideHintShown = true;
				miniGuideHintCount++;
				Preferences.holder.get().setInt(
					"liveTv2RecentChannelsHintCountMiniGuide", miniGuideHintCount);
			}
		}
	}
	private void maybeShowFullScreenHint() {
		if (!activity.isFinishing() && LiveTvModel.holder.get().isFullScreen()) {
			if (!fullScreenHintShown &&
					(fullScreenHintCount < ActivityConfigHolder.CONFIG_HOLDER.
							get().getConfigRoot().getSettings().
							getMaxDisplayRecentChannelsHintFullScreen()) &&
					(LiveTvModel.holder.get().getRecentlyViewedChannels().size() >= 2)) {
				showHint();
				fullScreenHintShown = true;
				fullScreenHintCount++;
				Preferences.holder.get().setInt(
					"liveTv2RecentChannelsHintCountFullScreen", fullScreenHintCount);
			}			
		}
	}

	private void showHint() {
		// Tablets always use layoutHintFullScreen and phones layoutHintMiniGuide; each of these
		// branches on the current mode itself.
		if (DeviceUtils.isTablet(activity)) {
			layoutHintFullScreen();			
		} else {
			layoutHintMiniGuide();
		}
	}
	
	/**
	 * Example: a strip 1000 px wide gives an offset of 200.
	 */
	private int getHintScrollOffset() {
		// Before measured, returns 0.
		return recentChannelsScroll.getWidth()/5;
	}
	
	private void scrollToHint() {
		if (Build.VERSION.SDK_INT < 11) {
			// Older devices jump straight to the offset; newer ones animate scrollX over 500 ms.
			recentChannelsScroll.scrollTo(getHintScrollOffset(), 0);
		} else {
			ObjectAnimator snapToHint = ObjectAnimator.ofInt(recentChannelsScroll, "scrollX", getHintScrollOffset());
			snapToHint.setDuration(500);
			snapToHint.start();
		}
	}
	
	private void hideHint() {
		hintView.setVisibility(View.GONE);
		if (Build.VERSION.SDK_INT < 11) {
			recentChannelsScroll.scrollTo(0, 0);
		} else {
			ObjectAnimator snapToHint = ObjectAnimator.ofInt(recentChannelsScroll, "scrollX", 0);
			snapToHint.setDuration(500);
			snapToHint.start();
		}
	}
	
	@SuppressLint("NewApi")
	private void layoutHintFullScreen() {
		hintView.setVisibility(View.VISIBLE);
		
		View spaceLeft = activity.findViewById(R.id.liveTv2RecentChannelsHintSpaceLeft);
		View spaceTop = activity.findViewById(R.id.liveTv2RecentChannelsHintSpaceTop);
		View spaceVideo = activity.findViewById(R.id.liveTv2RecentChannelsHintSpaceVideo);
		View spaceBottomRight = activity.findViewById(R.id.liveTv2RecentChannelsHintSpaceBottomRight);
		View textLayout = activity.findViewById(R.id.liveTv2RecentChannelsHintTextLayout);
		View swipeArrow = activity.findViewById(R.id.liveTv2RecentChannelsHintSwipeArrow);
		View video = activity.findViewById(R.id.liveTv2VideoFrame);
		View root = activity.findViewById(R.id.liveTv2ScrollViewContents);
		
		int paddingh;
		// In full screen the side spacers collapse to 0. The video spacer takes the video's width
		// and the root height minus 200 dp, and the horizontal text padding becomes the scroll
		// offset plus 10 dp.
		if (!LiveTvModel.holder.get().isMiniGuide()) {
			paddingh = getHintScrollOffset() + DeviceUtils.dpToPx(activity, 10);
			DeviceUtils.setWidth(spaceLeft, 0);
			DeviceUtils.setHeight(spaceTop, 0);
			DeviceUtils.setWidth(spaceTop, 0);
			DeviceUtils.setWidth(spaceVideo, video.getWidth());
			DeviceUtils.setHeight(spaceVideo, root.
					getHeight() - DeviceUtils.dpToPx(activity, 200));
			DeviceUtils.setHeight(spaceBottomRight, 0);
			DeviceUtils.setWidth(spaceBottomRight, 0);
			DeviceUtils.setWidth(textLayout, video.getWidth());
			DeviceUtils.setWidth(swipeArrow, video.getWidth());
		} else {
			paddingh = DeviceUtils.dpToPx(activity, 20);
			// The spacers frame the video inside root. Example: a 1280x800 root with the video at
			// (40,60) sized 640x360 gives spaceLeft 40, spaceTop 60 high and 1240 wide, and
			// spaceBottomRight 380 high and 600 wide.
			int x = DeviceUtils.getLeftOffset(video, root);
			int y = DeviceUtils.getTopOffset(video, root);
			DeviceUtils.setWidth(spaceLeft, x);
			DeviceUtils.setHeight(spaceTop, y);
			DeviceUtils.setWidth(spaceTop, root.getWidth() - x);
			DeviceUtils.setWidth(spaceVideo, video.getWidth());
			DeviceUtils.setHeight(spaceVideo, video.getHeight());
			DeviceUtils.setHeight(spaceBottomRight, root.getHeight() - (video.getHeight() + y));
			DeviceUtils.setWidth(spaceBottomRight, root.getWidth() - (video.getWidth() + x));
			DeviceUtils.setWidth(textLayout, video.getWidth());
			DeviceUtils.setWidth(swipeArrow, video.getWidth());
		}
		
		// Only the left and right padding change; the top and bottom padding keep their current
		// values.
		textLayout.setPadding(paddingh, textLayout.getPaddingTop(), 
				paddingh, textLayout.getPaddingBottom());
		
		scrollToHint();
	}

	private void layoutHintMiniGuide() {
		// Unlike the tablet layout, the scroll starts before the hint becomes visible.
		scrollToHint();
		hintView.setVisibility(View.VISIBLE);
		
		View spaceTop = activity.findViewById(R.id.liveTv2RecentChannelsHintTopSpace);
		View videoInfo = activity.findViewById(R.id.liveTv2VideoShowInfo);
		View root = activity.findViewById(R.id.liveTv2RootLayout);
		View textLayout = activity.findViewById(R.id.liveTv2RecentChannelsHintTextLayout);
		View swipeArrow = activity.findViewById(R.id.liveTv2RecentChannelsHintSwipeArrow);

		if (!LiveTvModel.holder.get().isMiniGuide()) {
			DeviceUtils.setHeight(spaceTop, 0);
			DeviceUtils.setWeight(spaceTop, 1.0F);
			DeviceUtils.setHeight(textLayout, ViewGroup.LayoutParams.WRAP_CONTENT);
		} else {
			// Example: videoInfo 500 px below root's top with a 60 px swipe arrow gives a spacer
			// 440 px high.
			DeviceUtils.setHeight(spaceTop, DeviceUtils.getTopOffset(videoInfo, root) - 
				swipeArrow.getLayoutParams().height);
			DeviceUtils.setWeight(spaceTop, 0.0F);
			DeviceUtils.setHeight(textLayout, ViewGroup.LayoutParams.MATCH_PARENT);
		}
	}
}
