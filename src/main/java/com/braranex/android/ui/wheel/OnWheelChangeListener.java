/*
 * Callback run by `WheelView.setCurrentItem` with the old and new index after each change.
 */
package com.braranex.android.ui.wheel;

/**
 * Told each time a WheelView's current item changes, while it scrolls or when set from code.
 */
public interface OnWheelChangeListener {

    void onChanged(WheelView wheel, int oldValue, int newValue);
}
