/*
 * A selectable opacity entry used by CCOpacityPicker. It takes its label from an XML attribute,
 * inflates its own row layout and restyles itself when selected.
 */
package com.braranex.android.ui.settings;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.BHTV.R;
import com.braranex.android.resources.AppResourceIds.StyleableAttrs;

/**
 * An item which appears in the opacity picker for closed captionings.
 */
public class CCOpacityItem extends LinearLayout {
    private String opacityName;
    private TextView opacityNameTextView;

    public CCOpacityItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public CCOpacityItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);
    }

    public void init(AttributeSet attrs) {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        TypedArray ta = getContext().obtainStyledAttributes(attrs, StyleableAttrs.CCOpacityItem);
        // Index 0 of StyleableAttrs.CCOpacityItem is the opacity name; the array is recycled once
        // it is read.
        opacityName = ta.getString(0);
        inflater.inflate(R.layout.settings_cc_opacity_item, this);
        ta.recycle();
    }

    @Override
    protected void onFinishInflate() {
        opacityNameTextView = (TextView) findViewById(R.id.opacityName);
        opacityNameTextView.setText(opacityName);
    }

    /**
     * The key that CCOpacityPicker compares when selecting and reports to its listener.
     */
    public String getOpacityName() {
        return opacityName;
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        // Selected rows use the highlight background with white text; unselected rows go
        // transparent with the steel text color.
        setBackgroundColor(selected ? getContext().getResources().getColor(R.color.TWCSelectedListItem) : Color.TRANSPARENT);
        opacityNameTextView.setTextColor(selected ? Color.WHITE : getResources().getColor(R.color.TWCSteel));
    }
}
