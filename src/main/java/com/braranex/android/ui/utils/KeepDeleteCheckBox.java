/*
 * Shows one of three checkbox images for a KeepDeleteState and steps through the states on click.
 * Each view starts UNDECIDED. Clicks move it to KEEP and then alternate between KEEP and DELETE,
 * so it can return to UNDECIDED only through setState. Only clicks call the StateChangeListener;
 * setState just stores the state and swaps the image. The isIn… helpers each compare the current
 * state with one value.
 */
package com.braranex.android.ui.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.BHTV.R;

/**
 * Three-state checkbox which represent Undecided, Keep, and Delete states (Undecided default).
 */
public class KeepDeleteCheckBox extends ImageView {

    private int drawableIdUndecided = R.drawable.checkbox_with_nothing;
    private int drawableIdKeep = R.drawable.checkbox_with_check;
    private int drawableIdDelete = R.drawable.checkbox_with_red_x;
    KeepDeleteState state;
    StateChangeListener listener;

    public enum KeepDeleteState {
        UNDECIDED, KEEP, DELETE
    }

    public interface StateChangeListener {

        void onStateChanged(KeepDeleteCheckBox checkBox, KeepDeleteState state);

    }

    public KeepDeleteCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public KeepDeleteCheckBox(final Context context) {
        super(context);
        init();
    }

    public KeepDeleteCheckBox(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        setState(KeepDeleteState.UNDECIDED);

        setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Trace: UNDECIDED, click, KEEP, click, DELETE, click, KEEP. Once decided, a click
                // can no longer return the box to UNDECIDED.
                switch (state) {
                    case UNDECIDED:
                        setState(KeepDeleteState.KEEP);
                        break;
                    case KEEP:
                        setState(KeepDeleteState.DELETE);
                        break;
                    case DELETE:
                        setState(KeepDeleteState.KEEP);
                        break;
                }

                // Runs after setState and receives the already applied state. With no listener
                // set, the change still happens but is not reported.
                if (listener != null) {
                    listener.onStateChanged(KeepDeleteCheckBox.this, state);
                }

            }
        });
    }

    /**
     * Called from init before any listener can be set, so the starting UNDECIDED state never
     * reaches a listener.
     */
    public void setState(KeepDeleteState state) {
        this.state = state;
        setImageResource(getDrawableIdForState(this.state));
    }

    public KeepDeleteState getState() {
        return state;
    }

    public boolean isInKeepState() {
        return state == KeepDeleteState.KEEP;
    }

    public boolean isInDeleteState() {
        return state == KeepDeleteState.DELETE;
    }

    public boolean isInUndecidedState() {
        return state == KeepDeleteState.UNDECIDED;
    }

    private int getDrawableIdForState(KeepDeleteState checkState) {
        // -1 would remain only if no case matched, but each enum value has its own case.
        int drawableId = -1;
        switch (checkState) {
            case UNDECIDED:
                drawableId = drawableIdUndecided;
                break;
            case KEEP:
                drawableId = drawableIdKeep;
                break;
            case DELETE:
                drawableId = drawableIdDelete;
                break;
        }
        return drawableId;
    }

    public void setListener(StateChangeListener listener) {
        this.listener = listener;
    }

}
