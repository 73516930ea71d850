/*
 * Holds the Live TV screen's shared state, such as load status, current channel, sort order,
 * display mode and guide visibility, in the one instance kept by holder, and turns each change
 * into a LiveTvListener event. refreshLiveStreaming loads the channel data in the background and,
 * on success, restores the saved sort order and selected filter, each of which sends listeners a
 * newly sorted channel list. resolveChannelToPlay picks a channel through a chain of fallbacks,
 * and setCurrentChannel announces that channel and schedules a now-show refresh for when its show
 * ends. reset clears the load state, current channel, mode and all listeners.
 */
package com.braranex.android.ui.livetv2;

import android.app.Activity;
import android.os.Handler;

import com.BHTV.R;
import com.braranex.android.service.ServiceSingleton;
import com.braranex.android.service.auth.BhtvLoginService;
import com.braranex.android.service.livestreaming.LiveStreamingService;
import com.braranex.android.service.livestreaming.StreamingChannel;
import com.braranex.android.service.livestreaming.StreamingChannelList;
import com.braranex.android.service.livestreaming.StreamingShow;
import com.braranex.android.service.livestreaming.filter.ChannelFilter;
import com.braranex.android.service.livestreaming.filter.ChannelFilterManager;
import com.braranex.android.service.networkstatus.NetworkStatusService;
import com.braranex.android.service.storage.StringListStorage;
import com.braranex.android.ui.base.BHNApplication;
import com.braranex.android.ui.channelchanger.AutoChannelChanger;
import com.braranex.android.ui.channelchanger.PlayerController;
import com.braranex.android.util.AppLog;
import com.braranex.android.util.async.BackgroundTask;

import java.io.IOException;
import java.util.ArrayList;

/**
 * this class is where the model data of the Live TV page will live. A single instance
 * is kept by {@link #holder}.
 *
 * The Model layer uses an event-driven architecture.  The View layer registers
 * for events from the Model layer.
 */
public class LiveTvModel
{
    public static ServiceSingleton<LiveTvModel> holder = new ServiceSingleton<LiveTvModel>(
            LiveTvModel.class, ServiceSingleton.logoutPreloginEvents);

    private AutoChannelChanger channelChangeTimer;
    private PlayerController channelChangeTask;

    /**
     * Every event goes through this one list; reset clears it, so views must register again after
     * a reset.
     */
    private LiveTvListenerList listeners = new LiveTvListenerList();

    /**
     * Together with loading, lets refreshLiveStreaming run at most one load at a time and none
     * after a success; only reset clears it.
     */
    private boolean loaded;

    private boolean loading;

    /**
     * Set only in deliverResult and cleared there on success or in reset.
     */
    private boolean hasError;

    private Throwable error;

    private StreamingChannel currentChannel;

    /**
     * Used until a successful load applies the value that loadSortOrder reads back.
     */
    private SortOrder sortOrder = SortOrder.CallLetterAscending;

    private LiveTvMode mode = LiveTvMode.MiniGuide;

    private int position;

    /**
     * Created on first use; new Handler() binds to the calling thread's Looper, so
     * refreshLiveStreaming or scheduleNowShowRefresh must first run on a thread that has one.
     */
    private Handler handler;

    /** runs 3 seconds after the current show's end time to make sure the NowShow is updated */
    private Runnable nowShowTask = 
	    new Runnable()
	    {
		@Override
		public void run() 
		{
		    // currentChannel is read when the task runs, not when it was posted. Nothing here
		    // schedules the next refresh, so the next one waits for the next setCurrentChannel.
		    if (currentChannel != null) 
		    {
			AppLog.info("LiveTv2Model", "nowShowTask.run() nowShow=", currentChannel.getNowShow());

			listeners.onShowLoaded(currentChannel.getNowShow());
        	    }
		}
	    };

    private boolean guideVisible;

    private String requestedTmsId;

    /**
     * Starts at 0, which resolveChannelToPlay treats as a request because it tests for >= 0; it
     * becomes -1 only after such a lookup.
     */
    private int requestedChannelNumber;

    /**
     * Built once, from the username at the time the instance is created, so the saved sort order
     * is kept per user; reset leaves this key unchanged.
     */
    private final String sortPreferenceKey = BhtvLoginService.SINGLETON.get().getUsername() + "_" + "LIVE_TV_SORT_ORDER";

