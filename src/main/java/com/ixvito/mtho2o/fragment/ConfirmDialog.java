/*
 * Builds a dialog with a message and yes/no buttons but does not show it; the caller calls show().
 */
package com.ixvito.mtho2o.fragment;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.ixvito.mtho2o.R;

/**
 * 确认对话框：确定交给调用者，取消关闭对话框
 */
public class ConfirmDialog {

	public static Dialog createConfirmDialog(Context context, String title, String message, View.OnClickListener yesListener) {
		final Dialog dialog = new Dialog(context);
		dialog.setContentView(R.layout.dialog_confirm);
		dialog.setTitle(title);
		((TextView) dialog.findViewById(R.id.tv_message)).setText(message);
		// The yes listener does not dismiss the dialog, so the caller must do so.
		dialog.findViewById(R.id.btn_yes).setOnClickListener(yesListener);
		dialog.findViewById(R.id.btn_no).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		return dialog;
	}
}
