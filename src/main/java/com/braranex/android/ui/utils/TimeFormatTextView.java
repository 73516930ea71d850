/*
 * Shows a duration as hours and minutes, or as minutes only. setTimeString splits a
 * colon-separated string and setTimeSecs converts whole seconds; both set the view's text
 * directly.
 */
package com.braranex.android.ui.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class TimeFormatTextView extends TextView {
	
	private String inputTime;
	private String displayTime ="";
	private String[] timeArray;
	private int inputTimeInSec;
	
	public TimeFormatTextView(Context context) {
		super(context);	
	}
	
	public TimeFormatTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public TimeFormatTextView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}
	
	public void setTimeString(String timeStr){
		this.inputTime = timeStr;
		formatTime();		
	}
	
	private void formatTime(){			
		timeArray =  inputTime.split(":");			
		// Three or more fields are read as hours and minutes, so "01:30:00" shows "01 hr 30 min",
		// while a "00" minute field leaves just "01 hr ".
		if(timeArray.length >= 3){
			displayTime = timeArray[0] + " hr ";
			if(!timeArray[1].equals("00"))
				displayTime += timeArray[1]+" min";
		}
		else if(timeArray.length <= 2){
			displayTime = timeArray[0] +" min";
		}
		this.setText(displayTime);

	}
	
	public void setTimeSecs(int secs){
		this.inputTimeInSec = secs;
		// Integer division drops leftover seconds, so 150 shows "2 min".
		displayTime = inputTimeInSec/60 + " min";
		this.setText(displayTime);
	}
}
