package com.braranex.android.ui.utils;

import android.content.Context;
import android.support.v7.app.AlertDialog;

import com.braranex.android.service.operatormessage.OperatorMsg;
import com.braranex.android.service.operatormessage.OperatorMsgService;
import com.braranex.android.ui.dialogs.ConfirmAlertDialog;

import java.util.ArrayList;

/**
 * Provides a mechanism for stepping through a list of operator messages,
 * displaying them as a series of dialogs.
 * 
 * To use it, initialize with the context, then call the showNextMessage() method.
 * Finally, for cleanup,  call dismissDialog().
 */

public class OperatorMessageDialogs {
	private Context context;
	private ArrayList<OperatorMsg> messageQueue;
	private OperatorMsg currentMessage;
	private AlertDialog dialog;
	
	/**
	 * Takes a snapshot of active messages at construction time; messages that arrive later are not
	 * shown by this instance.
	 */
	public OperatorMessageDialogs(Context context) {
		this.context=context;
		messageQueue=OperatorMsgService.instance.get().getActiveMessages();
	}
	
  	public void showNextMessage() {
		if (messageQueue.size()==0) {
			onQueueEmpty();
		} else {
			// Messages are shown in queue order, one dialog at a time; the next one opens only
			// after the current one is answered.
			currentMessage=messageQueue.get(0);
			messageQueue.remove(0);
			dialog = new ConfirmAlertDialog(context, "Ok", "Delete Message") {
		    	@Override
				public void onPositive() {
		    		dialog = null;
		    		showNextMessage();
				}
		    	@Override
				public void onNegative() {
					// Only the negative button records the message as shown, so "Ok" leaves it
					// active to appear again.
					OperatorMsgService.instance.get().recordShown(currentMessage);
					dialog = null;
		    		showNextMessage();
				}
			}.setTitle(currentMessage.getTitle()).
			  setMessage(currentMessage.getMessage()).
			  show();
				
		}
	}

  	/**
     * This method will be called when all active messages have been displayed.
     */
  	protected void onQueueEmpty() {
	}
  	
  	/**
  	 * Call this when the host goes away so an open dialog is not left attached to a dead context.
  	 */
  	public void dismissDialog() {
  		if (dialog!=null) {
			dialog.dismiss();
			dialog=null;
  		}
	}

}
