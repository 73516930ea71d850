/*
 * Registration side of the event classes, implemented by EventDispatcher, which ignores a
 * duplicate handler for the same type.
 */
package com.base.core.util.event;

/**
 * An object that handlers can listen to, by event type.
 */
public interface EventSource {
	public void addEventHandler(String eventType, EventHandler handler);
	public void removeEventHandler(String eventType, EventHandler handler);
}
