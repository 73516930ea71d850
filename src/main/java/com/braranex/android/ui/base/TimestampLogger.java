/*
 * Records named values to AnalyticsLogger, each prefixed with the current Date as text. The int
 * and boolean variants convert to a string and reuse log, and logTimestamp records the time alone.
 */
package com.braranex.android.ui.base;

import java.util.Date;

import com.tracking.log.AnalyticsLogger;

public class TimestampLogger {
	public static void log(String name, String anyData) {
		AnalyticsLogger.record(name, "timestamp=" + new Date() + ", value=" + anyData);
	}

	public static void logInt(String name, int anyData) {
		log(name, "" + anyData);
	}

	public static void logBoolean(String name, boolean anyData) {
		log(name, "" + anyData);
	}

	public static void logTimestamp(String name) {
		AnalyticsLogger.record(name, "timestamp=" + new Date());
	}
}
