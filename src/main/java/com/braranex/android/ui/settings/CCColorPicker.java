/*
 * Groups CCColorItem rows into a single-choice list, matched by color name. onFinishInflate
 * collects the items inside the ccColorListGroup container. It gives each one a click handler that
 * selects it and then notifies the registered listener. setSelectedColor and getSelectedColorName
 * let other code set or read the choice directly.
 */
package com.braranex.android.ui.settings;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.BHTV.R;

import java.util.ArrayList;

/**
 * Control for picking colors for the closed captioning settings page.
 */
public class CCColorPicker extends LinearLayout {
    /**
     * Filled by onFinishInflate and empty until then, so selection calls made earlier do nothing.
     */
    private ArrayList<CCColorItem> colorItems = new ArrayList<CCColorItem>();
    private OnColorSelectedListener listener = null;

    public CCColorPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public CCColorPicker(Context context, AttributeSet attrs, int defStyleAttrs) {
        super(context, attrs, defStyleAttrs);
        init(attrs);
    }

    public void init(AttributeSet attrs) {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.settings_cc_color_list, this);
    }

    /**
     * Selects every item whose name equals colorName and clears the rest, so an unmatched name
     * leaves none selected. Each item needs a non-null name, because that name is the receiver of
     * equals.
     */
    public void setSelectedColor(String colorName) {
        for (CCColorItem item : colorItems) {
            item.setSelected(item.getColorName().equals(colorName));
        }
    }

    public String getSelectedColorName() {
        // Returns the first selected item's name, or null when none is selected.
        String name = null;
        for (CCColorItem item : colorItems) {
            if (item.isSelected()) {
                name = item.getColorName();
                break;
            }
        }
        return name;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        ViewGroup container = (ViewGroup) findViewById(R.id.ccColorListGroup);
        // Only direct children of the container are inspected; color items nested deeper are not
        // picked up.
        for (int i = 0; i < container.getChildCount(); i++) {
            View v = container.getChildAt(i);
            if (v instanceof CCColorItem) {
                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Chose a color
                        String colorName = ((CCColorItem)view).getColorName();
                        // Selection is updated before the listener runs, so the listener sees the
                        // new choice through getSelectedColorName.
                        setSelectedColor(colorName);
                        if (listener != null) {
                            listener.onColorSelected(CCColorPicker.this, colorName);
                        }
                    }
                });
                colorItems.add((CCColorItem)v);
            }
        }
    }

    /**
     * Set a listener for this control.
     * @param listener      The listener.
     */
    public void setListener(OnColorSelectedListener listener) {
        this.listener = listener;
    }

    public interface OnColorSelectedListener {
        public void onColorSelected(CCColorPicker picker, String color);
    }
}
