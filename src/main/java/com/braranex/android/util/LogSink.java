/*
 * Callback receiving each logged line's priority, tag and message.
 */
package com.braranex.android.util;

/**
 * Receives every line that AppLog writes to logcat.
 */
public interface LogSink {
    void log(int priority, String tag, String message);
}
