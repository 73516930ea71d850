/*
 * Inflates a list of CCTextEdgeItem rows in its constructor, then in onFinishInflate collects them
 * and attaches one click handler to each. A tap selects that style alone through
 * setSelectedTextEdge, then notifies the optional listener with the picker and the name. The list
 * starts empty, so before onFinishInflate selecting has no effect and the getter returns null.
 */
package com.braranex.android.ui.settings;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.BHTV.R;
import com.braranex.android.ui.utils.DeviceUtils;

import java.util.ArrayList;

/**
 * The control which allows picking a text edge style in the closed captioning settings.
 */
public class CCTextEdgePicker extends LinearLayout {

    private ArrayList<CCTextEdgeItem> textEdgeItems = new ArrayList<CCTextEdgeItem>();
    private OnTextEdgeSelectedListener listener = null;

    public CCTextEdgePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public CCTextEdgePicker(Context context, AttributeSet attrs, int defStyleAttrs) {
        super(context, attrs, defStyleAttrs);
        init(attrs);
    }

    public void init(AttributeSet attrs) {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.settings_cc_text_edge_list, this);
    }

    public void setSelectedTextEdge(String textEdgeName) {
        for (CCTextEdgeItem item : textEdgeItems) {
            // Each item compares its own name with the given one. A name matching one item selects
            // it and clears all the others; a null name selects none.
            item.setSelected(item.getTextEdgeName().equals(textEdgeName));
        }
    }

    public String getSelectedTextEdge() {
        String name = null;
        for (CCTextEdgeItem item : textEdgeItems) {
            // The first selected item wins and the loop stops there; null means none is selected.
            if (item.isSelected()) {
                name = item.getTextEdgeName();
                break;
            }
        }
        return name;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Collects the rows inflated in init; they must already be added at this point for any
        // handler to be set.
        textEdgeItems = DeviceUtils.findChildren(this, CCTextEdgeItem.class);
        for (CCTextEdgeItem item : textEdgeItems) {
            item.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Choose an edge style
                    String name = ((CCTextEdgeItem)view).getTextEdgeName();
                    // The selection is updated before the listener hears of it, so a listener that
                    // calls getSelectedTextEdge sees the new name.
                    setSelectedTextEdge(name);
                    if (listener != null) {
                        listener.onTextEdgeSelected(CCTextEdgePicker.this, name);
                    }
                }
            });
        }
    }

    public void setListener(OnTextEdgeSelectedListener listener) {
        this.listener = listener;
    }

    public interface OnTextEdgeSelectedListener {
        public void onTextEdgeSelected(CCTextEdgePicker picker, String textEdgeName);
    }
}
