/*
 * Builds a row of cells for recently viewed live channels from the shared LiveTvModel, sized by
 * device class and mini-guide state. The row is rebuilt whenever the model reports a load, channel
 * change, mode change or stopped playback. While the fragment is resumed, each cell's show info is
 * refreshed once a minute. Tapping a cell opens that channel. Long-pressing starts a drag to the
 * trashcan or, on older platforms, shows a delete confirmation whose removal triggers a rebuild
 * through the same listener.
 */
package com.braranex.android.ui.livetv2;

import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.BHTV.R;
import com.braranex.android.service.livestreaming.LiveStreamingService;
import com.braranex.android.service.livestreaming.RecentChannelEntry;
import com.braranex.android.service.livestreaming.StreamingChannel;
import com.braranex.android.ui.dialogs.ConfirmAlertDialog;
import com.braranex.android.ui.livetv2.LiveTvModel.LiveTvMode;
import com.braranex.android.ui.utils.DeviceUtils;
import com.braranex.android.util.AppLog;

import java.util.ArrayList;

public class LiveTv2RecentChannelsFrag extends Fragment {

  private static final String TAG = LiveTv2RecentChannelsFrag.class.getSimpleName();
  private ViewGroup           channelContainer;
  private int                 trashcanPaddingTop;
  private int                 channelWidth;

  /**
   * Scans the container linearly for the cell's position and returns 0 when the view is not a
   * child, which cannot be told apart from the first cell.
   */
  private int indexOfChild(View child) {
    int result = 0;

    for ( int i =0; i<channelContainer.getChildCount(); i++) {
      if ( child == channelContainer.getChildAt(i) ) {
        result = i;
        break;
      }
    }
    return result;
  }

  /**
   * Rebuilds the row on model events; channel and mode changes wait 500 ms first, and
   * populateChannels itself does nothing unless the fragment is resumed with a live activity.
   */
  private LiveTvListener dataListener = new LiveTvListenerAdapter() {
    @Override
    public void onLoaded() {
      populateChannels();
    }

    @Override
    public void onChannelChanged(StreamingChannel currentChannel) {
      getView().postDelayed(new Runnable() { public void run() { populateChannels(); } }, 500);
    }

    @Override
    public void onModeChanged(LiveTvMode mode) {
      getView().postDelayed(new Runnable() { public void run() { populateChannels(); } }, 500);
    }

    @Override
    public void onPlaybackStopped() {
      getView().post(new Runnable() { public void run() { populateChannels(); } });
    }
  };


  private View.OnClickListener clickListener = new View.OnClickListener() {

    @Override
    public void onClick(View view) {
      StreamingChannel channel = ((LiveTv2RecentChannelCell)view).getChannel();
      LiveTv2ChannelOpener.openChannel((LiveTv2BaseActivity) getActivity(), channel, indexOfChild(view), false, true);
    }
  };

  /**
   * Each run refreshes every cell and posts itself again 60 s later, so the cycle ends once
   * canRefresh fails or onPause removes the pending post.
   */
  private Runnable refreshTask = new Runnable() {

    @Override
    public void run() {
      if ( canRefresh() ) {
        refreshAllShowInfo();
        scheduleRefresh();
      }
    }

  };

