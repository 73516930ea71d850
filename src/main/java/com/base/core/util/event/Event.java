/*
 * Event carrying the EventSource it happened to, typed so that handlers can reach the source's add
 * and remove methods.
 */
package com.base.core.util.event;

/**
 * Something that happened, with the object it happened to.
 */
public class Event {

	private final EventSource source;

	public Event(EventSource source) {
		this.source = source;
	}

	public EventSource getSource() {
		return source;
	}
}
