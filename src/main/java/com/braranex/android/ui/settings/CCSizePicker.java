/*
 * Inflates its list of CCSizeItem children in the constructor. Once inflation finishes, it
 * collects them and gives each a click handler. A click selects that size alone and tells the
 * listener. setSelectedSize and getSelectedSize work on the same collected items.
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
 * The control which allows picking a text size in the closed captioning settings.
 */
public class CCSizePicker extends LinearLayout {

    /**
     * Empty until onFinishInflate, so selecting before then does nothing and getSelectedSize
     * returns null.
     */
    private ArrayList<CCSizeItem> sizeItems = new ArrayList<CCSizeItem>();
    private OnSizeSelectedListener listener = null;

    public CCSizePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public CCSizePicker(Context context, AttributeSet attrs, int defStyleAttrs) {
        super(context, attrs, defStyleAttrs);
        init(attrs);
    }

    public void init(AttributeSet attrs) {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.settings_cc_size_list, this);
    }

    public void setSelectedSize(String sizeName) {
        // Every item is set, so matching one name deselects the rest. A name that matches none
        // leaves nothing selected, and two items with the same name would both be selected.
        for (CCSizeItem item : sizeItems) {
            item.setSelected(item.getSizeName().equals(sizeName));
        }
    }

    public String getSelectedSize() {
        String name = null;
        // Returns the name of the first selected item, or null when none is selected.
        for (CCSizeItem item : sizeItems) {
            if (item.isSelected()) {
                name = item.getSizeName();
                break;
            }
        }
        return name;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        sizeItems = DeviceUtils.findChildren(this, CCSizeItem.class);
        for (CCSizeItem item : sizeItems) {
            item.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Choose a size
                    String name = ((CCSizeItem)view).getSizeName();
                    setSelectedSize(name);
                    // The listener is optional; the selection changes whether or not one is set.
                    if (listener != null) {
                        listener.onSizeSelected(CCSizePicker.this, name);
                    }
                }
            });
        }
    }

    public void setListener(OnSizeSelectedListener listener) {
        this.listener = listener;
    }

    public interface OnSizeSelectedListener {
        public void onSizeSelected(CCSizePicker picker, String sizeName);
    }
}
