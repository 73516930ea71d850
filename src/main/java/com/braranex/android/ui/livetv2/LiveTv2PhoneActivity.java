/*
 * Phone live TV screen: onCreateHook finds the views, installs the mini-guide listener on the root
 * layout, registers modelListener with the shared LiveTvModel and posts an initial slide of the
 * guide below the video. Device rotation drives the mode: onConfigurationChanged maps landscape to
 * FullScreen and anything else to MiniGuide, then resizes the scroll view container. Some paths
 * pin the requested orientation, such as back in full screen or the model's onDestroy callback.
 * The OrientationEventListener releases that pin back to SENSOR once the physical angle matches
 * it. That listener is enabled in onResumeLoggedIn and disabled in onPauseHook.
 */
package com.braranex.android.ui.livetv2;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.BHTV.R;
import com.braranex.android.service.ServiceManager;
import com.braranex.android.service.livestreaming.StreamingChannel;
import com.braranex.android.ui.utils.AspectRatioRelativeLayout;
import com.braranex.android.ui.utils.DeviceUtils;
import com.braranex.android.ui.utils.SppImages;
import com.braranex.android.util.AppLog;

public class LiveTv2PhoneActivity extends LiveTv2BaseActivity {

  LiveTv2PhoneRootLayout rootLayout;
  View phoneHeader;
  View backButton;

  private ImageButton searchButton;

  private AspectRatioRelativeLayout scrollViewContainer;
  private LiveTv2PhoneHorizontalScrollView horizontalScrollView;
  private ImageButton expandButton;

  private OrientationEventListener orientationListener;

  private LiveTv2PhoneRootLayout.MiniGuideListener rootLayoutListener;

  {
    // On API below 11 the expand button stays visible and only its arrow image and tag swap; the
    // tag is what the click handler reads ("upArrow" drags over, anything else drags below). On 11
    // and up the button fades in when the guide covers the video and fades out when it drops
    // below. The visibility check stops a repeated event from replaying the fade and the model
    // call.
    rootLayoutListener = new LiveTv2PhoneRootLayout.MiniGuideListener() {
      @Override
      public void onMiniGuideOverVideo() {
        if (Build.VERSION.SDK_INT < 11) {
          expandButton.setImageDrawable(getResources().getDrawable(R.drawable.arrow_down_white));
          expandButton.setTag("downArrow");
        } else {
          if (expandButton.getVisibility() != View.VISIBLE) {
            expandButton.setVisibility(View.VISIBLE);
            AlphaAnimation anim = new AlphaAnimation(0.0f, 1.0f);
            anim.setFillBefore(true);
            // Fill after keeps the end alpha once the 300 ms fade finishes, instead of snapping
            // back.
            anim.setFillAfter(true);
            anim.setDuration(300);
            expandButton.startAnimation(anim);
            // Reload is requested only when the button actually goes from hidden to shown.
            LiveTvModel.holder.get().requestReload();
          }
        }
      }

      @Override
      public void onMiniGuideBelowVideo() {

        if (Build.VERSION.SDK_INT < 11) {
          expandButton.setImageDrawable(getResources().getDrawable(R.drawable.arrow_up_white));
          expandButton.setTag("upArrow");
        } else {
          if (expandButton.getVisibility() == View.VISIBLE) {
            expandButton.setVisibility(View.INVISIBLE);
            AlphaAnimation anim = new AlphaAnimation(1.0f, 0.0f);
            anim.setFillBefore(true);
            anim.setFillAfter(true);
            anim.setDuration(300);
            expandButton.startAnimation(anim);
            // Refresh is requested only when the button actually goes from shown to hidden.
            LiveTvModel.holder.get().requestRefresh();
          }
        }
      }
    };
  }

  /**
   * Any angle that is not portrait counts as landscape, including the exact boundaries 45, 135,
   * 225 and 315.
   */
  private boolean isLandscapeAngle(final int orientation) {
    return !isPortraitAngle(orientation);
  }

  private boolean isPortraitAngle(final int orientation) {
    // Angles are degrees from OrientationEventListener; portrait means within 45 of 0 or 180, e.g.
    // 30 or 200 is portrait, 90 or 270 is landscape. ORIENTATION_UNKNOWN (-1) is below 45, so it
    // counts as portrait.
    if (orientation > 315 || orientation < 45)  return true;
    if (orientation > 135 && orientation < 225) return true;
    return false;
  }

