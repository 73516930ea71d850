/*
 * Carries one message and its severity from the logger that raised it, which becomes the event
 * source, to the appenders.
 */
package com.base.core.util.logging;

import com.base.core.util.event.Event;
import com.base.core.util.event.EventSource;

public class LogEvent extends Event{
	public Object message;
	public Level level;
	
	public LogEvent(EventSource srcObj, Object msg, Level level) {
		super(srcObj);
		this.message = msg;
		this.level = level;
	}
}