  private View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
    @Override
    public boolean onLongClick(View view) {
      LiveTv2RecentChannelCell cell = (LiveTv2RecentChannelCell)view;
      // From API 11 the cell is dragged with its show card hidden and its trashcan shown; earlier
      // versions ask for confirmation instead.
      if ( android.os.Build.VERSION.SDK_INT >= 11 ) {
        cell.startDrag();
        cell.setShowCardVisibility(View.INVISIBLE);
        cell.setDeleteTrashcanVisibility(View.VISIBLE);
      } else {
        confirmDelete(cell.getChannel());
      }
      // Returning true consumes the long press, so the click listener does not also open the
      // channel.
      return true;
    }
  };

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View ret = inflater.inflate(R.layout.livetv2_recent_channels_frag, null);
    return ret;
  }

  @Override
  public void onActivityCreated(@Nullable Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    LiveTvModel.holder.get().addListener(dataListener);


  }

  @Override
  public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // Must be assigned before populateChannels, which clears and fills this container.
    channelContainer = (ViewGroup)getView().findViewById(R.id.liveTvRecentChannelsContainer);
    populateChannels();
  }

  @Override
  public void onResume() {
    super.onResume();
    scheduleRefresh();
  }

  @Override
  public void onPause() {
    super.onPause();
    getView().removeCallbacks(refreshTask);
  }

  private boolean canRefresh() {
    // All four conditions must hold; a detached, paused or finishing fragment neither refreshes
    // nor rebuilds.
    return !isDetached() && isResumed() && getActivity() != null && !getActivity().isFinishing();
  }

  private void scheduleRefresh() {
    if ( canRefresh() ) {
      getView().postDelayed(refreshTask, 60000L);
    }
  }

  private void refreshAllShowInfo() {
    AppLog.info(TAG, "refreshAllShowInfo()");
    for (int i = 0, lim = channelContainer.getChildCount(); i < lim; ++i) {
      LiveTv2RecentChannelCell cell = (LiveTv2RecentChannelCell)channelContainer.getChildAt(i);
      cell.refreshShowInfo();
    }
  }



  private void populateChannels() {
    if ( canRefresh() ) {

      if(DeviceUtils.isTablet(getActivity())){

        // Tablet example: outside mini-guide mode with a 1200 px screen height, cells are 720 px
        // wide; in mini-guide mode the model's position is used directly as the width.
        channelWidth = LiveTvModel.holder.get().isMiniGuide() ? LiveTvModel.holder.get().getPosition() : (int)(DeviceUtils.getScreenHeight(getActivity()) *.60f);
        trashcanPaddingTop = LiveTvModel.holder.get().isMiniGuide() ? DeviceUtils.dpToPx(getActivity(),50) : DeviceUtils.dpToPx(getActivity(),100);

      }else if(DeviceUtils.isLargeScreen(getActivity())){

        // Large screens scale the model position by 0.75 in mini-guide mode, so 800 becomes 600,
        // and otherwise use 80% of the screen height.
        channelWidth = LiveTvModel.holder.get().isMiniGuide() ? (int) (LiveTvModel.holder.get().getPosition() *.75f) : (int)(DeviceUtils.getScreenHeight(getActivity()) * .80f);
        trashcanPaddingTop = LiveTvModel.holder.get().isMiniGuide() ? DeviceUtils.dpToPx(getActivity(),10) : DeviceUtils.dpToPx(getActivity(),60);

      }else{

        channelWidth = LiveTvModel.holder.get().isMiniGuide() ? (int)(LiveTvModel.holder.get().getPosition() * .60f) : (int)(DeviceUtils.getScreenHeight(getActivity()) *.60f);
        trashcanPaddingTop = LiveTvModel.holder.get().isMiniGuide() ? DeviceUtils.dpToPx(getActivity(),5) : DeviceUtils.dpToPx(getActivity(),50);

      }

      // Clearing first keeps repeated rebuilds from stacking duplicate cells.
      channelContainer.removeAllViewsInLayout();
      ArrayList<StreamingChannel> channels = LiveTvModel.holder.get().getRecentlyViewedChannels();
      // the first entry is skipped; at most eight cells are shown
      for( int i =1; (channels != null) && (i < channels.size()) && (i < 9); ++i ) {
        LiveTv2RecentChannelCell cellView = (LiveTv2RecentChannelCell) View.inflate(getActivity(), R.layout.livetv2_recent_channel_cell, null);
        cellView.setChannel(channels.get(i));
        cellView.setOnClickListener(clickListener);
        cellView.setOnLongClickListener(longClickListener);
        // A zero width, such as a zero model position in mini-guide mode, leaves the cell at its
        // layout's default sizes.
        if ( channelWidth != 0 ) {
          cellView.setLayoutWidth(channelWidth);
          cellView.setShowCardHeight(channelWidth);
          cellView.setDeleteTrashcanPaddingTop(trashcanPaddingTop);
        }
        channelContainer.addView(cellView);
      }
    }
  }

  /**
   * Removes the channel from the recently played list, keyed by getTmsId() and channel number,
   * then signals stopped playback, which makes this fragment's own listener repopulate the row.
   */
  private void confirmDelete(final StreamingChannel channel) {

    new ConfirmAlertDialog(getActivity()) {

      @Override
      public void onPositive() {
         LiveStreamingService.instance.get().getRecentlyPlayed().removeRecent(new RecentChannelEntry(channel.getTmsId(), channel.getChannelNumberInt()));
         LiveTvModel.holder.get().notifyPlaybackStopped();
      }

    }.setTitle("Delete").setMessage("Remove \"" + channel.getNetworkName() + "\" from recently viewed?" ).show();

  }

}
