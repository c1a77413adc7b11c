// Stand-in for the eagletsoft mobile common library (not served by any registry): starts its tasks
// and shows the progress indicator, if any, until the last of them has finished.
package com.eagletsoft.mobi.common.service;

import com.eagletsoft.mobi.common.service.progress.DefaultProgressIndicator;

import java.util.ArrayList;
import java.util.List;

public class XServiceTaskManager {
	private final DefaultProgressIndicator indicator;
	private final List<XServiceTask> running = new ArrayList<XServiceTask>();

	public XServiceTaskManager() {
		this(null);
	}

	public XServiceTaskManager(DefaultProgressIndicator indicator) {
		this.indicator = indicator;
	}

	public XServiceTaskManager addTask(XServiceTask task) {
		task.manager = this;
		running.add(task);
		return this;
	}

	public void start() {
		if (indicator != null && !running.isEmpty()) {
			indicator.show();
		}
		for (XServiceTask task : new ArrayList<XServiceTask>(running)) {
			task.doInBackground();
		}
	}

	void finished(XServiceTask task) {
		if (running.remove(task) && running.isEmpty() && indicator != null) {
			indicator.hide();
		}
	}
}
