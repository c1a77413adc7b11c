// Stand-in for the eagletsoft mobile common library (not served by any registry): delivers each
// event to the handlers registered for its name, in the order they were registered.
package com.eagletsoft.mobi.common.event;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EventDispatcher {
	public interface EventHandler {
		void handle(Event event);
	}

	private final Map<String, List<EventHandler>> handlers = new HashMap<String, List<EventHandler>>();

	public void register(String name, EventHandler handler) {
		if (!handlers.containsKey(name)) {
			handlers.put(name, new ArrayList<EventHandler>());
		}
		handlers.get(name).add(handler);
	}

	public void unregister(String name, EventHandler handler) {
		if (handlers.containsKey(name)) {
			handlers.get(name).remove(handler);
		}
	}

	public void dispatch(Event event) {
		if (handlers.containsKey(event.getName())) {
			for (EventHandler h : new ArrayList<EventHandler>(handlers.get(event.getName()))) {
				h.handle(event);
			}
		}
	}
}
