/*
 * Gives every LiveTvListener callback an empty body, so a view can extend this class and override
 * only the events it reacts to; any event it does not override is ignored. The class declares no
 * abstract methods, so even an anonymous subclass with no overrides compiles and ignores all
 * events.
 */
package com.braranex.android.ui.livetv2;

import com.braranex.android.service.livestreaming.StreamingChannel;
import com.braranex.android.service.livestreaming.StreamingShow;
import com.braranex.android.service.livestreaming.filter.ChannelFilter;

import java.util.ArrayList;

/** listener for changes in the model with empty default handlers */
public abstract class LiveTvListenerAdapter implements LiveTvListener
{
    @Override
    public void onModeChanged(LiveTvModel.LiveTvMode liveTv2Mode) 
    {
    }
    
    @Override
    public void onLoaded()
    {

    }

    @Override
    public void onError(Throwable error)
    {
	
    }

    @Override
    public void onChannelChanged(StreamingChannel currentChannel)
    {
	
    }

    @Override
    public void onChannelFilterChanged(ChannelFilter filter)
    {
	
    }

    @Override
    public void onSortOrderChanged(LiveTvModel.SortOrder sortOrder)
    {
	
    }

    @Override
    public void onChannelsChanged(ArrayList<StreamingChannel> channels)
    {
	
    }

    @Override
    public void onNowShowChanged(StreamingShow nowShow)
    {
	
    }

    @Override
    public void onPlaybackStarted()
    {
	
    }

    @Override
    public void onRefresh()
    {
	
    }

    @Override
    public void onReload()
    {
        
    }

    @Override
    public void onResume()
    {
	
    }

    @Override
    public void onStop()
    {
	
    }

    @Override
    public void onGuideVisibilityChanged(boolean guideVisible)
    {
	
    }

    @Override
    public void onShowLoaded(StreamingShow nowShow)
    {
	
    }

    @Override
    public void onPlaybackPaused()
    {
	
    }

    @Override
    public void onShown()
    {
	
    }

    @Override
    public void onHidden()
    {
	
    }

    @Override
    public void onDestroy()
    {
    
    }
    
    /**
     * A method added to LiveTvListener also needs an empty body here, or every concrete subclass
     * that does not override it fails to compile.
     */
    @Override
    public void onPlaybackStopped()
    {
        
    }    
}
