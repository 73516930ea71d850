/*
 * Sends log text to the Android log and, when a sink is set, to that sink too. verbose, debug and
 * info are dropped unless the developer preference store reports logging on, while warn and error
 * always print. printLog joins the arguments with single spaces, expanding each Throwable into its
 * string, message and stack trace, and writes the same text to both outputs. logException builds
 * the sink text itself and passes the throwable to Log.e unchanged.
 */
package com.braranex.android.util;

import android.util.Log;

import com.braranex.android.service.devprefs.DeveloperPreferenceStore;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Convenience methods for logging during development. Verbose, Debug and Info are only logged
 * when developer logging is enabled.
 *
 */
@SuppressWarnings("unused")
public class AppLog {

    public static void setSink(LogSink sink) {
        AppLog.sink = sink;
    }

    /**
     * Null until setSink is called; while null, output goes only to the Android log.
     */
    private static LogSink sink;

    /**
     * Any Throwable from getInstance or isLogging is swallowed, so a failure reading the
     * preference means logging is off.
     */
    private static final boolean isDevLogEnabled() {
        boolean enabled = false;
        try {
            enabled = DeveloperPreferenceStore.getInstance().isLogging();
        } catch (Throwable t) {
        }
        return enabled;
    }

    public static void verbose(String tag, Object ... objs) {
        if (isDevLogEnabled()) {
            printLog(Log.VERBOSE, tag, objs);
        }
    }

    public static void debug(String tag, Object ... objs) {
        if (isDevLogEnabled()) {
            printLog(Log.DEBUG, tag, objs);
        }
    }

    public static void info(String tag, Object ... objs) {
        if (isDevLogEnabled()) {
            printLog(Log.INFO, tag, objs);
        }
    }

    public static void warn(String tag, Object ... objs) {
        printLog(Log.WARN, tag, objs);
    }

    public static void error(String tag, Object ... objs) {
        printLog(Log.ERROR, tag, objs);
    }

    public static void logException(String tag, String message, Throwable e) {
        if (sink != null) {
            sink.log(Log.ERROR, tag, message + " " + e.toString() + " " + e.getMessage() + " " + stackTraceOf(e));
        }
        Log.e(tag, message, e);
    }

    static private void printLog(int level, String tag, Object[]objs) {
        final StringBuffer s = new StringBuffer();
        for (int i = 0; i < objs.length; i++) {
            if (i != 0) {
                s.append(' ');
            }
            Object o = objs[i];
            if (o instanceof Throwable) {
                Throwable t = (Throwable) o;
                s.append(t.toString()).append(" ").append(t.getMessage()).append(" ").append(stackTraceOf(t));
            } else if (o != null) {
                s.append(objs[i].toString());
            } else {
                // A null argument appends the text "null", so debug(tag, "id", null) logs "id
                // null".
                s.append((String) null);
            }
        }
        String message = s.toString();
        Log.println(level, tag, message);
        if (sink != null) {
            sink.log(level, tag, message);
        }
    }

    /**
     * Renders printStackTrace output into a string held in memory.
     */
    static public String stackTraceOf(Throwable t) {
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        t.printStackTrace(pw);
        return sw.toString();
    }

}