    /**
     * getChannelChangeTask returns null until this has run; reset interrupts and drops the timer
     * but keeps channelChangeTask.
     */
    public void setUpAutoChannelChange(Activity activity)
    {        
        // make the timer task that increments to the next channel
        channelChangeTask = new PlayerController(activity)
        {
            @Override
            protected void playChannel()
            {
                ArrayList<StreamingChannel> sortedChannels = getSortedChannels();
                if (sortedChannels == null || sortedChannels.size() == 0)
                {
                    return;
                }
                
                // Moves to the channel after currentChannel in the current sorted order and wraps
                // around. With sorted [A, B, C]: B gives C, C gives A, and a null current channel
                // gives A. The match uses ==, so a current channel that is an equal copy but not
                // the same object also gives A.
                StreamingChannel nextChannel = sortedChannels.get(0);
                if (currentChannel != null)
                {
                    for (int ii=0; ii<sortedChannels.size(); ii++)
                    {
                        if (sortedChannels.get(ii) == currentChannel)
                        {
                            if (ii < sortedChannels.size()-1)
                            {
                        	nextChannel = sortedChannels.get(ii+1);
                            }
                            else
                            {
                        	nextChannel = sortedChannels.get(0);                    	
                            }
                        	
                            break;                		
                        }
                    }
                }
                setCurrentChannel(nextChannel);
            }
        };   
        
        channelChangeTimer = new AutoChannelChanger(activity, channelChangeTask, R.id.autoChannelChangeText);
    }

    public PlayerController getChannelChangeTask()
    {
        return channelChangeTask;
    }

    private void scheduleNowShowRefresh()
    {
	// Any pending refresh is cancelled first, so at most one stays queued; a null channel leaves
	// none scheduled.
	if (handler != null) handler.removeCallbacks(nowShowTask);

	if (currentChannel == null) return;

	StreamingShow nowShow = currentChannel.getNowShow();

	if (nowShow != null) 
	{
	    // schedule the show to refresh when it ends
	    long delay = (nowShow.getEndTimeUtcSec() + 3L) * 1000L - System.currentTimeMillis();
	    // The delay aims 3 s past the show's end, in ms. For example, an end of 1000 s UTC with
	    // the clock at 998000 ms gives 1003000 − 998000 = 5000 ms. A show that has already ended
	    // gives 0 or less, which is raised to 1 ms so the task runs almost at once.
	    if (delay <= 0) delay = 1;

	    if (handler == null) handler = new Handler();

	    handler.postDelayed(nowShowTask, delay);
        }	
    }

    public void setRequestedTmsId(String tmsId) 
    {
        requestedTmsId = tmsId;
    }

    public void setRequestedChannelNumber(int channelNumber)
    {
        requestedChannelNumber = channelNumber;
    }

    /** loads the data for Live Streaming Channel List */
    public void refreshLiveStreaming() 
    {
	if (handler == null) handler = new Handler();

        // The handler is created above this guard, so it exists even when no load starts; while
        // loaded is true, calls do nothing and send no event.
        if (loaded || loading) return;
        
        loading = true;
        new BackgroundTask<Void>() 
        {
            @Override
            protected Void work() throws IOException, IllegalAccessException, InstantiationException 
            {
                // The steps run in order on the background thread: channel list, genres, now/next,
                // genre counts, then the periodic now/next refresh. An exception stops the steps
                // that follow it.
                LiveStreamingService.instance.get().loadChannelList(false);
                ChannelFilterManager.instance.get().getGenreList();
                LiveStreamingService.instance.get().loadNowAndNext(false);
                ChannelFilterManager.instance.get().refreshGenreCounts();
                LiveStreamingService.instance.get().startNowAndNextRefresh();
                return null;
            }

            @Override
            protected void deliverResult(Void result, Throwable error, boolean cancelled)
            {
        	// loading is cleared before the error check, so a failed attempt does not block the
        	// next call.
        	loading = false;

                // guide errors do not count as a failed load
                if (error == null
                        || (error.getMessage() != null && error.getMessage().contains("/smarttv/guide/")))
                {
                    // The test uses only the message text, so an error with a null message counts
                    // as a failure. On success, onLoaded fires before the saved sort order and
                    // filter are applied, so listeners then get onSortOrderChanged,
                    // onChannelsChanged, onChannelFilterChanged and onChannelsChanged again.
                    loaded = true;
                    hasError = false;
                    LiveTvModel.this.error = null;
                    listeners.onLoaded();
                    
		    setSortOrder(loadSortOrder());
		    setSelectedFilter(ChannelFilterManager.instance.get().getSelectedFilter());
                }
                else
                {
        	    hasError = true;
        	    // Because loaded stays false, a later refreshLiveStreaming starts a new load.
        	    loaded = false;
        	    LiveTvModel.this.error = error;
        	    listeners.onError(error);
                }
            }
        }.start();            
    }
    
