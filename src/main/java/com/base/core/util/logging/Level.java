/*
 * Ordered logging severities. Each constant pairs a number with a label, and appenders compare
 * only the numbers, so a higher value is more severe and ALL, at zero, passes every filter.
 */
package com.base.core.util.logging;

/**
 * Level class for logging levels
 */
public final class Level {
	public static final Level FATAL = new Level(1000, "FATAL");
	public static final Level ERROR = new Level(8, "ERROR");
	public static final Level WARN = new Level(6, "WARN");
	public static final Level INFO = new Level(4, "INFO");
	public static final Level DEBUG = new Level(2, "DEBUG");
	public static final Level ALL = new Level(0, "ALL");

	private int value;
	private String label;
	
	public Level(int val, String label) {
		this.value = val;
		this.label = label;
	}

	public int getValue() {
		return value;
	}
}
