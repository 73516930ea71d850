/*
 * A ProgressDialog that uses its own layout from R.layout.bhtv_progress_dialog, with an optional
 * window background. The constructor is private, so createAndShow is the only way to build it: it
 * stores the message and background id in fields and shows the dialog. onCreate then inflates the
 * layout, finds the message view and applies both stored values, because the custom views exist
 * only after the content view is set.
 */
package com.braranex.android.ui.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.BHTV.R;

public class ProgressDialogHelper extends ProgressDialog {
	TextView messageView;
	LinearLayout progressBarLayout;
	CharSequence message;
	/**
	 * -1 means keep the dialog's default window background.
	 */
	int backgroundResId = -1;
	Context context;

	private ProgressDialogHelper(Context context) {
		super(context);
		this.context = context;
	}
	public static ProgressDialogHelper createAndShow(Context context, CharSequence title, CharSequence message, boolean indeterminate, int backgroundResId) {
		return createAndShow(context, title, message, indeterminate, false, null, backgroundResId);
	}

	/**
	 * The message is kept in a field rather than set here, because messageView is only found in
	 * onCreate, which runs during show().
	 */
	public static ProgressDialogHelper createAndShow(Context context, CharSequence title, CharSequence message, boolean indeterminate,
			boolean cancelable, DialogInterface.OnCancelListener listener, int backgroundResId) {
		ProgressDialogHelper progressDialog = new ProgressDialogHelper(context);
		progressDialog.setTitle(title);
		progressDialog.message = message;
		progressDialog.backgroundResId = backgroundResId;
		progressDialog.setIndeterminate(indeterminate);
		progressDialog.setCancelable(cancelable);
		progressDialog.setOnCancelListener(listener);
		progressDialog.show();
		return progressDialog;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bhtv_progress_dialog);
		messageView = (TextView)getWindow().findViewById(R.id.progressTextView);
		progressBarLayout = (LinearLayout)getWindow().findViewById(R.id.progressBarLinearLayout);

		if (backgroundResId != -1) {
			// Context.getDrawable(int) exists from Lollipop on, so older versions keep the default
			// background.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				getWindow().setBackgroundDrawable(context.getDrawable(backgroundResId));
			}
		}

		if (message != null) {
			setMessage(message);
		}
	}

	/**
	 * Writes to the layout's own TextView instead of ProgressDialog's built-in message, so
	 * messageView must already be set by onCreate.
	 */
	@Override
	public void setMessage(CharSequence message) {
			messageView.setText(message);
	}

	@Override
	public void dismiss() {
		super.dismiss();
	}
}
