/*
 * Both launch methods build an intent that clears the task and starts the target as its new root.
 * They record the target class with LoginNavigator, start the target, and finish the caller when
 * asked.
 */
package com.braranex.android.ui.home;

import android.app.Activity;
import android.content.Intent;

import com.braranex.android.ui.livetv2.LiveTv2ActivityResolver;
import com.braranex.android.ui.login.LoginNavigator;
import com.braranex.android.ui.vod.major.VodMajorActivity;

/**
 * Opens the Live TV and On Demand screens as a new task, remembering them as the last screen.
 */
public class LiveVodLauncher {

	/**
	 * @param streamTmsId channel to tune, or null for the Live TV screen's own choice
	 */
	public static void launchLiveTv(Activity from, boolean finishCaller, String streamTmsId) {
		// The Live TV activity class comes from LiveTv2ActivityResolver rather than from a fixed
		// class.
		Class<?> liveTvClass = LiveTv2ActivityResolver.getActivityClass();
		Intent intent = createIntent(from, liveTvClass);
		if (streamTmsId != null) {
			intent.putExtra("tmsid", streamTmsId);
		}
		launch(from, finishCaller, liveTvClass, intent);
	}

	public static void launchVod(Activity from, boolean finishCaller) {
		launch(from, finishCaller, VodMajorActivity.class, createIntent(from, VodMajorActivity.class));
	}

	private static Intent createIntent(Activity from, Class<?> activityClass) {
		Intent intent = new Intent(from, activityClass);
		// NEW_TASK together with CLEAR_TASK removes the activities already in the task, so back
		// from the new screen does not return to them.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		return intent;
	}

	private static void launch(Activity from, boolean finishCaller, Class<?> activityClass, Intent intent) {
		LoginNavigator.saveLastActivity(activityClass);
		from.startActivity(intent);
		if (finishCaller) {
			from.finish();
		}
	}
}
