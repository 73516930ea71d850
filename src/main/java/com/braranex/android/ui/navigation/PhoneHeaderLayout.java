/*
 * Phone header layout that, after each layout pass, finds the leftmost edge among the visible
 * category name, logo and network title, and logs it with the back button's right edge. It also
 * records the logo's width and right edge once.
 */
package com.braranex.android.ui.navigation;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.BHTV.R;
import com.braranex.android.util.AppLog;

public class PhoneHeaderLayout extends RelativeLayout {
	
	private static final String TAG = PhoneHeaderLayout.class.getSimpleName();
	
	/**
	 * Zero means not captured yet. A logo laid out at zero width is retried on later passes.
	 */
	private int initialTwcLogoWidth = 0;
	
	private int initialTwcLogoRight = 0;

	public PhoneHeaderLayout(Context context) {
		super(context);
	}

	public PhoneHeaderLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PhoneHeaderLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		
		int boundary = getWidth();
		
		Button backButton = (Button) findViewById(R.id.phoneHeaderBackButton);
		
		boundary = getMinViewLeft(boundary, R.id.minorCatName, R.id.sppBhnLogo, R.id.networkItemHeaderTitle);
		
		AppLog.info(TAG, "onLayout() minLeft=", boundary, ", backButton.getRight()=", backButton.getRight());
		
		ImageView sppBhnLogo = (ImageView) findViewById(R.id.sppBhnLogo);
		if (sppBhnLogo != null) {
			if (initialTwcLogoWidth == 0) {
				initialTwcLogoWidth = sppBhnLogo.getWidth();
				initialTwcLogoRight = sppBhnLogo.getRight();
			}
		}
	}
	
	/**
	 * Lowers startLeft to the left edge of each listed view that exists and is visible. Example:
	 * width 480, category name at 120 and logo at 200 give 120. With none visible, 480 comes back.
	 */
	private int getMinViewLeft(int startLeft, int... viewIds) {
		int minLeft = startLeft;
		for (int i = 0; i < viewIds.length; i++) {
			View v = findViewById(viewIds[i]);
			if (v != null && v.getVisibility() == View.VISIBLE && v.getLeft() < minLeft) {
				minLeft = v.getLeft();
			}
		}
		return minLeft;
	}
}
