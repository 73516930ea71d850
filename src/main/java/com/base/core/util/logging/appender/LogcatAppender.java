/*
 * Writes log events to Android's Log output and uses the source logger's name as the tag. The
 * message may be prefixed with a date and a zero-padded time taken at the moment of appending. The
 * level value picks the Log method: FATAL is also written as an error, and any unmatched value is
 * written as info.
 */
package com.base.core.util.logging.appender;

import android.util.Log;

import com.base.core.util.logging.Level;
import com.base.core.util.logging.LogEvent;
import com.base.core.util.logging.Logger;

import java.util.Calendar;
import java.util.Date;

/**
 * LogcatAppender sends the output to the logcat console  
 */
public class LogcatAppender extends AbstractAppender {
	public String separator = " ";
	/**
	 * These flags are unboxed in append, so they must not be null.
	 */
	public Boolean showTime;
	public Boolean showDate;
	public Boolean showThread;
	public Boolean showCallerInfo;

	public LogcatAppender(
			Boolean showTime, 
			Boolean showDate, 
			Boolean showThread, 
			Boolean showCallerInfo) {
		this.showTime = showTime;
		this.showDate = showDate;
		this.showThread = showThread;
		this.showCallerInfo = showCallerInfo;
	}

	/**
	 * Left-pads with zeros to two digits, or to three when isThreeDigits is set. For example, 7
	 * gives "07", 5 with three digits gives "005", and 45 with three digits gives "045".
	 */
	private String padField(int val, Boolean isThreeDigits) {
		if (isThreeDigits) {
			if (val < 10) {
				return "00" + String.valueOf(val);
			} else if (val < 100) {
				return "0" + String.valueOf(val);
			}
			return String.valueOf(val);
		}
		if (val > 9) {
			return String.valueOf(val);
		}
		return "0" + String.valueOf(val);
	}

	@Override
	public void append(LogEvent lgrEvent) {
		String msg = "";
		if (this.showDate || this.showTime) {
			Calendar date = Calendar.getInstance();
			date.setTime(new Date());
			if (this.showDate) {
				// Calendar months start at zero, hence the +1. Month, day and year are not padded.
				msg = Integer.toString(date.get(Calendar.MONTH) + 1) + "/"
						+ Integer.toString(date.get(Calendar.DAY_OF_MONTH))
						+ "/"
						+ Integer.toString(date.get(Calendar.YEAR))
						+ this.separator;
			}
			if (this.showTime) {
				msg = msg
						+ padField(date.get(Calendar.HOUR_OF_DAY), false)
						+ ":"
						+ padField(date.get(Calendar.MINUTE), false)
						+ ":"
						+ padField(date.get(Calendar.SECOND), false)
						+ "."
						+ padField(date.get(Calendar.MILLISECOND), true)
						+ this.separator;
			}
		}
		// Assumes the event source is a Logger, which holds for events raised by NamedLogger.
		String category = ((Logger) lgrEvent.getSource()).getName();
		msg = msg + lgrEvent.message;
		int val = lgrEvent.level.getValue();
		// Levels are matched by numeric value, so a custom Level that shares a value with a
		// constant is routed the same way.
		if (val == Level.ERROR.getValue()) {Log.e(category, msg);}
		else if (val == Level.WARN.getValue()) {Log.w(category, msg);}
		else if (val == Level.INFO.getValue()) {Log.i(category, msg);}
		else if (val == Level.DEBUG.getValue()) {Log.d(category, msg);}
		else if (val == Level.FATAL.getValue()) {Log.e(category, msg);}
		else {Log.i(category, msg);}
	}
}
