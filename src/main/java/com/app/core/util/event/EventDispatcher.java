/*
 * Registry of listeners per string key. dispatchEvent calls every listener registered for the key,
 * in the order they were added, on the dispatching thread.
 */
package com.app.core.util.event;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Keeps the listeners of each event key and hands them the events dispatched for it.
 */
public class EventDispatcher {

	private final HashMap<String, List<EventListener>> listeners = new HashMap<String, List<EventListener>>();

	public synchronized void addEventListener(String key, EventListener listener) {
		List<EventListener> list = listeners.get(key);
		if (list == null) {
			list = new ArrayList<EventListener>();
			listeners.put(key, list);
		}
		// A listener already registered for the key is not added again, so it is called once per
		// dispatch.
		if (!list.contains(listener)) {
			list.add(listener);
		}
	}

	public synchronized void removeEventListener(String key, EventListener listener) {
		List<EventListener> list = listeners.get(key);
		if (list != null) {
			list.remove(listener);
		}
	}

	public void dispatchEvent(String key, Event event) {
		List<EventListener> list;
		synchronized (this) {
			List<EventListener> registered = listeners.get(key);
			if (registered == null) {
				return;
			}
			// Copying under the lock lets listeners add or remove listeners during a dispatch, and
			// it runs them without holding the lock.
			list = new ArrayList<EventListener>(registered);
		}
		for (EventListener listener : list) {
			listener.onEvent(key, event);
		}
	}
}
