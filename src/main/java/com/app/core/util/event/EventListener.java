/*
 * Callback of EventDispatcher; the second argument is the Event that was passed to dispatchEvent.
 */
package com.app.core.util.event;

/**
 * Receives the events it was added for.
 */
public interface EventListener {
	public void onEvent(String key, Object sender);
}
