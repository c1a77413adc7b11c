// Stand-in for the eagletsoft mobile common library (not served by any registry): keeps the open
// activities in the order they were created.
package com.eagletsoft.mobi.common.activity;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class ActivityManager {
	private static final ActivityManager INSTANCE = new ActivityManager();
	private final List<Activity> activities = new ArrayList<Activity>();

	public static ActivityManager getInstance() {
		return INSTANCE;
	}

	public void add(Activity activity) {
		activities.add(activity);
	}

	public void remove(Activity activity) {
		activities.remove(activity);
	}

	/** Finishes every activity opened before the newest one. */
	public void closePrevious() {
		for (int i = activities.size() - 2; i >= 0; i--) {
			activities.get(i).finish();
		}
	}

	public void closeAll() {
		for (int i = activities.size() - 1; i >= 0; i--) {
			activities.get(i).finish();
		}
	}
}