    private SortOrder loadSortOrder()
    {                     
        SortOrder sortOrder;
        try
        {
            // Any failure, such as a missing value, a null string (valueOf throws
            // NullPointerException) or a name that is not a SortOrder constant, falls back to
            // CallLetterAscending.
            sortOrder = SortOrder.valueOf(StringListStorage.instance.get().loadString(sortPreferenceKey));
        }
        catch (Throwable e)
        {
            sortOrder = SortOrder.CallLetterAscending;
        }
        
	return sortOrder;
    }
    
    public boolean isLoaded()
    {
        return loaded;
    }
    
    public boolean hasError()
    {
	return hasError;
    }
    
    public void addListener(LiveTvListener listener)
    {
        listeners.addListener(listener);
    }

    public ArrayList<StreamingChannel> getRecentlyViewedChannels()
    {
        // Returns an empty list until the channel list is loaded.
        return 	LiveStreamingService.instance.get().getChannelList() == null 
			? new ArrayList<StreamingChannel>()
			: LiveStreamingService.instance.get().getRecentlyViewedChannels2().getChannels();
    }
    
    public ArrayList<StreamingChannel> getSortedChannels()
    {        	 
        ArrayList<StreamingChannel> rv = new ArrayList<StreamingChannel>();

        if (LiveStreamingService.instance.get().getChannelList() == null)
        {
            return rv;
        }
        
        // Out of home, the sort order and the selected filter are not applied; the out-of-home
        // channels come back in the channel list's own order.
        if (NetworkStatusService.instance.get().getStatus().isOutOfHome())        
        {
            return LiveStreamingService.instance.get().getChannelList().getOutOfHomeChannels();
        }
        
        try
        {
            // Also sets the loaded channel list's sort flag to match this sort order; if this
            // throws, the error is logged and sorting goes on with the filter's channels.
            LiveStreamingService.instance.get().loadChannelList(false).setSortByChannelNumber(sortOrder == SortOrder.ChannelNumber);
        }
        catch (Exception e)
        {
            AppLog.error("Unable to get channel list");
        }
        // Sorts the selected filter's channels through a StreamingChannelList; each case sets its
        // sort flag before sorting.
        StreamingChannelList buddyList = new StreamingChannelList(ChannelFilterManager.instance.get().getSelectedFilter().getChannels());

        switch (sortOrder)
        {
            case CallLetterAscending:
        	buddyList.setSortByChannelNumber(false);
                buddyList.sortChannelAscendingList();
                break;
            case ShowNameAscending:
        	buddyList.setSortByChannelNumber(false);
                buddyList.sortShowsAscendingList();
                break;
            case ChannelNumber:
        	buddyList.setSortByChannelNumber(true);
        	buddyList.sortByChannelNumber();
                break;
        }
        
        return buddyList.getChannels();
    }

    public void setCurrentChannel(StreamingChannel currentChannel)
    {
        this.currentChannel = currentChannel;
        // Fires even when the channel is unchanged or null, then reschedules the now-show refresh
        // for the new channel.
        listeners.onChannelChanged(currentChannel);
	scheduleNowShowRefresh();
    }

    public void setSelectedFilter(ChannelFilter selectedFilter)
    {
        // The filter is stored in ChannelFilterManager first, so the getSortedChannels call below
        // reads the new filter.
        ChannelFilterManager.instance.get().setSelectedFilter(selectedFilter);
        listeners.onChannelFilterChanged(selectedFilter);
        listeners.onChannelsChanged(getSortedChannels());
    }  
    
    public ChannelFilter getChannelFilter()
    {
        return ChannelFilterManager.instance.get().getSelectedFilter();
    }

