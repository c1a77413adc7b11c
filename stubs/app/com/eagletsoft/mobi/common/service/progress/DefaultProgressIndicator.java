// Stand-in for the eagletsoft mobile common library (not served by any registry): a progress
// dialog shown while service calls run.
package com.eagletsoft.mobi.common.service.progress;

import android.app.ProgressDialog;
import android.content.Context;

public class DefaultProgressIndicator {
	private final Context context;
	private ProgressDialog dialog;

	public DefaultProgressIndicator(Context context) {
		this.context = context;
	}

	public void show() {
		dialog = ProgressDialog.show(context, null, "…", true);
	}

	public void hide() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}
}
