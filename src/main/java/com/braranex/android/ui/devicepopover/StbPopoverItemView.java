/*
 * A set-top box row for the device popover that adds nothing to its base row. Its three
 * constructors let it be created in code or inflated from a layout.
 */
package com.braranex.android.ui.devicepopover;

import android.content.Context;
import android.util.AttributeSet;

import com.braranex.android.ui.settings.StbListRowBase;

public class StbPopoverItemView extends StbListRowBase {

    public StbPopoverItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public StbPopoverItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    public StbPopoverItemView(Context context) {
        super(context);
    }

}
