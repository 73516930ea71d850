/*
 * Swaps the SPP logo or splash image into a given ImageView when the matching flag is on. When the
 * flag is off, the view's current image is left unchanged.
 */
package com.braranex.android.ui.utils;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.widget.ImageView;

import com.BHTV.R;
import com.braranex.android.service.config.ActivityConfigHolder;
import com.braranex.android.service.devprefs.DeveloperPreferenceStore;

public class SppImages {
	public static void applySppLogo(ImageView imageView, Context context) {
		// The logo flag comes from the activity config settings, while the splash flag comes from
		// developer preferences.
		if (ActivityConfigHolder.CONFIG_HOLDER.getInstance().getConfigRoot()
				.getSettings().isSppEnabled()) {
			imageView.setImageDrawable(ContextCompat.getDrawable(context,
					R.drawable.spp_bhnlogo));
		}
	}

	public static void applySplashBackground(ImageView imageView,
			Context context) {
		if (DeveloperPreferenceStore.getInstance()
				.isSppSplashScreenEnabled()) {
			imageView.setImageDrawable(ContextCompat.getDrawable(context,
					R.drawable.spp_splashscreen_bg));
		}
	}
}
