package com.base.core.util.logging;

import com.base.core.util.event.EventSource;

/**
 * Logger is any object that can receive String messages 
 * and can be controlled by LogManager
 */
public interface Logger extends EventSource{
	/**
	 * Every message is wrapped in a LogEvent and dispatched as a "log" event, so only attached
	 * appenders see it.
	 */
	public void log(Object message);
	public String getName();
}
