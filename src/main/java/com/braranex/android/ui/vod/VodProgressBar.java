/*
 * Shows how far a VOD event has been played. It is visible only when the event is of type EVENT
 * and the playback tracker holds a record for its asset id. It re-queries whenever its window
 * becomes visible again.
 */
package com.braranex.android.ui.vod;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import com.braranex.android.service.ServiceManager;
import com.braranex.android.service.vod.VodEvent;
import com.braranex.android.service.vod.VodInProgressEvent;
import com.braranex.android.service.vod.VodManager;

/**
  Progress bar showing how far a VOD event has been played; hidden when there is nothing to show.
 **/
public class VodProgressBar extends ProgressBar {
  private static final String TAG = VodProgressBar.class.getSimpleName();

  /**
   * Holds the last event passed in, and stays null until setVodEvent is called;
   * onWindowVisibilityChanged uses it to refresh.
   */
  private VodEvent vodEvent;

  public VodProgressBar(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  public VodProgressBar(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public VodProgressBar(Context context) {
    super(context);
  }
  
  public void setVodEvent(VodEvent vodEvent) {
	  this.vodEvent = vodEvent;
	  // vodEvent must not be null, since it is dereferenced here.
	  if (vodEvent.getType() != VodEvent.EventType.EVENT) {
		  setVisibility(GONE);
	  } else {
		  VodInProgressEvent asset = VodManager.instance.get().getPlaybackTracker().findByAssetId(vodEvent.getId());
		  if (asset != null) {
		      setVisibility(VISIBLE);
		      // A ProgressBar's default maximum is 100, which matches a percentage.
		      setProgress(asset.getPercentComplete());		    	  
		  } else {
			  setVisibility(GONE);
		  }
	  }
  }

  @Override
  protected void onWindowVisibilityChanged(int visibility) {
    super.onWindowVisibilityChanged(visibility);
    if (vodEvent != null) {
      // The refresh is skipped until ServiceManager reports ready, because setVodEvent queries
      // VodManager.
      if (visibility == VISIBLE && ServiceManager.isReady()) {
          setVodEvent(vodEvent);
      }
    }
  }
}
