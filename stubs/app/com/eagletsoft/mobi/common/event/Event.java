// Stand-in for the eagletsoft mobile common library (not served by any registry): a named event.
package com.eagletsoft.mobi.common.event;

import android.os.Bundle;

public class Event {
	private final String name;
	private final Object source;
	private final Bundle data;

	private Event(String name, Object source, Bundle data) {
		this.name = name;
		this.source = source;
		this.data = data;
	}

	public static Event make(String name, Object source, Bundle data) {
		return new Event(name, source, data);
	}

	public String getName() {
		return name;
	}

	public Object getSource() {
		return source;
	}

	public Bundle getData() {
		return data;
	}
}