    public StreamingChannel getCurrentChannel()
    {
        return currentChannel;
    }
    
    /**
     * Saved under sortPreferenceKey, where loadSortOrder() reads it.
     */
    public void setSortOrder(SortOrder sortOrder)
    {
        this.sortOrder = sortOrder;
        // The field is set and the order saved before listeners are called, so the list sent to
        // them is sorted by the new order.
        StringListStorage.instance.get().saveString(sortPreferenceKey, sortOrder.name());
        
        listeners.onSortOrderChanged(sortOrder);
    	listeners.onChannelsChanged(getSortedChannels());
    }
    
    public SortOrder getSortOrder()
    {
        return this.sortOrder;
    }
    
    public void notifyNowShowChanged(StreamingShow nowShow)
    {
        listeners.onNowShowChanged(nowShow);
    }
    
    public enum SortOrder
    {
        CallLetterAscending, ShowNameAscending, ChannelNumber
    }    
    
    /**
     * resets this object back to its initial MODEL values
     */
    public void reset()
    {
	// The auto channel changer must be set up again after this. sortOrder, guideVisible, position
	// and the requested channel fields keep their values.
	if (channelChangeTimer != null) 
    	{
            channelChangeTimer.interrupt();
            channelChangeTimer = null;
    	}

        listeners.clearListeners();
        loaded = false;
        loading = false;
        hasError = false;
        error = null;
        currentChannel = null;
        mode = LiveTvMode.MiniGuide;

        LiveStreamingService.instance.get().stopNowAndNextRefresh();

	// Cancels a pending now-show refresh; the handler itself is kept.
	if (handler != null) handler.removeCallbacks(nowShowTask);
    }

    public int getPosition()
    {
	return position;
    }

    public void setPosition(int position)
    {
	this.position = position;
    }

    public boolean isFullScreen()
    {
        return mode == LiveTvMode.FullScreen;
    }
    public boolean isMiniGuide()
    {
	return mode == LiveTvMode.MiniGuide;
    }
    
    public enum LiveTvMode
    {
        FullScreen, MiniGuide
    }
    
    public LiveTvMode getMode()
    {
        return mode;
    }
    
    public void setMode(LiveTvMode liveTv2Mode)
    {
	AppLog.info("LiveTv2Model", "setMode() liveTv2Mode=", liveTv2Mode);

        this.mode = liveTv2Mode;

	listeners.onModeChanged(liveTv2Mode);
    }    

    public void toggleMode()
    {
	// Switches to the other mode and fires onModeChanged through setMode.
	setMode(mode == LiveTvMode.MiniGuide ? LiveTvMode.FullScreen : LiveTvMode.MiniGuide);
    }

    public void notifyPlaybackRequested()
    {
        listeners.onPlaybackStarted();
    }

    public StreamingChannel getFirstChannel()
    {
        // Returns null when there is no recently viewed channel.
        return getRecentlyViewedChannels().size() < 1 ? null : getRecentlyViewedChannels().get(0);
    }