  private LiveTvListener modelListener = new LiveTvListenerAdapter() {

    // The progress dialog shown in onCreateHook stays up until the channel data has loaded or
    // failed.
    @Override
    public void onLoaded() {
      dismissProgressDialogs();
    }

    @Override
    public void onError(Throwable error) {
      dismissProgressDialogs();
    }

    @Override
    public void onChannelChanged(final StreamingChannel channel) {
      // A channel change while in mini guide mode drops the guide below the video.
      if (LiveTvModel.holder.get().isMiniGuide()) {
        LiveTv2PhoneActivity.this.rootLayout.dragMiniGuideBelowVideo();
      }
    }

    @Override
    public void onModeChanged(LiveTvModel.LiveTvMode mode) {
      // The header and its back button exist only in MiniGuide mode and take no space in
      // FullScreen.
      LiveTv2PhoneActivity.this.phoneHeader.setVisibility(mode == LiveTvModel.LiveTvMode.MiniGuide ? View.VISIBLE : View.GONE);
      LiveTv2PhoneActivity.this.backButton.setVisibility(mode == LiveTvModel.LiveTvMode.MiniGuide ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onPlaybackPaused() {
      // Paused playback drops the guide below the video unless it is already there.
      if (!LiveTv2PhoneActivity.this.rootLayout.isMiniGuideBelowVideo()) {
        LiveTv2PhoneActivity.this.rootLayout.dragMiniGuideBelowVideo();
      }
    }

    @Override
    public void onDestroy() {

      // On API 16 and up the orientation is pinned directly; below 16 it is pinned only while
      // system UI is visible, otherwise the system UI is shown instead.
      if (Build.VERSION.SDK_INT >= 16) {
        applyRequestedOrientation();
      } else {
        if (isSystemUiVisible()) {
          applyRequestedOrientation();
        } else {
          showSystemUi2();
        }
      }
    }

    private void applyRequestedOrientation() {
      // Requests the orientation of the opposite mode: FullScreen asks for portrait, MiniGuide for
      // sensor landscape, so the resulting configuration change switches the mode in
      // onConfigurationChanged.
      switch (LiveTvModel.holder.get().getMode()) {
        case FullScreen:
          LiveTv2PhoneActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
          break;
        case MiniGuide:
          LiveTv2PhoneActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
          break;
        default:
          // unchanged
          break;
      }
    }
  };

  @Override
  protected void onCreateHook(Bundle savedInstanceState) {

    super.onCreateHook(savedInstanceState);

    rootLayout = (LiveTv2PhoneRootLayout) findViewById(R.id.liveTv2RootLayout);
    // Must be set before any slide completes, since the root layout calls its listener without a
    // null check.
    rootLayout.setListener(rootLayoutListener);

    expandButton = (ImageButton) findViewById(R.id.liveTv2ExpandButton);
    // Initial button state per API: on 11 and up it starts hidden with the downArrow tag and
    // appears through onMiniGuideOverVideo; below 11 it shows the up arrow.
    if (Build.VERSION.SDK_INT >= 11) {
      expandButton.setVisibility(View.INVISIBLE);
      expandButton.setTag("downArrow");
    } else {
      expandButton.setImageDrawable(getResources().getDrawable(R.drawable.arrow_up_white));
      expandButton.setTag("upArrow");
      expandButton.setVisibility(View.VISIBLE);
    }

    expandButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Both branches above set a tag, so getTag() is never null here.
        if ("upArrow".equalsIgnoreCase(v.getTag().toString())) {
          rootLayout.dragMiniGuideOverVideo();
        } else {
          rootLayout.dragMiniGuideBelowVideo();
        }
      }
    });

