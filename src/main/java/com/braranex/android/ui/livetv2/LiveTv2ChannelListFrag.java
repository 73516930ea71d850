/*
 * Shows LiveTvModel's sorted channel list in a ListView and keeps it in step with model events
 * through streamingListener. Tapping a row opens that channel through LiveTv2ChannelOpener, using
 * the row position as the index. Channel, sort and list changes schedule a scroll to the current
 * channel after 500 ms. A 60-second redraw loop starts in onViewCreated, stops when the fragment
 * is detached and is cancelled in onDestroyView.
 */
package com.braranex.android.ui.livetv2;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.TextView;

import com.BHTV.R;
import com.braranex.android.service.livestreaming.StreamingChannel;
import com.braranex.android.ui.utils.ListViewWithOverScrollListener;
import com.braranex.android.util.AppLog;

import java.util.ArrayList;

public class LiveTv2ChannelListFrag extends Fragment {
    private static final String TAG = LiveTv2ChannelListFrag.class.getSimpleName();

    private TextView loadingTextView;
    private ListViewWithOverScrollListener channelListView;
    private ChannelAdapter channelAdapter;

    private LiveTvListenerAdapter streamingListener = new LiveTvListenerAdapter() {
        @Override
        public void onLoaded() {
            refreshChannels();
            updateLoadingText();
        }

        @Override
        public void onError(Throwable e) {
            updateLoadingText();
        }

        @Override
        public void onChannelsChanged(ArrayList<StreamingChannel> channels) {
            // The new list replaces the adapter contents directly; sort changes below fetch the
            // sorted list from the model instead.
            channelAdapter.setChannels(channels);
            scheduleScrollToCurrent();
        }

        @Override
        public void onSortOrderChanged(LiveTvModel.SortOrder order) {
            channelAdapter.setChannels(LiveTvModel.holder.getInstance().getSortedChannels());
            scheduleScrollToCurrent();
        }

        @Override
        public void onChannelChanged(StreamingChannel channel) {
            channelAdapter.notifyDataSetChanged();
            scheduleScrollToCurrent();
        }

        @Override
        public void onModeChanged(LiveTvModel.LiveTvMode mode) {
            // Entering mini guide jumps straight to the current channel with no animation or
            // delay.
            if (mode == LiveTvModel.LiveTvMode.MiniGuide) {
                scrollToCurrentChannel();
            }
        }

        public void onStatusChanged() {
        }
    };

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            // Rows must be LiveTv2ChannelRow views; the position is the index in the adapter's
            // sorted order.
            LiveTv2ChannelRow channelRow = (LiveTv2ChannelRow) view;
            StreamingChannel channel = channelRow.getChannel();

            LiveTv2ChannelOpener.openChannel((LiveTv2BaseActivity) getActivity(), channel, position, false, false);
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View mRootView = inflater.inflate(R.layout.livetv2_channel_list_frag, null);

        loadingTextView = (TextView) mRootView.findViewById(R.id.loadingTextView);
        channelListView = (ListViewWithOverScrollListener) mRootView.findViewById(R.id.liveTv2ChannelListView);
        channelListView.setOverScrollListener(overScrollListener);

        // The adapter is created before the listener is added, because every callback uses it.
        channelAdapter = new ChannelAdapter(getActivity());

        getStreaming().addListener(streamingListener);
        channelListView.setAdapter(channelAdapter);
        channelListView.setOnItemClickListener(itemClickListener);
        channelListView.setOnScrollListener(scrollListener);
        refreshChannels();
        updateLoadingText();

        return mRootView;
    }

    // Only schedule refresh task once view is created
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        scheduleRefresh();
    }

    @Override
    public void onDestroyView() {
        // getView() is still non-null before super runs, so the pending refresh can be removed
        // before the view goes away.
        getView().removeCallbacks(refreshTask);
        super.onDestroyView();
    }

    private ListViewWithOverScrollListener.OverScrollListener overScrollListener = new ListViewWithOverScrollListener.OverScrollListener() {
        @Override
        public void onOverScroll(int deltaY) {
            // Only a negative delta pauses playback; positive deltas are ignored.
            if (deltaY < 0) {
                LiveTvModel.holder.getInstance().notifyPlaybackPaused();
            }
        }
    };

    private Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            // Stopping here without rescheduling ends the loop once the fragment is detached or
            // the activity is finishing.
            if (isAdded() && !getActivity().isFinishing()) {
                AppLog.info(TAG, "refreshTask.run() refreshing list");
                channelAdapter.notifyDataSetChanged();
                scheduleRefresh();
            } else {
                AppLog.info(TAG, "refreshTask.run() quiting refresh");
            }
        }
    };

    private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        }
    };

    private void scheduleRefresh() {
        // getView() is null until onCreateView returns, so this is first called from
        // onViewCreated.
        getView().postDelayed(refreshTask, 60000);
    }

    private void refreshChannels() {
        // Before the model is loaded, the adapter keeps whatever list it already holds.
        if (getStreaming().isLoaded()) {
            channelAdapter.setChannels(getStreaming().getSortedChannels());
        }
    }

    private LiveTvModel getStreaming() {
        return LiveTvModel.holder.getInstance();
    }


    private void updateLoadingText() {
        // The error text takes priority over "Loading...", and the text view is hidden once the
        // model is loaded.
        loadingTextView.setText(getStreaming().hasError() ? "Live TV is not available at this time.\n\nPlease try again later." : "Loading...");
        loadingTextView.setVisibility(getStreaming().isLoaded() ? View.GONE : View.VISIBLE);
    }

    private void scrollToCurrentChannel() {
        final int position = channelAdapter.indexOfChannel(LiveTvModel.holder.getInstance().getCurrentChannel());
        // -1 means the current channel is not in the adapter's list, and nothing is selected.
        if (position != -1) {
            channelListView.setSelection(position);
        }
    }

      private void scheduleScrollToCurrent() {
        // Each event posts its own scroll; earlier ones are not cancelled, so several can run in
        // turn.
        channelListView.postDelayed(new Runnable() {
            @Override
            public void run() {
                centerCurrentChannel();
            }
        }, 500);
      }

    // Jumps near the current channel when it is far off screen, then smooth scrolls to it
    private void centerCurrentChannel() {
        final int position = channelAdapter.indexOfChannel(getStreaming().getCurrentChannel());
        if (position != -1) {
            int firstVisible = channelListView.getFirstVisiblePosition();
            // Currently playing is at least 7 entries above our first visible position
            if (position < firstVisible - 7 && channelListView.getCount() > position + 7) {
                channelListView.setSelection(position + 7);
            } else if (position > firstVisible + 7 && channelListView.getCount() > position - 7) {
                channelListView.setSelection(position - 7);
            }
            // The 200 ms delay lets the jump take effect before the smooth scroll starts.
            channelListView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    channelListView.smoothScrollToPosition(position);
                }
            }, 200);
        }

    }

}
