// Stand-in for the eagletsoft mobile common library (not served by any registry): tells the user a
// failed call's message.
package com.eagletsoft.mobi.common.service.error;

import android.content.Context;
import android.widget.Toast;

import com.eagletsoft.mobi.common.service.ServiceResult;

public class StandardErrorHandler {
	public static void handle(Context context, ServiceResult result) {
		Toast.makeText(context, result.getMessage(), Toast.LENGTH_LONG).show();
	}
}
