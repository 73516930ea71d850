/*
 * An image view that acts as a two-state toggle between KEEP and DELETE, each shown with its own
 * drawable. Every constructor starts it in KEEP and installs a click handler that flips the state
 * and then notifies the registered listener, if there is one. setState changes the state and the
 * image directly without notifying the listener, so only taps report changes.
 */
package com.braranex.android.ui.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.BHTV.R;

/**
 * A checkbox that keeps track of whether it's checked and displays a different
 * image for DELETE (checked) and KEEP (unchecked) states
 *
 */
public class DeleteCheckBox extends ImageView {
	
	public enum State { KEEP, DELETE }			 
	private int drawableIdKeep = R.drawable.checkbox_with_nothing; 
	private int drawableIdDelete = R.drawable.checkbox_with_red_x;
	/**
	 * This field is package-visible, and writing it directly skips the image update that setState
	 * performs.
	 */
	State state;
	
	OnStateChangedListener listener;
	
	public DeleteCheckBox(Context context) {
		super(context);
		init();
	}

	public DeleteCheckBox(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public DeleteCheckBox(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	
	private void init() {
		setState(State.KEEP);
		
		setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The state is flipped before the listener is called, so the listener receives the
				// new state.
				switch (state) {
				case KEEP:
					setState(State.DELETE);
					break;
				case DELETE:
					setState(State.KEEP);
					break;
				}
				if (listener != null) {
					listener.onStateChanged(DeleteCheckBox.this, state);
				}
			}
		});
	}

	public void setState(State _state) {
		this.state = _state;
		setImageResource(getDrawableIdForState(this.state));
	}

	public State getState() {
		return state;
	}
	
	public boolean isInKeepState() {
		return (state == State.KEEP);
	}
	
	public boolean isInDeleteState() {
		return (state == State.DELETE);
	}
	
	/**
	 * The -1 default is returned only for a state that neither case matches, and both enum values
	 * are covered.
	 */
	private int getDrawableIdForState(State state) {
		int drawableId = -1;
		switch (state) {
		case KEEP:
			drawableId = drawableIdKeep;
			break;
		case DELETE:
			drawableId = drawableIdDelete;
			break;			
		}
		return drawableId;
	}
	
	/**
	 * Only one listener is held: a new one replaces the old, and null stops notifications.
	 */
	public void setListener(OnStateChangedListener _listener) {
		this.listener = _listener;
	}
	
	public interface OnStateChangedListener {
		public void onStateChanged(DeleteCheckBox deleteCheckBox, State state);
	}
}
