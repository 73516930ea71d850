/*
 * Presets a title and a technical-error message, both given as string resource ids.
 */
package com.braranex.android.ui.dialogs;

import android.content.Context;

import com.BHTV.R;

public class TechnicalErrorDialog  extends AlertDialogBuilder  {
	
	public TechnicalErrorDialog(Context context){
		super(context);
		
		setTitle(R.string.msg_alert_title);
		setMessage(R.string.msg_technical_error);
	}
}
