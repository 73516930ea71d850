/*
 * Builds a single-button alert whose button calls onOk, an empty hook for subclasses.
 */
package com.braranex.android.ui.dialogs;

import android.content.Context;
import android.content.DialogInterface;

public class OkAlertDialog extends AlertBuilder {
	
	public OkAlertDialog(Context aContext) {
		// The default label is a fixed English string, not a resource.
		this(aContext, "OK");
	}

	public OkAlertDialog(Context aContext, String okText) {
		super(aContext);

		builder.setPositiveButton(okText, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				onOk();
			}
		});
	}
	
	public OkAlertDialog(Context aContext, int okResId){
		this(aContext, aContext.getResources().getString(okResId));
	}
	
	protected void onOk() {
		// Default implementation does nothing
	}
}
