/*
 * Keeps a current index into a `WheelAdapter`, redraws five rows centred on it, and turns touch
 * gestures into `setCurrentItem` calls. All movement goes through `setCurrentItem`, which clamps
 * the index, rebuilds the rows and notifies listeners, so no gesture can leave the item range. Row
 * height is a fifth of the view's height. Partial drags carry over between scroll events in
 * `scrollRemainderPx`.
 */
package com.braranex.android.ui.wheel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical wheel of items: the current item sits in the middle row with its neighbours above
 * and below. Dragging moves one item per row height, a fling moves several, a tap on a row selects
 * it, and the wheel always rests on a whole item.
 */
public class WheelView extends LinearLayout {

    private static final int VISIBLE_ITEMS = 5;
    private static final int CURRENT_ITEM_BACKGROUND = 0x40ffffff;

    private WheelAdapter adapter;
    private int currentItem;
    private final List<OnWheelChangeListener> changingListeners = new ArrayList<OnWheelChangeListener>();
    private final GestureDetector gestureDetector;
    /**
     * Drag distance not yet turned into whole items; reset on every touch down.
     */
    private float scrollRemainderPx;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                scrollRemainderPx = 0;
                // Returning true claims the gesture; otherwise the detector gets no later scroll
                // or fling events.
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                scrollRemainderPx += distanceY;
                // `distanceY` is positive when the finger moves up, which advances to later items.
                // With 100px rows, 250px gives 2 steps and leaves 50; -250px gives -2 and leaves
                // -50, because the cast truncates toward zero.
                int steps = (int) (scrollRemainderPx / getItemHeight());
                if (steps != 0) {
                    scrollRemainderPx -= steps * getItemHeight();
                    setCurrentItem(currentItem + steps);
                }
                return true;
            }

            // Example: a downward fling at 2000px/s with 100px rows moves back 2000/4/100 = 5
            // items.
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // A quarter second's travel at the fling speed, in whole items
                setCurrentItem(currentItem - (int) (velocityY / 4 / getItemHeight()));
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // Tapped row minus the middle row: with 100px rows, a tap at y=350 is row 3, so
                // the wheel moves one item forward.
                setCurrentItem(currentItem + (int) (e.getY() / getItemHeight()) - VISIBLE_ITEMS / 2);
                return true;
            }
        });
    }

    public void addChangingListener(OnWheelChangeListener listener) {
        changingListeners.add(listener);
    }

    public void setViewAdapter(WheelAdapter adapter) {
        this.adapter = adapter;
        // The index is clamped silently here; listeners are not told even if it changed.
        currentItem = clamp(currentItem);
        rebuildRows();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /**
     * Out-of-range values are clamped to the first or last item; the changing listeners are told
     * when the item changes.
     */
    public void setCurrentItem(int index) {
        // With 3 items, 7 becomes 2 and -1 becomes 0; an empty or missing adapter always gives 0.
        index = clamp(index);
        if (index == currentItem) {
            return;
        }
        int oldItem = currentItem;
        currentItem = index;
        rebuildRows();
        // Iterates over a copy so a listener may add listeners while it is being told.
        for (OnWheelChangeListener listener : new ArrayList<OnWheelChangeListener>(changingListeners)) {
            listener.onChanged(this, oldItem, currentItem);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return gestureDetector.onTouchEvent(event) || super.onTouchEvent(event);
    }

    private int clamp(int index) {
        int count = adapter == null ? 0 : adapter.getItemCount();
        // `count - 1` is -1 when empty, and the `max` then gives 0.
        return Math.max(0, Math.min(index, count - 1));
    }

    private float getItemHeight() {
        // Before layout `getHeight()` is 0; the floor of 1 keeps the gesture divisions finite.
        return Math.max(1, getHeight() / (float) VISIBLE_ITEMS);
    }

    private void rebuildRows() {
        removeAllViews();
        if (adapter == null) {
            return;
        }
        for (int row = 0; row < VISIBLE_ITEMS; row++) {
            // Rows run from two before to two after `currentItem`; indexes outside the adapter get
            // empty views, so the current item stays in the middle row.
            int index = currentItem + row - VISIBLE_ITEMS / 2;
            View view = index >= 0 && index < adapter.getItemCount()
                    ? adapter.getItemView(index, null, this)
                    : adapter.getEmptyItemView(null, this);
            view.setBackgroundColor(index == currentItem ? CURRENT_ITEM_BACKGROUND : 0);
            // Height 0 with weight 1 splits the wheel's height equally among the five rows,
            // matching `getItemHeight`.
            addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        }
    }
}
