/*
 * Shows a web page in a WebView, taking its address from the intent extra "url", with the up arrow
 * enabled to leave.
 */
package com.ixvito.mtho2o.agent.activity;

import android.os.Bundle;
import android.webkit.WebView;

import com.ixvito.mtho2o.agent.R;

/**
 * 我的积分：显示推送的网页
 */
public class MyPointsActivity extends MainActionBarActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mypoints);
	}

	@Override
	protected boolean showHomeUp() {
		return true;
	}

	@Override
	protected void initActivityViews() {
		super.initActivityViews();
		((WebView) findViewById(R.id.wv_points)).loadUrl(getIntent().getStringExtra("url"));
	}
}
