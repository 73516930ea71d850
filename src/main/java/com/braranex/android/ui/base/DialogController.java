/*
 * Keeps at most one AlertDialog for an activity. showDialog dismisses the previous dialog and
 * shows the new one only if the activity is not finishing; isDialogShowing reports the tracked
 * dialog.
 */
package com.braranex.android.ui.base;

import android.app.Activity;
import android.support.v7.app.AlertDialog;

import com.braranex.android.ui.dialogs.AlertBuilder;

public class DialogController implements DialogHandler {
	public Activity activity;
	private AlertDialog dialog;

	public DialogController(Activity activity) {
		this.activity = activity;
	}

	public void dismissDialog() {
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
	}

	@Override
	public void showDialog(AlertBuilder builder) {
		dismissDialog();
		if (!activity.isFinishing())
			dialog = builder.show();
	}
	
	public boolean isDialogShowing() {
		return dialog != null && dialog.isShowing();
	}
}