    this.phoneHeader = findViewById(R.id.phoneHeaderLayout);
    this.backButton = findViewById(R.id.phoneHeaderBackButton);
    this.backButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        AppLog.info("LiveTv2PhoneActivity", "onClick() back button clicked");
        finish();
      }
    });

    this.searchButton = (ImageButton)findViewById(R.id.phoneSearchButton);

    horizontalScrollView =
        (LiveTv2PhoneHorizontalScrollView) findViewById(R.id.liveTv2HorizontalScrollView);
    // The logo, the second button and the search button fade as the channel strip scrolls.
    horizontalScrollView.setViewsToDimForRecentChannels(
        findViewById(R.id.sppBhnLogo),
        findViewById(R.id.oohButton),
        searchButton);
    horizontalScrollView.setRecentChannelsLabel(
        findViewById(R.id.recentChannelsLabel));

    SppImages.applySppLogo((ImageView)findViewById(R.id.sppBhnLogo), getApplicationContext());

    if (Build.VERSION.SDK_INT >= 16) {
      // On API 16 and up the root is pushed down by the status bar height so content starts below
      // it.
      DeviceUtils.setViewTopMargin(rootLayout, DeviceUtils.getStatusBarHeight(this));
    }

    scrollViewContainer = (AspectRatioRelativeLayout) findViewById(R.id.liveTv2PhoneScrollViewContainer);

    // Dismissed by modelListener on onLoaded or onError.
    showProgressDialog("");

    LiveTvModel.holder.get().addListener(modelListener);

    orientationListener = new OrientationEventListener(this) {
      @Override
      public void onOrientationChanged(final int orientation) {
        // Once the device is physically held in the pinned orientation, the pin is replaced by
        // SENSOR so later rotation works again. Example: back in full screen requests portrait;
        // when the angle reads 10, the request becomes SENSOR, and turning to landscape re-enters
        // full screen.
        if (LiveTv2PhoneActivity.this.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE &&
            isLandscapeAngle(orientation)) {
          LiveTv2PhoneActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        }
        if (LiveTv2PhoneActivity.this.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT &&
            isPortraitAngle(orientation)) {
          LiveTv2PhoneActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        }
      }
    };

    final Window window = getWindow();
    // Posted so it runs after layout, when scrollViewContainer.getBottom(), the slide target, has
    // a measured value.
    window.getDecorView().post(new Runnable() {
      @Override
      public void run() {
        LiveTv2PhoneActivity.this.rootLayout.dragMiniGuideBelowVideo();
      }
    });
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    AppLog.info("LiveTv2PhoneActivity", "onConfigurationChanged() newConfig=", newConfig);
    super.onConfigurationChanged(newConfig);

    // Nothing is adjusted until ServiceManager is ready, since every branch below uses
    // LiveTvModel.
    if (ServiceManager.isReady()) {

      // Only ORIENTATION_LANDSCAPE gives FullScreen; portrait or undefined both give MiniGuide.
      final LiveTvModel.LiveTvMode newMode =
          newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE ?
              LiveTvModel.LiveTvMode.FullScreen :
              LiveTvModel.LiveTvMode.MiniGuide;

      LiveTvModel.holder.get().setMode(newMode);
      adjustVideoLayoutWidth();
      // The mode is read back from the model rather than taken from newMode.
      if (LiveTvModel.holder.get().getMode() == LiveTvModel.LiveTvMode.MiniGuide) {
        if (Build.VERSION.SDK_INT >= 16) {
          DeviceUtils.setViewTopMargin(rootLayout, DeviceUtils.getStatusBarHeight(this));
          DeviceUtils.setViewTopMargin(scrollViewContainer, getResources()
              .getDimensionPixelSize(R.dimen.PhoneHeaderHeight));
        } else {
          // This helper only mutates the params object; the setLayoutParams call below is what
          // applies the margin.
          setViewTopMargin(scrollViewContainer, getResources()
              .getDimensionPixelSize(R.dimen.PhoneHeaderHeight));
        }

        // Restores the expand button when the guide was left covering the video.
        if (rootLayout.isMiniGuideOverVideo()) {
          expandButton.setVisibility(View.VISIBLE);
        }

        // Passes 0.5625 as the container's height multiplier with WRAP_CONTENT height. In full
        // screen the multiplier is 0 and both dimensions match the parent.
        scrollViewContainer.setHeightMultiplierOfWidth(9 / 16.f);
        ViewGroup.LayoutParams layoutParams = scrollViewContainer.getLayoutParams();
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        scrollViewContainer.setLayoutParams(layoutParams);

      } else {
        if (Build.VERSION.SDK_INT >= 16) {
          DeviceUtils.setViewTopMargin(rootLayout, 0);
          DeviceUtils.setViewTopMargin(scrollViewContainer, 0);
        } else {
          setViewTopMargin(scrollViewContainer, 0);
        }

        scrollViewContainer.setHeightMultiplierOfWidth(0);

        ViewGroup.LayoutParams layoutParams = scrollViewContainer.getLayoutParams();
        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        scrollViewContainer.setLayoutParams(layoutParams);

        scrollViewContainer.setVisibility(View.VISIBLE);
      }

      showChannelSelector();
    }
  }

  public int getLayoutType() {
    return 1;
  }

  @Override
  protected void onResumeLoggedIn() {
    super.onResumeLoggedIn();
    adjustVideoLayoutWidth();

    // Null-checked because the listener is created only in onCreateHook.
    if (orientationListener != null)
      orientationListener.enable();
  }

  @Override
  protected void onPauseHook() {
    super.onPauseHook();
    if (orientationListener != null)
      orientationListener.disable();
  }

  @Override
  public void onBackPressed() {
    if(ServiceManager.isReady()) {
      // In full screen, back requests portrait, which through onConfigurationChanged returns to
      // the mini guide instead of leaving. When the service is not ready, back does nothing.
      if (LiveTvModel.holder.get().isFullScreen()) {
        // switch back to mini guide
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
      } else {
        super.onBackPressed();
      }
    }
  }

  private void setViewTopMargin(View view, int topMarginPixels) {
    // Casts to FrameLayout.LayoutParams, so the view's parent must be a FrameLayout, or this
    // throws ClassCastException; no layout request is made here.
    FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) view.getLayoutParams();
    layoutParams.setMargins(0, topMarginPixels, 0, 0);
  }
}
