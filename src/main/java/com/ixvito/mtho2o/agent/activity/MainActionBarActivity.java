/*
 * Base activity that puts a custom title view in the action bar, registers each screen with
 * ActivityManager for exitApp, and sends both the up arrow and the back key through onBack.
 * Subclasses set their layout in onCreate. onPostCreate then calls initActivityViews and
 * prepareActivityData, so findViewById already sees that layout.
 */
package com.ixvito.mtho2o.agent.activity;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.eagletsoft.mobi.common.activity.ActivityManager;
import com.ixvito.mtho2o.agent.R;

import java.io.Serializable;

/**
 * 基础界面：标题栏显示 titleView。After onCreate the subclass's views are set up
 * (initActivityViews), then its data (prepareActivityData), which calls updateActivityViews.
 */
public abstract class MainActionBarActivity extends AppCompatActivity {

	protected View titleView;
	/** True once prepareActivityData has run. */
	protected boolean isPreparedData;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Paired with remove in onDestroy, so closeAll in exitApp reaches only screens still
		// alive.
		ActivityManager.getInstance().add(this);
		titleView = getLayoutInflater().inflate(R.layout.layout_title, null);
		// Needs a theme with an action bar; otherwise getSupportActionBar returns null.
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setCustomView(titleView);
		actionBar.setDisplayHomeAsUpEnabled(showHomeUp());
		updateTitle(getTitle().toString());
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		initActivityViews();
		prepareActivityData();
	}

	@Override
	protected void onDestroy() {
		ActivityManager.getInstance().remove(this);
		super.onDestroy();
	}

	protected void initActivityViews() {
	}

	protected void prepareActivityData() {
		isPreparedData = true;
	}

	protected void updateActivityViews() {
	}

	protected boolean showHomeUp() {
		return false;
	}

	protected void updateTitle(String title) {
		((TextView) titleView.findViewById(R.id.tv_title)).setText(title);
	}

	protected void saveState(Bundle outState, String key, Object value) {
		// The value must be Serializable; anything else fails this cast with ClassCastException.
		outState.putSerializable(key, (Serializable) value);
	}

	protected Object restoreState(Bundle savedState, String key) {
		return savedState.getSerializable(key);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			// The up arrow behaves exactly like back, including any onBack override.
			onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onBackPressed() {
		if (!onBack()) {
			super.onBackPressed();
		}
	}

	/**
	 * @return true when the back press was handled
	 */
	protected boolean onBack() {
		return false;
	}

	/**
	 * 退出应用：关闭所有界面
	 */
	protected boolean exitApp() {
		ActivityManager.getInstance().closeAll();
		// Returns true so an onBack override can return exitApp() to consume the back press.
		return true;
	}
}
