package com.braranex.android.ui.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/*
 * Special functionality:  {@link ScrollViewWithOverScrollListener} lets its parents know when the user is attempting to drag the 'view' down from
 * the top, but it hasn't gone anywhere ('over-scrolled')
 */
public class ScrollViewWithOverScrollListener extends ScrollView {

	private static final String TAG = ScrollViewWithOverScrollListener.class.getSimpleName();

	public interface OverScrollListener {
		
		/** 
		 * @param deltaY Vertical movement in pixels.
		 */
        public void onOverScroll(int deltaY);
    }

	private boolean atTopOnTouchDown = false;  // whether the view was scrolled to the top when the current touch began
	private boolean notifiedListener = false;
	
    public OverScrollListener overScrollListener;

    public ScrollViewWithOverScrollListener(Context context) {
        super(context);
        init();
    }

    public ScrollViewWithOverScrollListener(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ScrollViewWithOverScrollListener(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public ScrollViewWithOverScrollListener(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
    }
    
    public void setOverScrollListener(OverScrollListener listener) {
    	overScrollListener = listener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

    	final int event_action = ev.getAction();
    	
    	// Masking strips the pointer index bits so multi-touch down actions are not mistaken for
    	// other actions.
    	if ((event_action&MotionEvent.ACTION_MASK) == MotionEvent.ACTION_DOWN) { 

    		// Cleared on every ACTION_DOWN so the listener fires at most once per touch gesture.
    		notifiedListener = false;  // reset to false each time we touch, so that we can re-notify our listener if/when we scroll down and hit the 'top' again'
    		atTopOnTouchDown = false;
    		
    		// Only a gesture that starts at offset 0 can produce a top over-scroll, since the
    		// scroll position never goes below zero.
    		if (getScrollY() == 0) {   // we are at top on touch-down, so let's keep tabs on the top 'over-scroll'
    			atTopOnTouchDown = true; // remembering the scroll mechanism won't report negative Y scroll motions
    		}
    	}
    	
        return super.dispatchTouchEvent(ev);
    }


	@Override
	protected boolean overScrollBy(int deltaX, int deltaY, int scrollX,
			int scrollY, int scrollRangeX, int scrollRangeY,
			int maxOverScrollX, int maxOverScrollY, boolean isTouched) {

		if (overScrollListener != null) {
			// isTouched excludes fling-driven over-scroll; the listener sees only the first deltaY
			// of the gesture, which may be positive if the user drags the other way.
			if (isTouched && atTopOnTouchDown && !notifiedListener) {
				overScrollListener.onOverScroll(deltaY); 
				notifiedListener = true;
			}
		}

		// The superclass still performs the normal over-scroll, so the listener is notified
		// without consuming the movement.
		boolean retval = super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY, maxOverScrollX, maxOverScrollY, isTouched);
		return retval;
	}
}
