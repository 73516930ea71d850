/*
 * A selectable text-size entry for closed captions. The size name comes from an XML attribute, and
 * setSelected switches the row between highlighted and plain styling.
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
 * An item which appears in the text size picker for closed captionings.
 */
public class CCSizeItem extends LinearLayout {
    private String sizeName;
    private TextView sizeNameTextView;

    public CCSizeItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public CCSizeItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);
    }

    public void init(AttributeSet attrs) {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        TypedArray ta = getContext().obtainStyledAttributes(attrs, StyleableAttrs.CCSizeItem);
        // Index 0 of StyleableAttrs.CCSizeItem holds the size name; the typed array is recycled
        // after the read.
        sizeName = ta.getString(0);
        inflater.inflate(R.layout.settings_cc_size_item, this);
        ta.recycle();
    }

    @Override
    protected void onFinishInflate() {
        sizeNameTextView = (TextView) findViewById(R.id.sizeName);
        sizeNameTextView.setText(sizeName);
    }

    public String getSizeName() {
        return sizeName;
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        // Selected rows get a highlight background and white text; unselected rows get a
        // transparent background and steel text.
        setBackgroundColor(selected ? getContext().getResources().getColor(R.color.TWCSelectedListItem) : Color.TRANSPARENT);
        sizeNameTextView.setTextColor(selected ? Color.WHITE : getResources().getColor(R.color.TWCSteel));
    }
}
