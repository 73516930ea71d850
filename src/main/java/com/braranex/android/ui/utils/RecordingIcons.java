/*
 * Chooses one of four recording flag drawables, based on whether scheduling is pending and whether
 * the recording is a series or a single episode.
 */
package com.braranex.android.ui.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.BHTV.R;
import com.braranex.android.service.rdvr2.model.Recording;

public class RecordingIcons {	
	public static Drawable getRecordingDrawable(Context context, Recording recording) {
		int resId = getRecordingIconId(recording);
		if (resId == 0) { return null; }
		return context.getResources().getDrawable(resId);
	}
	
	public static int getRecordingIconId(Recording recording) {
		if (recording == null) {
			// Zero means no icon, and getRecordingDrawable returns null for it.
			return 0;
		}
		int resId = 0;
		if (recording.isSchedulingPending()) {
			resId = recording.isRecordSeries() ?
					R.drawable.recorded_series_pending_flag :
					R.drawable.recorded_episode_pending_flag;
		} else {
			resId = recording.isRecordSeries() ?
					R.drawable.recorded_series_flag :
					R.drawable.recorded_episode_flag;

		}
		return resId;
	}
}
