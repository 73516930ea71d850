/*
 * Builds a two-button confirmation alert. The positive button calls the abstract onPositive. The
 * negative button calls onNegative, which does nothing unless a subclass overrides it.
 */
package com.braranex.android.ui.dialogs;

import android.content.Context;
import android.content.DialogInterface;

public abstract class ConfirmAlertDialog extends AlertBuilder {
	
	
	public ConfirmAlertDialog(Context aContext) {
		// The default labels are fixed English strings, not resources.
		this(aContext, "OK","Cancel" );
	}
	
	public ConfirmAlertDialog(Context aContext, int positiveResId, int negativeResId){
		this(aContext,aContext.getString(positiveResId), aContext.getString(negativeResId));		
	}

	
	public ConfirmAlertDialog(Context aContext, String positiveText, String negativeText) {
		super(aContext);

		builder.setPositiveButton(positiveText, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				onPositive();
			}
		});
		
		builder.setNegativeButton(negativeText, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				onNegative();
			}
		});
	}
	
	public abstract void onPositive();
	/**
	 * The empty default lets subclasses ignore cancellation.
	 */
	public void onNegative() {};

}
