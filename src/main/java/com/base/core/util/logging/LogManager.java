/*
 * Keeps a static registry of loggers by name and a list of appenders, and wires them together from
 * both sides. Registering a logger attaches every current appender to it, and adding an appender
 * attaches it to every registered logger. It also tracks the lowest level value among the
 * appenders. reset() is what creates the appender list that both paths walk.
 */
package com.base.core.util.logging;

import com.base.core.util.logging.appender.Appender;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * LogManager (singleton) manages the configuration of 
 * the loggers  
 */
public class LogManager {
	private static HashMap<String, Logger> loggers;  // logger registry
	private static ArrayList<Appender> appenders;
	/**
	 * Sentinel meaning no appender level has been recorded yet.
	 */
	private static int unsetLevel = Integer.MAX_VALUE; // a value guaranteed to be higher than any logLevel
	private static int minLevel = unsetLevel;   
	
	// getLogger() returns a default common logger
	public static Logger getLogger() {
		return getLogger(null);
	}
	
	/**
	 * Creates the registry lazily and maps a null name to "log.all". It builds a NamedLogger only
	 * the first time a name is seen, so repeated calls return the same logger with its appenders
	 * already attached through putLogger.
	 */
	public static Logger getLogger(String name) {
		if (LogManager.loggers == null) {
			LogManager.loggers = new HashMap<String, Logger> ();
		}
		if (name == null) {name = "log.all";}
		Logger lgr = LogManager.loggers.get(name);
		if (lgr == null) {
			lgr = new NamedLogger(name);
			LogManager.putLogger(name, lgr);
		}
		return lgr;
	}

	public static void addAppender(Appender app) {
		if (app != null) {
			for (String key: LogManager.loggers.keySet() ) {
				app.attach(LogManager.loggers.get(key));
			}
			appenders.add(app);
			// Keeps the smallest value seen. For example, an INFO appender (4) followed by a DEBUG
			// appender (2) leaves minLevel at 2.
			if (LogManager.minLevel == LogManager.unsetLevel) { // not set
				LogManager.minLevel = app.getLevel().getValue();
			} else if (app.getLevel().getValue() < LogManager.minLevel) { // reset minimum value
				LogManager.minLevel =  app.getLevel().getValue();
			}
		}
	}
	
	public static void putLogger(String name, Logger lgr) {
		if (lgr != null) {
			if (LogManager.loggers == null) {
				LogManager.loggers = new HashMap<String, Logger> ();
			}
			LogManager.loggers.put(name, lgr);
			for (int i = 0; i < appenders.size(); i++) {
				appenders.get(i).attach(lgr);
			}
		}
	}

	// must be called before loggers or appenders are added
	public static void reset() {
		LogManager.loggers = new HashMap<String, Logger> ();
		LogManager.appenders = new ArrayList<Appender>();
		LogManager.minLevel = LogManager.unsetLevel;
	}

	/**
	 * Detaches the appender from every logger first, then drops it from the list by identity.
	 */
	public static void removeAppender(Appender app) {
		if (app != null) {
			for (String loggerName: LogManager.loggers.keySet() ) {
				app.detach(LogManager.loggers.get(loggerName));
			}
			// remove all instances of this appender
			for (int ix = LogManager.appenders.size() - 1; ix >= 0; ix--) {
				if (app == LogManager.appenders.get(ix)) {
					LogManager.appenders.remove(ix);
				}
			}
			LogManager.recomputeMinLevel();
		}
	}
	
	/**
	 * Finds the lowest level among the remaining appenders, or leaves the sentinel when none are
	 * left.
	 */
	private static void recomputeMinLevel() {
		int min = LogManager.unsetLevel;
		for (int i = 0; i < LogManager.appenders.size(); i++) {
			if ( (min == LogManager.unsetLevel) ||
					(LogManager.appenders.get(i).getLevel().getValue() < min)) {
				min = LogManager.appenders.get(i).getLevel().getValue(); 
			}
		}
		LogManager.minLevel = min;
	}

}
