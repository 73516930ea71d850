/*
 * A single-choice list of CCFontItem rows, keyed by font name. After inflation it gathers its font
 * items through DeviceUtils.findChildren. It wires each one to select itself and tell the
 * listener. Other code can set or read the choice with setSelectedFont and getSelectedFont.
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
 * Control which allows the user to pick from different closed caption fonts.
 */
public class CCFontPicker extends LinearLayout {
    /**
     * Replaced in onFinishInflate by the items found under this view.
     */
    private ArrayList<CCFontItem> fontItems = new ArrayList<CCFontItem>();
    private OnFontSelectedListener listener = null;

    public CCFontPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public CCFontPicker(Context context, AttributeSet attrs, int defStyleAttrs) {
        super(context, attrs, defStyleAttrs);
        init(attrs);
    }

    public void init(AttributeSet attrs) {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.settings_cc_font_list, this);
    }

    /**
     * Marks items whose name equals fontName as selected and clears all others, so a name that
     * matches nothing clears every item.
     */
    public void setSelectedFont(String fontName) {
        for (CCFontItem item : fontItems) {
            item.setSelected(item.getFontName().equals(fontName));
        }
    }

    /**
     * First selected font name, or null if nothing is selected.
     */
    public String getSelectedFont() {
        String name = null;
        for (CCFontItem item : fontItems) {
            if (item.isSelected()) {
                name = item.getFontName();
                break;
            }
        }
        return name;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        fontItems = DeviceUtils.findChildren(this, CCFontItem.class);
        for (CCFontItem item : fontItems) {
            item.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Chose a font
                    String fontName = ((CCFontItem)view).getFontName();
                    // The selection changes before the listener is called, so getSelectedFont
                    // inside the callback already returns the new font.
                    setSelectedFont(fontName);
                    if (listener != null) {
                        listener.onFontSelected(CCFontPicker.this, fontName);
                    }
                }
            });
        }
    }

    public void setListener(OnFontSelectedListener listener) {
        this.listener = listener;
    }

    public interface OnFontSelectedListener {
        public void onFontSelected(CCFontPicker picker, String fontName);
    }
}
