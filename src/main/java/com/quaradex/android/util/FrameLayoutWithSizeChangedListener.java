/*
 * Extends FrameLayout so that each size change the view system reports is passed on, after the
 * superclass has handled it, to one settable listener. setIgnoreSizeChange silences this without
 * removing the listener.
 */
package com.quaradex.android.util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * FrameLayout that reports every size change to a single optional listener, unless told to ignore them.
 */
public class FrameLayoutWithSizeChangedListener extends FrameLayout
{
    private boolean ignoreSizeChange;
    private SizeChangedListener sizeChangedListener;
    
    public FrameLayoutWithSizeChangedListener(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    public FrameLayoutWithSizeChangedListener(Context context, AttributeSet attrs) 
    {
        super(context, attrs);
    }
    
    public FrameLayoutWithSizeChangedListener(Context context) 
    {
        super(context);
    }
    
    public void setIgnoreSizeChange(boolean ignoreSizeChange)
    {
    	this.ignoreSizeChange = ignoreSizeChange;
    }

    public void setSizeChangedListener(SizeChangedListener sizeChangedListener)
    {
    	this.sizeChangedListener = sizeChangedListener;
    }
    
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        super.onSizeChanged(w, h, oldw, oldh);
        
        // Nothing is passed on while no listener is set or while ignoring is switched on; setting
        // the listener to null stops callbacks altogether.
        if (sizeChangedListener != null && !ignoreSizeChange)
        	sizeChangedListener.onSizeChanged2(w, h, oldw, oldh);
    }
    
    /**
     * The callback receives the new and previous width and height in pixels, exactly as passed to
     * onSizeChanged.
     */
    public interface SizeChangedListener
    {
    	public abstract void onSizeChanged2(int w, int h, int oldw, int oldh);
    }
}
