/*
 * Sets the home layout and attaches the navigation bar to it, then lets the bar refresh each time
 * the signed-in screen resumes.
 */
package com.braranex.android.ui.home;

import android.os.Bundle;

import com.BHTV.R;
import com.braranex.android.ui.base.LoggedInActivity;
import com.braranex.android.ui.navigation.NavigationBarHelper;

/**
 * The phone home screen: the navigation bar leads to Live TV, the guide, the DVR, On Demand and
 * the settings. Back from here asks to close the app.
 */
public class HomeActivity extends LoggedInActivity {

	private NavigationBarHelper navigationBarHelper;

	@Override
	protected void onCreateHook(Bundle bundle) {
		setContentView(R.layout.home_activity);
		// The layout is set first, so the helper is created over a screen that is already
		// inflated.
		navigationBarHelper = new NavigationBarHelper(this);
	}

	/** onResume hook of LoggedInActivity */
	@Override
	protected void onResumeLoggedIn() {
		navigationBarHelper.onActivityResumed();
	}
}
