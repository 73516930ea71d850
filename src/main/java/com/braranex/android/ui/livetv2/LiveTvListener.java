/*
 * Declares the callbacks through which LiveTvModel announces state changes, such as loading,
 * errors, channel, filter, sort order, mode, guide visibility, playback and screen lifecycle, to
 * the views that registered with it. The model never calls a view directly: it calls one
 * LiveTvListenerList, which repeats each call to every registered listener in turn.
 */
package com.braranex.android.ui.livetv2;

import com.braranex.android.service.livestreaming.StreamingChannel;
import com.braranex.android.service.livestreaming.StreamingShow;
import com.braranex.android.service.livestreaming.filter.ChannelFilter;

import java.util.ArrayList;

/** listens to changes in the model */
public interface LiveTvListener
{
    public void onRefresh();
    public void onReload();
    public void onModeChanged(LiveTvModel.LiveTvMode liveTv2Mode);
    public void onResume();
    public void onStop();
    public void onLoaded();
    public void onError(Throwable error);
    public void onChannelChanged(StreamingChannel currentChannel);
    public void onChannelFilterChanged(ChannelFilter filter);
    public void onSortOrderChanged(LiveTvModel.SortOrder sortOrder);
    public void onChannelsChanged(ArrayList<StreamingChannel> channels);
    public void onNowShowChanged(StreamingShow nowShow);
    public void onGuideVisibilityChanged(boolean guideVisible);
    /**
     * Sent by the model's timed task after the current show ends, with the channel's now-show at
     * that moment; onNowShowChanged is a separate event, sent only from notifyNowShowChanged.
     */
    public void onShowLoaded(StreamingShow nowShow);
    public void onPlaybackStarted();
    public void onPlaybackStopped();
    public void onPlaybackPaused();
    public void onShown();
    public void onHidden();
    public void onDestroy(); 
}
