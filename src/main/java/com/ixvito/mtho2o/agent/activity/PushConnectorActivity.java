/*
 * Forwards a notification's extras to MainActivity and closes at once, so this screen never stays
 * on the stack.
 */
package com.ixvito.mtho2o.agent.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * 通知入口：把通知的参数交给首页（已打开的首页经 onNewIntent 收到）后关闭
 */
public class PushConnectorActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = new Intent(this, MainActivity.class);
		intent.putExtras(getIntent());
		// CLEAR_TOP also closes any screens stacked above MainActivity.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(intent);
		finish();
	}
}
