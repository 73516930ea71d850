/*
 * A single selectable font entry whose label comes from an XML attribute. CCFontPicker selects it
 * by font name, and setSelected restyles the row.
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
 * Item which appears in the font picker control.
 */
public class CCFontItem extends LinearLayout {
    private String fontName;
    private TextView fontNameTextView;

    public CCFontItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public CCFontItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);
    }

    public void init(AttributeSet attrs) {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        TypedArray ta = getContext().obtainStyledAttributes(attrs, StyleableAttrs.CCFontItem);
        // Index 0 of StyleableAttrs.CCFontItem holds the font name; the array is recycled after
        // the read, once the row layout is inflated into this view.
        fontName = ta.getString(0);
        inflater.inflate(R.layout.settings_cc_font_item, this);
        ta.recycle();
    }

    @Override
    protected void onFinishInflate() {
        fontNameTextView = (TextView)findViewById(R.id.fontName);
        fontNameTextView.setText(fontName);
    }

    public String getFontName() {
        return fontName;
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        // Selected rows get the highlight background and white text; others get a transparent
        // background and the steel text color.
        setBackgroundColor(selected ? getContext().getResources().getColor(R.color.TWCSelectedListItem) : Color.TRANSPARENT);
        fontNameTextView .setTextColor(selected ? Color.WHITE : getResources().getColor(R.color.TWCSteel));
    }
}
