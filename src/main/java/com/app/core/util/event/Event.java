/*
 * Event carrying only the object that fired it; listeners read it with getSource.
 */
package com.app.core.util.event;

/**
 * Something that happened, with the object that fired it.
 */
public class Event {

	private final Object source;

	public Event(Object source) {
		this.source = source;
	}

	public Object getSource() {
		return source;
	}
}
