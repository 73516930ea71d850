/*
 * Stand-in for the drag-sort ListView library (com.mobeta.android.dslv), which is not served by a
 * registry here. Only the members the app calls: a ListView whose rows can be dragged to a new
 * position when dragging is enabled; the drop is reported as (from, to) positions.
 */
package com.mobeta.android.dslv;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

public class DragSortListView extends ListView {

    public interface DropListener {
        void drop(int from, int to);
    }

    private boolean dragEnabled = true;
    private DropListener dropListener;
    private int dragFrom = INVALID_POSITION;

    public DragSortListView(Context context) {
        super(context);
    }

    public DragSortListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DragSortListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setDragEnabled(boolean enabled) {
        dragEnabled = enabled;
        dragFrom = INVALID_POSITION;
    }

    public void setDropListener(DropListener listener) {
        dropListener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (dragEnabled && ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            dragFrom = pointToPosition((int) ev.getX(), (int) ev.getY());
            return dragFrom != INVALID_POSITION;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!dragEnabled) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                dragFrom = pointToPosition((int) ev.getX(), (int) ev.getY());
                return dragFrom != INVALID_POSITION;
            // The drop is reported only when the finger lifts, and no row is drawn following the
            // finger, unlike the library, which drags a floating copy of the row.
            case MotionEvent.ACTION_UP:
                int to = pointToPosition((int) ev.getX(), (int) ev.getY());
                if (to == INVALID_POSITION) {
                    // released above or below the rows: the first or last row
                    to = ev.getY() < 0 ? 0 : getCount() - 1;
                }
                if (dragFrom != INVALID_POSITION && dropListener != null) {
                    dropListener.drop(dragFrom, to);
                }
                dragFrom = INVALID_POSITION;
                return true;
            case MotionEvent.ACTION_CANCEL:
                dragFrom = INVALID_POSITION;
                return true;
            default:
                return dragFrom != INVALID_POSITION;
        }
    }
}
