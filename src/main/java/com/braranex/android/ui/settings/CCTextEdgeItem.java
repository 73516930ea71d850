/*
 * Reads its edge style name from the XML attribute, inflates its own row, and shows the name in
 * that row once inflation finishes. Selection recolors both the background and the text.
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
 * An item which appears in the text edge picker for closed captionings.
 */
public class CCTextEdgeItem extends LinearLayout {
    /**
     * Null when the attribute is absent from the item's XML.
     */
    private String textEdgeName;
    private TextView textEdgeNameTextView;

    public CCTextEdgeItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public CCTextEdgeItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);
    }

    public void init(AttributeSet attrs) {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        TypedArray ta = getContext().obtainStyledAttributes(attrs, StyleableAttrs.CCTextEdgeItem);
        // Attribute index 0 is the edge style name. It is stored until onFinishInflate can show it.
        textEdgeName = ta.getString(0);
        // The children are inflated into this view, and onFinishInflate then fills in the name.
        inflater.inflate(R.layout.settings_cc_text_edge_item, this);
        // Recycling returns the pooled TypedArray; the name has already been copied out as a
        // String.
        ta.recycle();
    }

    @Override
    protected void onFinishInflate() {
        // Runs once this item's own XML has been inflated. The name was already read by init.
        textEdgeNameTextView = (TextView) findViewById(R.id.textEdgeName);
        // Shows the stored name, or an empty label when the name is null.
        textEdgeNameTextView.setText(textEdgeName);
    }

    /**
     * The name that CCTextEdgePicker compares against when selecting and reports to its listener.
     */
    public String getTextEdgeName() {
        return textEdgeName;
    }

    @Override
    public void setSelected(boolean selected) {
        // Must not run before onFinishInflate, because textEdgeNameTextView is assigned there.
        super.setSelected(selected);
        // Both colors are set on every call, so the look always matches the latest state. A
        // selected item has the selected-item color behind white text; an unselected one is
        // transparent behind TWCSteel text.
        setBackgroundColor(selected ? getContext().getResources().getColor(R.color.TWCSelectedListItem) : Color.TRANSPARENT);
        textEdgeNameTextView.setTextColor(selected ? Color.WHITE : getResources().getColor(R.color.TWCSteel));
    }
}
