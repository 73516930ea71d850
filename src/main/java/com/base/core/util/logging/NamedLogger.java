/*
 * A logger identified by a name. It turns each message into text and dispatches it as an INFO
 * "log" event to its handlers, which are the appenders that LogManager attached.
 */
package com.base.core.util.logging;

import com.base.core.util.event.EventDispatcher;

/**
 * NamedLogger is a logger that is associated with a name
 */
public class NamedLogger extends EventDispatcher implements Logger{

	private String name;
	
	public NamedLogger(String name) {
		this.name = name;
	}
	
	private String toText(Object msg) {
		// A null message is logged as an empty string.
		if (msg == null) {
			return "";
		}
		if (msg instanceof String) {
			return (String) msg;
		}
		return msg.toString();
	}
	
    @Override
    public String getName() {
        return this.name;
    }

	@Override
	public void log(Object message) {
		dispatchEvent("log", new LogEvent(this, toText(message), Level.INFO));
	}
}
