/*
 * Broadcasts each LiveTvListener callback to every listener added through addListener, in the
 * order they were added and with the same arguments. LiveTvModel owns one instance and calls it as
 * if it were a single listener, so the model never loops over listeners itself. There is no way to
 * remove a single listener: clearListeners drops all of them, and the model calls it from reset.
 */
package com.braranex.android.ui.livetv2;

import com.braranex.android.service.livestreaming.StreamingChannel;
import com.braranex.android.service.livestreaming.StreamingShow;
import com.braranex.android.service.livestreaming.filter.ChannelFilter;

import java.util.ArrayList;

public class LiveTvListenerList implements LiveTvListener
{
    /**
     * Duplicates are kept, so a listener added twice receives each event twice; nothing here is
     * synchronized.
     */
    private ArrayList<LiveTvListener> listeners = new ArrayList<LiveTvListener>();
    
    public void addListener(LiveTvListener listener)
    {
        // There is no null check, so a null entry throws NullPointerException on the next
        // dispatch.
        listeners.add(listener);
    }
    
    public void clearListeners()
    {
	// The list is emptied in place; later events reach no one until listeners are added again.
	listeners.clear();
    }

    @Override
    public void onLoaded()
    {
        // The enhanced for loop uses the ArrayList iterator, so a listener that calls addListener
        // or clearListeners from inside a callback makes the next step of this loop throw
        // ConcurrentModificationException.
        for (LiveTvListener listener : listeners)
        {
            listener.onLoaded();
        }
    }

    @Override
    public void onError(Throwable error)
    {
        for (LiveTvListener listener : listeners)
        {
            // An exception thrown by one listener leaves the loop, so the listeners after it miss
            // the event; every dispatch method here behaves this way.
            listener.onError(error);
        }        
    }

    @Override
    public void onChannelChanged(StreamingChannel currentChannel)
    {
        for (LiveTvListener listener : listeners)
        {
            listener.onChannelChanged(currentChannel);
        }         
    }

    @Override
    public void onChannelFilterChanged(ChannelFilter filter)
    {
        for (LiveTvListener listener : listeners)
        {
            listener.onChannelFilterChanged(filter);
        }          
    }

    @Override
    public void onSortOrderChanged(LiveTvModel.SortOrder sortOrder)
    {
        for (LiveTvListener listener : listeners)
        {
            listener.onSortOrderChanged(sortOrder);
        }
    }

    @Override
    public void onChannelsChanged(ArrayList<StreamingChannel> channels)
    {
        for (LiveTvListener listener : listeners)
        {
            // Every listener receives the same list object, so a change one listener makes to it
            // is seen by the listeners after it.
            listener.onChannelsChanged(channels);
        }
    }

    @Override
    public void onNowShowChanged(StreamingShow nowShow)
    {
        for (LiveTvListener listener : listeners)
        {
            listener.onNowShowChanged(nowShow);
        }         
    }    
    
    @Override
    public void onModeChanged(LiveTvModel.LiveTvMode mode)
    {
        for (LiveTvListener listener : listeners)
        {
            listener.onModeChanged(mode);
        }  
    }
    
    @Override
    public void onPlaybackStarted() 
    {
        for (LiveTvListener listener : listeners)
        {
            listener.onPlaybackStarted();
        }
    }
    @Override
    public void onRefresh()
    {
        for (LiveTvListener listener : listeners)
        {
            listener.onRefresh();
        }
    }

    @Override
    public void onReload()
    {
        for (LiveTvListener listener : listeners)
        {
            listener.onReload();
        }
    }

    @Override
    public void onResume()
    {
        for (LiveTvListener listener : listeners)
        {
            listener.onResume();
        }
    }

    @Override
    public void onStop()
    {
        for (LiveTvListener listener : listeners)
        {
            listener.onStop();
        }
    }

    @Override
    public void onGuideVisibilityChanged(boolean guideVisible)
    {
        for (LiveTvListener listener : listeners)
        {
            listener.onGuideVisibilityChanged(guideVisible);
        }
    }

    @Override
    public void onShowLoaded(StreamingShow nowShow)
    {
        for (LiveTvListener listener : listeners)
        {
            listener.onShowLoaded(nowShow);
        }
    }

    @Override
    public void onPlaybackPaused()
    {
        for (LiveTvListener listener : listeners)
        {
            listener.onPlaybackPaused();
        }
    }

    @Override
    public void onShown()
    {
        for (LiveTvListener listener : listeners)
        {
            listener.onShown();
        }
    }

    @Override
    public void onDestroy()
    {
        for (LiveTvListener listener : listeners)
        {
            listener.onDestroy();
        }
    }

    @Override
    public void onPlaybackStopped()
    {
        for (LiveTvListener listener : listeners)
        {
            listener.onPlaybackStopped();
        }        
    }

    @Override
    public void onHidden()
    {
        for (LiveTvListener listener : listeners)
        {
            listener.onHidden();
        }        
    }

}
