/*
 * Base appender that subscribes itself to a logger's "log" events. It passes each event whose
 * level value is at least its own to append(), which does nothing here and is overridden by
 * subclasses.
 */
package com.base.core.util.logging.appender;

import com.base.core.util.event.EventHandler;
import com.base.core.util.logging.Level;
import com.base.core.util.logging.LogEvent;
import com.base.core.util.logging.LogManager;
import com.base.core.util.logging.Logger;

public class AbstractAppender implements EventHandler, Appender {
	private Level level;
	public AbstractAppender() {
		this.level = Level.ALL;
	}

	public void append(LogEvent lgrEvent) {
	}

	/**
	 * Removing and then re-adding the appender makes LogManager recompute its minimum with the new
	 * level and re-attach the appender to every logger.
	 */
	public void setLevel(Level level) {
		LogManager.removeAppender(this);
		this.level = level;
		LogManager.addAppender(this);
	}

	@Override
	public Logger attach(Logger lgr) {
		if (lgr != null) {
			lgr.addEventHandler("log", this);
		}
		return lgr;
	}

	@Override
	public void detach(Logger lgr) {
		if (lgr != null) {
			lgr.removeEventHandler("log", this);
		}
	}

	@Override
	public void handleEvent(String evtType, Object evtObj) {
		if ((evtType == "log") && (evtObj instanceof LogEvent)) {
			LogEvent e = (LogEvent) evtObj;
			// With the default ALL (0), every event passes.
			if (e.level.getValue() >= this.level.getValue()) {
				append(e);
			}
		}
	}
	
	@Override
	public Level getLevel() {
		return level;
	}
}
