/*
 * Acts as a toggle: each click flips the selected state, then passes the click on to the caller's
 * listener, if there is one. Every constructor calls init(), which installs the one real listener
 * through the superclass.
 */
package com.braranex.android.ui.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

public class PushButton extends TextView {
    private OnClickListener delegateListener;
    
    public PushButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public PushButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PushButton(Context context) {
        super(context);
        init();
    }

    private void init() {
    	super.setOnClickListener(
                new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                    	PushButton.this.setSelected(!PushButton.this.isSelected());
                        if (delegateListener!=null) {
                            delegateListener.onClick(PushButton.this);
                        }
                    }
                });
    }
    
    @Override
    public void setOnClickListener(OnClickListener listener) {
    	// Only stores the listener, so the toggle listener from init() stays in place; passing
    	// null just stops the forwarding.
    	delegateListener = listener;
    }
}
