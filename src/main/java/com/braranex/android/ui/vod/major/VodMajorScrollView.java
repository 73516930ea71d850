/*
 * A vertical ScrollView that leaves touches to its children until a move goes past the touch slop
 * and is more vertical than horizontal, and only then takes the gesture for itself. Down, cancel
 * and claimed move and up events are also passed to ScrollView's own onTouchEvent, so its
 * scrolling state follows the whole gesture. On Honeycomb and later, a drag whose local state is a
 * VodShowCard scrolls the view back to the top. Two static helpers turn a MotionEvent into a short
 * readable string.
 */
package com.braranex.android.ui.vod.major;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ScrollView;

import com.braranex.android.service.vod.VodEvent;
import com.braranex.android.ui.vod.VodShowCard;
import com.braranex.android.util.AppLog;

/**
 * ScrollView that only takes over touch events once a drag becomes
 * clearly vertical, so horizontal panning of the cards keeps working.
 */
public class VodMajorScrollView extends ScrollView 
{
	private static final String TAG = VodMajorScrollView.class.getSimpleName();
	
	/**
	 * These are the raw screen coordinates where the current gesture started; each move is
	 * measured against them.
	 */
	private float downX;
	private float downY;
	private int touchSlop;
	/**
	 * This becomes true once a move has been claimed; only then is the matching up event forwarded
	 * to ScrollView.
	 */
	private boolean isScrolling = false;
		

	public VodMajorScrollView(Context context, AttributeSet attrs, int defStyle) 
	{
		super(context, attrs, defStyle);
		init();
	}

	public VodMajorScrollView(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
		init();
	}

	public VodMajorScrollView(Context context) 
	{
		super(context);
		init();
	}
	
	private void init()
	{
		ViewConfiguration configuration = ViewConfiguration.get(getContext());
		// The system touch slop, scaled for the screen density, is the smallest vertical travel
		// that can count as a scroll.
		touchSlop = configuration.getScaledTouchSlop();
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) 
		{
		    this.setOnDragListener(new OnDragListener()
			    	{
						@Override
						public boolean onDrag(View view, DragEvent dragEvent)
						{
							switch (dragEvent.getAction())
							{
								case DragEvent.ACTION_DRAG_ENTERED:
								case DragEvent.ACTION_DRAG_STARTED:
									// Only drags that carry a VodShowCard, meaning a card being
									// removed, scroll back to the top where the drop target is.
									// The listener returns false, so it never takes part in the
									// drop itself.
									if(dragEvent.getLocalState() instanceof VodShowCard)
									{
										scrollTo(0,0);
									}
									break;
									
								default:
									break;
							}
							return false;
						}
	   		});
		}
	}
	
	/**
	 * A Throwable here is logged and the method returns false, so the event goes on to the child.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent event)
	{
		boolean result = false;
		
		try
		{
			result = onInterceptTouchEventNoCatch(event);
		}
		catch (Throwable ex)
		{
			AppLog.logException(TAG, "onInterceptTouchEvent()", ex);
		}
		
		return result;
	}

	public boolean onInterceptTouchEventNoCatch(MotionEvent event)
	{
		boolean result = false;
		
		// getAction() is not masked, so pointer-down and pointer-up events with index bits do not
		// match any case and return false.
		switch(event.getAction())
		{
			case (MotionEvent.ACTION_DOWN):
			{
				downX = event.getRawX();
				downY = event.getRawY();
				isScrolling = false;
				// The down event is sent to ScrollView so it has a starting point, while the
				// method still returns false and the child gets the down as well.
				super.onTouchEvent(event);
				break;
			}
			case (MotionEvent.ACTION_UP):
			{
				if (isScrolling)
				{
					super.onTouchEvent(event);
				}
				
				break;
			}
			case (MotionEvent.ACTION_CANCEL):
			{
				super.onTouchEvent(event);
				break;
			}
			case (MotionEvent.ACTION_MOVE):
			{
				// With a slop of 16, a move of dx 5 and dy 20 is claimed, while dx 30 and dy 20
				// stays with the child.
				float xDiff = Math.abs(event.getRawX() - downX);
				float yDiff = Math.abs(event.getRawY() - downY);

				//here we prevent the inner scrollview from scrolling left and right if we're beginning to scroll 
				//vertically
				if (yDiff > touchSlop && yDiff > xDiff )
				{
					isScrolling = true;
					super.onTouchEvent(event);
					// Returning true takes the gesture: the child receives a cancel, and later
					// events go to this view's onTouchEvent.
					result = true;
				}
				
				break;
			}
		}
		return result;
	}
	
	private static String motionEventToString( MotionEvent ev)
	{        
        // The output looks like "[action=MOVE, rawX=120, rawY=340]", with the coordinates
        // truncated to ints.
        StringBuilder sb = new StringBuilder();
        
        sb.append("[action=");
        sb.append(actionToString(ev.getAction()));
        sb.append(", rawX=");
        sb.append((int) ev.getRawX());
        sb.append(", rawY=");
        sb.append((int) ev.getRawY());
        sb.append("]");
        
        return sb.toString();
    }
	
	private static String actionToString(int action)
    {
        // Masking removes the pointer-index bits; an unknown action shows its unmasked value.
        switch ( action & MotionEvent.ACTION_MASK )
        {
            case MotionEvent.ACTION_DOWN:  
                return "DOWN";
                
            case MotionEvent.ACTION_UP:  
                return "UP";

            case MotionEvent.ACTION_CANCEL:    
                return "CANCEL";
            
            case MotionEvent.ACTION_OUTSIDE:    
                return "OUTSIDE";
            
            case MotionEvent.ACTION_MOVE:      
                return "MOVE";		

            case MotionEvent.ACTION_HOVER_MOVE:      
                return "HOVER_MOVE";		

            case MotionEvent.ACTION_HOVER_ENTER:      
                return "HOVER_ENTER";		

            case MotionEvent.ACTION_HOVER_EXIT:      
                return "HOVER_EXIT";		
                
            default: return "Unrecognized=" + action;
        }
    }
}
