package com.braranex.android.service.devprefs;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.braranex.android.util.ActivityUtils;

/**
 * Opens developer preferences after a set number of taps, counting only while the activity is
 * active.
 */
public class DeveloperSettingsTapListener implements View.OnClickListener {

	private int clickCount;
	private int requiredClicks;
	private Activity activity;
	
	public DeveloperSettingsTapListener(Activity activity, int requiredClicks) {
        this.activity = activity;
        this.requiredClicks = requiredClicks;
    }
	
	@Override
	public void onClick(View v) {
		if (ActivityUtils.isActive(activity)) {
		    ++clickCount;
			// The counter resets on opening: with 5 required, the 5th and 10th taps open it, and 1
			// or less opens on every tap.
			if (clickCount >= requiredClicks) {
				clickCount = 0;
		        activity.startActivity(new Intent(activity, DeveloperPreferencesActivity.class));
			}
		}
	}

}
