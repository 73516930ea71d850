/*
 * A settings menu row built from XML. The constructors read a name and an icon from styled
 * attributes and inflate the row layout into this LinearLayout; onFinishInflate then finds the
 * child views and applies the name and icon. The fragment sets detail text and toggles selection
 * through the public setters, which need onFinishInflate to have run first.
 */
package com.braranex.android.ui.settings;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.BHTV.R;
import com.braranex.android.resources.AppResourceIds;
import com.braranex.android.ui.utils.DeviceUtils;

public class SettingsMenuItem
extends LinearLayout {
	
	private ImageView iconImageView, arrowImageView;
	private TextView nameTextView, detailsTextView;
	
	private String name;
	private Drawable iconDrawable;
	
	
	public SettingsMenuItem(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init(attrs);
	}
	
	public SettingsMenuItem(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		init(attrs);
	}
	
	public void setDetailsText(String detailsText) {
		detailsTextView.setText(detailsText);
	}
	
	public void init(AttributeSet attrs) {
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		TypedArray typedArray = getContext().obtainStyledAttributes(attrs, AppResourceIds.StyleableAttrs.SettingsMenuItem);
		
		// Index 1 of the styleable array holds the icon and index 0 holds the name. Both are only
		// stored here, because the child views are looked up later in onFinishInflate.
		iconDrawable = typedArray.getDrawable(1);
		name = typedArray.getString(0);
		
		inflater.inflate(R.layout.settings_menu_item, this);
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		
		iconImageView = (ImageView) findViewById(R.id.settingsMenuItemIcon);
		nameTextView = (TextView) findViewById(R.id.settingsMenuItemName);
		detailsTextView = (TextView) findViewById(R.id.settingsMenuItemDetail);
		arrowImageView = (ImageView) findViewById(R.id.settingsMenuItemArrow);
		
		iconImageView.setImageDrawable(iconDrawable);
		nameTextView.setText(name);
	}
	
	public void setIsSelected(boolean isSelected) {
		// Selected rows draw the icon fully opaque at 255, and other rows at 100 of 255. The name
		// colour and the background switch along with it.
		iconImageView.setAlpha(isSelected ? 255 : 100);
		nameTextView.setTextColor(getContext().getResources().getColor(isSelected ? R.color.TWCWhite : R.color.TWCSteel));
		setBackgroundColor(isSelected ? getContext().getResources().getColor(R.color.TWCSelectedListItem) : android.R.color.transparent);
		
		// The arrow is toggled only on tablets. On phones it keeps the visibility set in its
		// layout.
		if (DeviceUtils.isTablet(getContext())) {
			arrowImageView.setVisibility(isSelected ? View.VISIBLE : View.INVISIBLE);
		}
	}
}
