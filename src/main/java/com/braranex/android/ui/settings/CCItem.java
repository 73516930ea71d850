/*
 * An expandable row in the closed caption settings; its label and the id of a companion view come
 * from XML attributes. Selecting it shows that companion view, turns the arrow by 90 degrees and
 * highlights the row. Deselecting hides the view and restores the plain style.
 */
package com.braranex.android.ui.settings;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.BHTV.R;
import com.braranex.android.resources.AppResourceIds.StyleableAttrs;

/**
 * An item which appears in the closed captioning settings holder.
 */
public class CCItem extends LinearLayout {
    private String name;
    /**
     * Resource id of the view this row reveals; 0 when the attribute is missing.
     */
    private int viewToShowId;
    private ImageView arrowImageView;
    private TextView nameTextView;

    public CCItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public CCItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);
    }

    public void init(AttributeSet attrs) {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        TypedArray ta = getContext().obtainStyledAttributes(attrs, StyleableAttrs.CCItem);
        name = ta.getString(0);
        viewToShowId = ta.getResourceId(1, 0);
        inflater.inflate(R.layout.settings_cc_item, this);
        ta.recycle();
    }

    @Override
    protected void onFinishInflate() {
        nameTextView = (TextView)findViewById(R.id.closedCaptionItemName);
        nameTextView.setText(name);
        arrowImageView = (ImageView)findViewById(R.id.closedCaptionItemArrow);
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        // The companion view is toggled first: selecting makes it VISIBLE and deselecting sets it
        // to GONE.
        setViewToShowVisibility(selected ? VISIBLE : GONE);
        // View.setRotation exists only from API level 11, so older devices keep the arrow
        // unrotated.
        if (Build.VERSION.SDK_INT >= 11) {
            arrowImageView.setRotation(selected ? 90 : 0);
        }
        setBackgroundColor(selected ? getContext().getResources().getColor(R.color.TWCSelectedListItem) : Color.TRANSPARENT);
        nameTextView.setTextColor(selected ? Color.WHITE : getResources().getColor(R.color.TWCSteel));
    }

    private void setViewToShowVisibility(int visibility) {
        // The search starts from the root view, so the companion view can sit anywhere in the
        // window's hierarchy, not only inside this row. If it is not found, nothing changes.
        View v = getRootView().findViewById(viewToShowId);
        if (v != null) {
            v.setVisibility(visibility);
        }
    }
}
