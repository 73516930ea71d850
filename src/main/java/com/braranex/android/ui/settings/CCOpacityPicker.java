/*
 * A single-choice picker over CCOpacityItem rows, matched by opacity name. onFinishInflate finds
 * the items with DeviceUtils.findChildren and makes each click select that item and then notify
 * the listener. setSelectedOpacity and getSelectedOpacity set and read the same state without a
 * callback.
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
 * The control which allows picking an opacity in the closed captioning settings.
 */
public class CCOpacityPicker extends LinearLayout {

    /**
     * Holds the items found after inflation; selection calls made before then affect nothing.
     */
    private ArrayList<CCOpacityItem> opacityItems = new ArrayList<CCOpacityItem>();
    private OnOpacitySelectedListener listener = null;

    public CCOpacityPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public CCOpacityPicker(Context context, AttributeSet attrs, int defStyleAttrs) {
        super(context, attrs, defStyleAttrs);
        init(attrs);
    }

    public void init(AttributeSet attrs) {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.settings_cc_opacity_list, this);
    }

    /**
     * Every item whose name equals opacityName is selected and all others are cleared. Items need
     * non-null names, because each name is the receiver of equals.
     */
    public void setSelectedOpacity(String opacityName) {
        for (CCOpacityItem item : opacityItems) {
            item.setSelected(item.getOpacityName().equals(opacityName));
        }
    }

    public String getSelectedOpacity() {
        // Returns the first selected name, or null when none is selected.
        String name = null;
        for (CCOpacityItem item : opacityItems) {
            if (item.isSelected()) {
                name = item.getOpacityName();
                break;
            }
        }
        return name;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        opacityItems = DeviceUtils.findChildren(this, CCOpacityItem.class);
        for (CCOpacityItem item : opacityItems) {
            item.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Choose an opacity
                    String name = ((CCOpacityItem)view).getOpacityName();
                    // Selection is applied before the listener hears of it, so the picker's state
                    // already matches the reported name.
                    setSelectedOpacity(name);
                    if (listener != null) {
                        listener.onOpacitySelected(CCOpacityPicker.this, name);
                    }
                }
            });
        }
    }

    public void setListener(OnOpacitySelectedListener listener) {
        this.listener = listener;
    }

    public interface OnOpacitySelectedListener {
        public void onOpacitySelected(CCOpacityPicker picker, String opacityName);
    }
}
