/*
 * Row for one network category, showing its name and, when positive, how many subcategories it
 * has. configureNetworkListItemTitle looks up both text views on every call and then sets them, so
 * it works on a fresh row or a reused one.
 */
package com.braranex.android.ui.vod.network;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.BHTV.R;

public class VodNetworkCatergoryListRow extends LinearLayout {

    private TextView   vodNetworkListItemTitle;
    private TextView   vodNetworkNumCategories;

    public VodNetworkCatergoryListRow(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public VodNetworkCatergoryListRow(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VodNetworkCatergoryListRow(Context context) {
        super(context);
    }

    /**
     * Runs on each configure call, so the row needs no separate setup step after inflation.
     */
    private void bindViews() {
        vodNetworkListItemTitle = (TextView) findViewById(R.id.vodNetworkListItemTitle);
        vodNetworkNumCategories = (TextView) findViewById(R.id.vodNetworkNumCategories);
    }

    public void prepareForReuse() {
        // do nothing
    }

    public void configureNetworkListItemTitle(String name, String type, int numCategories) {
        bindViews();
        vodNetworkListItemTitle.setText(name);
        // A count of 0 or less shows blank text; a count of 4 shows "4".
        if (numCategories > 0){
            vodNetworkNumCategories.setText(String.valueOf(numCategories));
        } else {
            vodNetworkNumCategories.setText("");
        }
    }
}
