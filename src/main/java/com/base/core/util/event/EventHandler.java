/*
 * Callback of EventDispatcher; the event argument is the Event that was passed to dispatchEvent.
 */
package com.base.core.util.event;

/**
 * Receives the events it was added for.
 */
public interface EventHandler {
	public void handleEvent(String eventType, Object event);
}