    /** this is the LOGIC of the Model that makes the decision of exactly which channel should be played */
    public StreamingChannel resolveChannelToPlay() 
    {	
	// Returns null until the channel list loads. Each later step runs only if the earlier ones
	// found nothing, and out of home a candidate counts only if it is available out of home.
	if (LiveStreamingService.instance.get().getChannelList() == null) return null;

	StreamingChannel channel = null;

	// channel is requested to be played by its channel number
	if (requestedChannelNumber >= 0) 
	{
	    // Searches the filtered, sorted list, so a number outside the selected filter falls
	    // through; the request is reset to -1 whether or not a channel is found, so it is used
	    // once.
	    ArrayList<StreamingChannel> sortedChannels = getSortedChannels();
	    if (sortedChannels != null)
	    {
		for (StreamingChannel ch: sortedChannels) 
		{
		    if (ch.getChannelNumberInt() == requestedChannelNumber 
			    && (!NetworkStatusService.instance.get().getStatus().isOutOfHome()
				    || ch.isAvailableOutOfHome())) 
		    {
			channel = ch;
			break;
		    }
		}
	    }
	    requestedChannelNumber = -1;
	}

	// channel is requested to be played by its TMS id
        if (channel == null && requestedTmsId != null) 
	{
	    // Searches all channels, not only the selected filter; the request is cleared after one
	    // attempt, as the number request is.
	    for (StreamingChannel ch: LiveStreamingService.instance.get().getChannelList().getAllChannels()) 
	    {
		if (ch.getTmsId().equals(requestedTmsId)) 
		{
		    // only the first matching channel is considered
		    if (!NetworkStatusService.instance.get().getStatus().isOutOfHome()
			    || ch.isAvailableOutOfHome())
		    {
			channel = ch;
		    }
		    break;
		}
	    }
	    requestedTmsId = null;
	}

	// default to the most recently viewed channel
	if (channel == null) 
	{
	    StreamingChannel firstChannel = getFirstChannel();
	    if (firstChannel != null)
	    {
		// Finds the recent channel in the full list by call sign, so the result is the object from
		// getAllChannels.
		for (StreamingChannel ch: LiveStreamingService.instance.get().getChannelList().getAllChannels()) 
		{
		    if (ch.getCallSign().equals(firstChannel.getCallSign())) 
		    {
			// only the first matching channel is considered
			if (!NetworkStatusService.instance.get().getStatus().isOutOfHome()
				|| ch.isAvailableOutOfHome())
			{
			    channel = ch;
			}
			break;
		    }
		}
	    }
	}

        // default to the current genre first available channel
	if (channel == null)
	{
	    // Only the first sorted channel is tried; if it is not available out of home, the next
	    // step scans every channel.
	    ArrayList<StreamingChannel> availableChannels = getSortedChannels();
	    if (availableChannels != null && availableChannels.size() > 0) 
	    {
		StreamingChannel ch = availableChannels.get(0);
		if (!NetworkStatusService.instance.get().getStatus().isOutOfHome()
			    || ch.isAvailableOutOfHome())
		{
		    channel = ch;
		}
	    }
	}

	// default to looping through all channels and returning the first available channel
        if (channel == null)
        {
            for (StreamingChannel ch: LiveStreamingService.instance.get().getChannelList().getAllChannels()) 
            {
                if (!NetworkStatusService.instance.get().getStatus().isOutOfHome()
    			    || ch.isAvailableOutOfHome())
    		{
                    channel = ch;
                    break;
    		}                
            }
    	}

	return channel;
    }

    public void requestRefresh()
    {
	listeners.onRefresh();
    }

    public void requestReload()
    {
	listeners.onReload();
    }

    public void notifyResume()
    {
	listeners.onResume();
    }

    public void notifyChannelsChanged()
    {
        listeners.onChannelsChanged(getSortedChannels());
    }

    /**
     * Listeners receive onChannelChanged once, inside setCurrentChannel.
     */
    public void updateToResolvedChannel()
    {
        // Passes null when no channel resolves, which clears currentChannel and leaves no now-show
        // refresh scheduled.
        setCurrentChannel(resolveChannelToPlay());
    }

    /** true while a cast session is active (the cast helper set up by the activity) */
    public boolean isCasting()
    {
        return com.android.a.a.a_2.a(BHNApplication.getInstance()).isCasting();
    }

    public void notifyStop()
    {
	listeners.onStop();
    }

    public boolean isGuideVisible()
    {
	return guideVisible;
    }

    public void setGuideVisible(boolean guideVisible)
    {
	this.guideVisible = guideVisible;
	listeners.onGuideVisibilityChanged(guideVisible);
    }

    public void notifyShown()
    {
	listeners.onShown();
    }

    public void notifyHidden()
    {
	listeners.onHidden();
    }

    public int indexOfChannel(StreamingChannel channel) 
    {
	// Matches by TMS id, not identity; returns -1 for a null channel or one missing from the
	// current sorted list.
	ArrayList<StreamingChannel> allChannels = getSortedChannels();

	if (channel == null || allChannels == null) return -1;

	for (int ii=0; ii<allChannels.size(); ii++) 
	{
	    if (allChannels.get(ii).getTmsId().equals(channel.getTmsId())) return ii;
	}
	return -1;
    }

    public void notifyPlaybackPaused()
    {
	listeners.onPlaybackPaused();
    }

    public void notifyDestroy()
    {
	listeners.onDestroy();
    }

    public void notifyPlaybackStopped()
    {
        listeners.onPlaybackStopped();
    }

}
