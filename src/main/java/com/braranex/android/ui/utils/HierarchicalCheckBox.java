/*
 * Shows one of three checkbox images for a CheckState and changes it on click. setState stores the
 * state and swaps the drawable, and the click handler reuses it. Only a click notifies the
 * StateChangeListener, so calling setState directly reports nothing. Every new view starts in ALL.
 * A click never produces SOME, so that state appears only when a caller sets it, for example to
 * show a partly selected group.
 */
package com.braranex.android.ui.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.BHTV.R;

/**
 * Variant of the KeepDeleteCheckBox with the states NONE (not selected), SOME (some children selected) and ALL (all
 * children selected).
 */
public class HierarchicalCheckBox extends ImageView {

    private int drawableIdNone = R.drawable.checkbox_with_nothing;
    private int drawableIdSome = R.drawable.checkbox_with_red_minus;
    private int drawableIdAll = R.drawable.checkbox_with_red_x;
    CheckState state;
    StateChangeListener listener;

    public enum CheckState {
        NONE, SOME, ALL
    }

    public interface StateChangeListener {

        void onStateChanged(HierarchicalCheckBox checkBox, CheckState state);

    }

    public HierarchicalCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public HierarchicalCheckBox(final Context context) {
        super(context);
        init();
    }

    public HierarchicalCheckBox(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        setState(CheckState.ALL);

        setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // From SOME or ALL a click clears to NONE, and from NONE it selects ALL. For
                // example, SOME, click, NONE, click, ALL: there is no way back to SOME by
                // clicking.
                switch (state) {
                    case NONE:
                        setState(CheckState.ALL);
                        break;
                    case SOME:
                        setState(CheckState.NONE);
                        break;
                    case ALL:
                        setState(CheckState.NONE);
                        break;
                }

                // The listener runs after setState has applied the new state and image, so calling
                // getState() inside the callback returns the same value it was passed.
                if (listener != null) {
                    listener.onStateChanged(HierarchicalCheckBox.this, state);
                }

            }
        });
    }

    public void setState(CheckState state) {
        this.state = state;
        setImageResource(getDrawableIdForState(this.state));
    }

    public CheckState getState() {
        return state;
    }

    private int getDrawableIdForState(CheckState checkState) {
        // -1 would be returned only if no case matched, but each of the three enum values has a
        // case.
        int drawableId = -1;
        switch (checkState) {
            case NONE:
                drawableId = drawableIdNone;
                break;
            case SOME:
                drawableId = drawableIdSome;
                break;
            case ALL:
                drawableId = drawableIdAll;
                break;
        }
        return drawableId;
    }

    public void setListener(StateChangeListener listener) {
        this.listener = listener;
    }


}
