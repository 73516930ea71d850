/*
 * Stand-in for the TwoWayView library (org.lucasr.twowayview): a plain horizontal list that lays
 * out every adapter item in one row, scrolls sideways and reports clicks, long clicks and scroll
 * states. Only the members the app calls are here; no view recycling.
 */
package org.lucasr.twowayview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.ListAdapter;

public class TwoWayView extends AdapterView<ListAdapter> {

	public interface OnScrollListener {
		/**
		 * Only the idle and touch-scroll states exist in this stub, which has no fling; the
		 * library's listener also has a fling state and keeps scrolling after a fast release.
		 */
		int SCROLL_STATE_IDLE = 0;
		int SCROLL_STATE_TOUCH_SCROLL = 1;

		void onScrollStateChanged(TwoWayView view, int scrollState);

		void onScroll(TwoWayView view, int firstVisibleItem, int visibleItemCount, int totalItemCount);
	}

	private ListAdapter adapter;
	private OnScrollListener scrollListener;
	private final int touchSlop;
	private float downX;
	private float lastX;
	private boolean dragging;

	private final DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			populate();
		}

		@Override
		public void onInvalidated() {
			populate();
		}
	};

	public TwoWayView(Context context) {
		this(context, null);
	}

	public TwoWayView(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	public ListAdapter getAdapter() {
		return adapter;
	}

	@Override
	public void setAdapter(ListAdapter newAdapter) {
		if (adapter != null) {
			adapter.unregisterDataSetObserver(observer);
		}
		adapter = newAdapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(observer);
		}
		populate();
	}

	public void setOnScrollListener(OnScrollListener listener) {
		scrollListener = listener;
	}

	@Override
	public View getSelectedView() {
		// Always null in this stub; the library returns the child shown for the selected position
		// when one is selected.
		return null;
	}

	@Override
	public void setSelection(int position) {
		// Takes a child index and only scrolls to it, doing nothing when no such child exists; the
		// library's setSelection selects the adapter position.
		View child = getChildAt(position);
		if (child != null) {
			scrollToX(child.getLeft() + getScrollX());
		}
	}

	@Override
	public int getFirstVisiblePosition() {
		for (int i = 0; i < getChildCount(); i++) {
			if (getChildAt(i).getRight() > getScrollX()) {
				return i;
			}
		}
		return INVALID_POSITION;
	}

	@Override
	public int getLastVisiblePosition() {
		int last = INVALID_POSITION;
		for (int i = 0; i < getChildCount(); i++) {
			if (getChildAt(i).getLeft() < getScrollX() + getWidth()) {
				last = i;
			}
		}
		return last;
	}

	private void populate() {
		removeAllViewsInLayout();
		int count = adapter == null ? 0 : adapter.getCount();
		for (int i = 0; i < count; i++) {
			final int position = i;
			final View child = adapter.getView(i, null, this);
			// Any click or long-click listener the adapter set on an item view is replaced here;
			// the library instead detects item taps in its own touch handling.
			child.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					performItemClick(child, position, adapter.getItemId(position));
				}
			});
			child.setOnLongClickListener(new OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					OnItemLongClickListener listener = getOnItemLongClickListener();
					return listener != null
							&& listener.onItemLongClick(TwoWayView.this, child, position, adapter.getItemId(position));
				}
			});
			LayoutParams params = child.getLayoutParams();
			if (params == null) {
				params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
			}
			addViewInLayout(child, -1, params, true);
		}
		requestLayout();
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int childHeight = MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.AT_MOST);
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), childHeight);
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		int x = getPaddingLeft();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.layout(x, getPaddingTop(), x + child.getMeasuredWidth(), getPaddingTop() + child.getMeasuredHeight());
			x += child.getMeasuredWidth();
		}
		reportScroll();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
			downX = lastX = event.getX();
			dragging = false;
		} else if (event.getActionMasked() == MotionEvent.ACTION_MOVE && Math.abs(event.getX() - downX) > touchSlop) {
			dragging = true;
		}
		return dragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				downX = lastX = event.getX();
				return true;
			case MotionEvent.ACTION_MOVE:
				if (!dragging && scrollListener != null) {
					scrollListener.onScrollStateChanged(this, OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
				}
				dragging = true;
				scrollToX(getScrollX() + (int) (lastX - event.getX()));
				lastX = event.getX();
				return true;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (dragging && scrollListener != null) {
					scrollListener.onScrollStateChanged(this, OnScrollListener.SCROLL_STATE_IDLE);
				}
				dragging = false;
				return true;
			default:
				return super.onTouchEvent(event);
		}
	}

	private void scrollToX(int x) {
		int contentWidth = getChildCount() == 0 ? 0 : getChildAt(getChildCount() - 1).getRight() + getPaddingRight();
		int max = Math.max(0, contentWidth - getWidth());
		scrollTo(Math.max(0, Math.min(max, x)), 0);
		reportScroll();
	}

	private void reportScroll() {
		if (scrollListener != null) {
			int first = getFirstVisiblePosition();
			int last = getLastVisiblePosition();
			int visible = (first == INVALID_POSITION) ? 0 : last - first + 1;
			scrollListener.onScroll(this, Math.max(first, 0), visible, getChildCount());
		}
	}
}
