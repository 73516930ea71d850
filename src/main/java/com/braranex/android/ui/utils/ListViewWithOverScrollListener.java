/*
 * Reports the first touch-driven over-scroll of a gesture to an OverScrollListener, but only when
 * the first list item was visible at touch down. dispatchTouchEvent resets a once-per-gesture flag
 * and records the at-top condition on each ACTION_DOWN, before ListView handles the event.
 * overScrollBy then reads both flags, calls the listener at most once, and always passes the call
 * on to ListView unchanged.
 */
package com.braranex.android.ui.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

/**
 * Simple Listview with a listener callback for the first touch over-scroll of a gesture that started while the first
 * item was visible. The listener is notified at most once per touch down.
 */

public class ListViewWithOverScrollListener extends ListView {

    public OverScrollListener overScrollListener;

    private static final String TAG = ListViewWithOverScrollListener.class.getSimpleName();
    private boolean atTopOnTouchDown = false;
    private boolean notifiedListener = false;

    public ListViewWithOverScrollListener(Context context) {
        super(context);
        init();
    }

    public ListViewWithOverScrollListener(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ListViewWithOverScrollListener(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public ListViewWithOverScrollListener(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
    }

    public void setOverScrollListener(OverScrollListener overScrollListener) {
        this.overScrollListener = overScrollListener;
    }

    public interface OverScrollListener {
        void onOverScroll(int deltaY);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        // Masking strips the pointer index bits so ACTION_DOWN is still recognized. The at-top
        // check is taken here because scrolling later in the gesture changes
        // getFirstVisiblePosition.
        if ((ev.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_DOWN) {
            notifiedListener = false;
            atTopOnTouchDown = (getFirstVisiblePosition() == 0);
        }

        return super.dispatchTouchEvent(ev);

    }

    @Override
    protected boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX, int scrollRangeY, int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {

        // isTouchEvent leaves out over-scrolls that do not come from touch. notifiedListener
        // limits the call to one per gesture, so the listener sees only the deltaY of the first
        // over-scroll step.
        if (overScrollListener != null && isTouchEvent && atTopOnTouchDown && !notifiedListener) {
            overScrollListener.onOverScroll(deltaY);
            notifiedListener = true;
        }

        // ListView still performs its own over-scroll handling and supplies the return value, so
        // the listener cannot stop the over-scroll.
        return super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY, maxOverScrollX, maxOverScrollY, isTouchEvent);
    }

}
