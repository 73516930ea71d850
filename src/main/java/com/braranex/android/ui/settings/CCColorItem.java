/*
 * A single selectable color entry that reads its color and label from XML attributes and inflates
 * its own row layout. Once inflation finishes it paints the swatch and the name. CCColorPicker
 * toggles setSelected, which swaps the row background and the label color.
 */
package com.braranex.android.ui.settings;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.BHTV.R;
import com.braranex.android.resources.AppResourceIds.StyleableAttrs;

/**
 * Colors displayed in the color picker for closed caption settings.
 */
public class CCColorItem extends LinearLayout {
    /**
     * ARGB color painted on the swatch.
     */
    private int color;
    private String colorName;
    private View colorSampleView;
    private TextView colorNameTextView;

    public CCColorItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public CCColorItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);
    }

    public void init(AttributeSet attrs) {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        TypedArray ta = getContext().obtainStyledAttributes(attrs, StyleableAttrs.CCColorItem);
        // Attribute indices are positions in StyleableAttrs.CCColorItem: 1 is the color, falling
        // back to opaque white, and 0 is the name.
        color = ta.getInt(1, 0xffffffff);
        colorName = ta.getString(0);
        inflater.inflate(R.layout.settings_cc_color_item, this);
        // The typed array is recycled once both values have been read.
        ta.recycle();
    }

    @Override
    protected void onFinishInflate() {
        colorSampleView = findViewById(R.id.closedCaptionColorSwab);
        colorSampleView.setBackgroundColor(color);
        colorNameTextView = (TextView) findViewById(R.id.closedCaptionColorName);
        colorNameTextView.setText(colorName);
    }

    public String getColorName() {
        return colorName;
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        setBackgroundColor(selected ? getContext().getResources().getColor(R.color.TWCSelectedListItem) : Color.TRANSPARENT);
        colorNameTextView.setTextColor(selected ? Color.WHITE : getResources().getColor(R.color.TWCSteel));
    }
}
