/*
 * Hosts the tablet live TV screen: a navigation bar, a mini guide 40% of the screen wide, a video
 * area sized to the remaining width less 80 dp, and a recent channels container. On creation it
 * offsets the navigation bar, sizes the guide and video, and registers with the shared
 * LiveTvModel. Model mode changes switch between full screen (black background, navigation hidden)
 * and mini guide (app background, video resized beside the guide). Starting playback toggles full
 * screen through a paired enter and exit transition.
 */
package com.braranex.android.ui.livetv2;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.BHTV.R;
import com.braranex.android.service.devprefs.DeveloperPreferenceStore;
import com.braranex.android.ui.livetv2.LiveTvModel.LiveTvMode;
import com.braranex.android.ui.navigation.NavigationBarHelper;
import com.braranex.android.ui.player.AbrConfiguredPlayer;
import com.braranex.android.ui.utils.DeviceUtils;
import com.braranex.android.util.DeviceUtil;

public class LiveTv2TabletActivity extends LiveTv2BaseActivity {

  NavigationBarHelper     navigation;
  ViewGroup               rootLayout;
  private ExitFullScreenTransition exitFullScreenTransition;

  private LiveTvListener dataListener = new LiveTvListenerAdapter() {
    @Override
    public void onModeChanged(LiveTvMode mode) {
      switch(mode) {
        case FullScreen:
          rootLayout.setBackgroundColor(Color.BLACK);
          navigation.getRootView().setVisibility(View.GONE);
          adjustVideoLayoutWidth();
          break;
        case MiniGuide:
          rootLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.shr_app_bgrd));
          navigation.getRootView().setVisibility(View.VISIBLE);
          sizeVideoBesideGuide();
          break;
      }
    }

    @Override
    public void onPlaybackStarted() {
      toggleFullScreen();
    }

    // On API 16 and later, or when the system UI is showing, a playback request goes to the model;
    // otherwise showSystemUi2 is called instead.
    @Override
    public void onDestroy() {
      if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
        LiveTvModel.holder.get().notifyPlaybackRequested();
      } else if (isSystemUiVisible()) {
        LiveTvModel.holder.get().notifyPlaybackRequested();
      } else {
        showSystemUi2();
      }
    }
  };

  /**
   * Resets the recent channels scroll first and acts only in its onScrollReset callback. With the
   * fade developer option it dims; otherwise it enters full screen from mini-guide mode or exits
   * from any other mode.
   */
  final void toggleFullScreen() {
    new RecentChannelsScroller() {

      @Override
      public void onScrollReset() {
        if ( DeveloperPreferenceStore.getInstance().isLiveTv2UseFadeAnimation() ) {
          new FullScreenDimmer(LiveTv2TabletActivity.this).fadeDimmer();
        } else {
          LiveTv2TabletVideoFrag videoFragment = (LiveTv2TabletVideoFrag) getSupportFragmentManager().findFragmentById(R.id.liveTv2VideoFragment);
          AbrConfiguredPlayer player = videoFragment.getPlayer();
          // Entering full screen stores the exit transition in exitFullScreenTransition; the else
          // branch relies on that earlier assignment and throws if none was made.
          if ( LiveTvModel.holder.get().getMode() == LiveTvMode.MiniGuide ) {
             // The exit transition is built with the same player at entry time, ready for the next
             // toggle out of full screen.
             exitFullScreenTransition = new ExitFullScreenTransition(LiveTv2TabletActivity.this, player);
            new EnterFullScreenTransition(LiveTv2TabletActivity.this, player).enterFullScreen();
          } else {
            exitFullScreenTransition.exitFullScreen();
          }
        }
      }

    }.resetScroll(this);
  }

  @Override
  protected void onCreateHook(Bundle savedInstanceState) {
    super.onCreateHook(savedInstanceState);
    navigation = new NavigationBarHelper(this);
    // From API 16 the navigation bar is pushed down by the status bar height; when
    // DeviceUtil.isKindle() and isTablet both hold, it also gets a right offset equal to the
    // navigation bar width.
    if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN ) {
      DeviceUtils.setTopOffset(navigation.getRootView(), DeviceUtils.getStatusBarHeight(this));
      if ( DeviceUtil.isKindle() && DeviceUtils.isTablet(this) )  {
        DeviceUtils.setRightOffset(navigation.getRootView(), DeviceUtils.getNavigationBarWidth(this));
      }
    }
    if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && DeviceUtil.isKindle() && DeviceUtils.isTablet(this) ) {
      View rightView = findViewById(R.id.liveTv2RecentChannelsContainer);
      // Only the right padding grows, by the navigation bar width, and the other paddings stay as
      // set in the layout.
      rightView.setPadding(rightView.getPaddingLeft(), rightView.getPaddingTop(), rightView.getPaddingRight() + DeviceUtils.getNavigationBarWidth(this), rightView.getPaddingBottom());
    }

    rootLayout = (ViewGroup) findViewById(R.id.liveTv2RootLayout);

    // Mini-guide width must be set before sizeVideoBesideGuide(), which subtracts it from the
    // screen width.
    sizeMiniGuide();

    sizeVideoBesideGuide();

    LiveTvModel.holder.get().addListener(dataListener);
  }

  private void sizeMiniGuide() {
    int guideWidth = DeviceUtils.getScreenWidth(this);


    View miniGuideContainer = findViewById(R.id.liveTv2MiniGuideFragContainer);
    // Integer math: a 1280 px wide screen gives 512 px, and the container and the fragment get the
    // same width.
    DeviceUtils.setWidth(miniGuideContainer, (guideWidth * 40) / 100); // guide uses 2/5 width
    View miniGuideFragment = findViewById(R.id.liveTv2MiniGuideFrag);
    DeviceUtils.setWidth(miniGuideFragment, (guideWidth * 40) / 100); // guide uses 2/5 width
  }

  final void sizeVideoBesideGuide() {
    View miniGuideContainer = findViewById(R.id.liveTv2MiniGuideFragContainer);
    View videoContainer = findViewById(R.id.liveTv2VideoFragmentContainer);
    View videoFragment = findViewById(R.id.liveTv2VideoFragment);
    // Example: a 1280 px screen, a 512 px guide and 80 dp at density 2 (160 px) give a 608 px
    // video width.
    int videoContainerWidth = DeviceUtils.getScreenWidth(this) - miniGuideContainer.getLayoutParams().width - DeviceUtils.dpToPx(this, 80);

    if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && DeviceUtil.isKindle() && DeviceUtils.isTablet(this) ) {
      videoContainerWidth -= DeviceUtils.getNavigationBarWidth(this);
    }

    ViewGroup.LayoutParams params = videoContainer.getLayoutParams();
    params.width = videoContainerWidth;
    videoContainer.setLayoutParams(params);
    DeviceUtils.setWidth(videoFragment, videoContainerWidth);
  }

  @Override
  public void onBackPressed() {
    // In full screen, Back sends a playback request to the model instead of leaving the activity.
    if ( LiveTvModel.holder.get().isFullScreen() ) {
      LiveTvModel.holder.get().notifyPlaybackRequested();
    } else {
      super.onBackPressed();
    }
  }
}
