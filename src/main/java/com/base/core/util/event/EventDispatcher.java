/*
 * EventSource implementation that keeps handlers per event type. dispatchEvent calls each handler
 * registered for the type, in the order they were added, on the calling thread.
 */
package com.base.core.util.event;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Keeps the handlers of each event type and hands them the events dispatched for it.
 */
public class EventDispatcher implements EventSource {

	private final HashMap<String, List<EventHandler>> handlers = new HashMap<String, List<EventHandler>>();

	@Override
	public synchronized void addEventHandler(String eventType, EventHandler handler) {
		List<EventHandler> list = handlers.get(eventType);
		if (list == null) {
			list = new ArrayList<EventHandler>();
			handlers.put(eventType, list);
		}
		// Adding the same handler twice for one type keeps one entry, so it runs once per
		// dispatch.
		if (!list.contains(handler)) {
			list.add(handler);
		}
	}

	@Override
	public synchronized void removeEventHandler(String eventType, EventHandler handler) {
		List<EventHandler> list = handlers.get(eventType);
		if (list != null) {
			list.remove(handler);
		}
	}

	public void dispatchEvent(String eventType, Event event) {
		List<EventHandler> list;
		synchronized (this) {
			List<EventHandler> registered = handlers.get(eventType);
			if (registered == null) {
				return;
			}
			// Handlers run on a copy outside the lock, so they may add or remove handlers while
			// the dispatch goes on.
			list = new ArrayList<EventHandler>(registered);
		}
		for (EventHandler handler : list) {
			handler.handleEvent(eventType, event);
		}
	}
}
