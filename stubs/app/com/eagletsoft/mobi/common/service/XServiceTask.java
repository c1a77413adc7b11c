// Stand-in for the eagletsoft mobile common library (not served by any registry): one service call.
// doInBackground starts the request; the request's answer comes back through deliver.
package com.eagletsoft.mobi.common.service;

import com.loopj.android.http.RequestHandle;

public abstract class XServiceTask {
	private final String tag;
	XServiceTaskManager manager;

	public XServiceTask(String tag) {
		this.tag = tag;
	}

	protected abstract RequestHandle doInBackground();

	public abstract void onFinished(String tag, ServiceResult result);

	public void deliver(ServiceResult result) {
		if (manager != null) {
			manager.finished(this);
		}
		onFinished(tag, result);
	}
}
