/*
 * Dialog in the theme the caller passes, whose window is stretched to the screen's full width and
 * height when the dialog is created.
 */
package com.braranex.android.ui.networkschedule;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.ViewGroup;

/**
 * Phone dialog that fills the screen, drawn with a translucent theme.
 */
public class TranslucentDialog extends Dialog {

	public TranslucentDialog(Context context, int themeResId) {
		super(context, themeResId);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
	}
}
