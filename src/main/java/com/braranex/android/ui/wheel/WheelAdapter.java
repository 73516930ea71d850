/*
 * Abstract row source for `WheelView`: an item count, a view per index and a padding view. The
 * wheel always passes null as `cachedView`, so each call builds a new view.
 */
package com.braranex.android.ui.wheel;

import android.view.View;
import android.view.ViewGroup;

/**
 * Supplies the rows of a WheelView. Rows outside the item range are filled with empty item views.
 */
public abstract class WheelAdapter {

    public abstract int getItemCount();

    public abstract View getItemView(int index, View cachedView, ViewGroup parent);

    public abstract View getEmptyItemView(View cachedView, ViewGroup parent);

    public abstract String getItemText(int index);
}
