/*
 * Shows the push-message switch for the agent. prepareActivityData loads the saved flag from
 * AgentLocal into open, and updateActivityViews sets the switch and the labels from it. Each
 * switch change goes through initOpen, which writes the new flag back to AgentLocal and highlights
 * the matching label in red while the other turns gray. The open value is carried across
 * instance-state save and restore.
 */
package com.ixvito.mtho2o.agent.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.ixvito.mtho2o.agent.R;
import com.ixvito.mtho2o.fragment.toggle.SwitchView;
import com.ixvito.mtho2o.local.AgentLocal;

/**
 * 消息推送设置
 */
public class MsgSettingActivity extends MainActionBarActivity {
	private boolean open;
	private TextView tvOpen, tvClose;
	private SwitchView switchView;
	/** 推送消息开关 */
	private SwitchView.OnSwitchChangeListener listener = new SwitchView.OnSwitchChangeListener() {
		@Override
		public void onSwitchChanged(boolean isOpen) {
			initOpen(isOpen);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_msgsetting);
        //显示home up按钮
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		saveState(outState, "open", open);
	}

	@Override
	protected void onRestoreInstanceState(Bundle outState) {
		super.onRestoreInstanceState(outState);
		// The saved value is unboxed from Boolean, so it must have been written by
		// onSaveInstanceState.
		open = (Boolean) restoreState(outState, "open");
	}

	@Override
	protected void initActivityViews() {
		super.initActivityViews();
		updateTitle(getString(R.string.msgpush_setting));
		switchView = (SwitchView) findViewById(R.id.push_selector);
		switchView.setOnSwitchChangeListener(listener);
		switchView.setEnableMode(true);

		tvOpen = (TextView) findViewById(R.id.tvOpen);
		tvClose = (TextView) findViewById(R.id.tvClose);
	}

	@Override
	protected void prepareActivityData() {
		super.prepareActivityData();
		open = AgentLocal.getInstance().isPushEnabled();
		updateActivityViews();
	}

	@Override
	protected void updateActivityViews() {
		super.updateActivityViews();
		switchView.setSwitchStatus(open);
		// Besides coloring the labels, initOpen writes the same value back to AgentLocal.
		initOpen(open);
	}

	/**
	 * 消息推送状态
	 *
	 * @param isOpen
	 *            消息推送开关
	 */
	private void initOpen(Boolean isOpen) {
		if (isOpen) {
			AgentLocal.getInstance().setPushEnabled(true);
			tvOpen.setTextColor(getResources().getColor(R.color.red_common));
			tvClose.setTextColor(getResources().getColor(R.color.gray_text));
		} else {
			AgentLocal.getInstance().setPushEnabled(false);
			tvOpen.setTextColor(getResources().getColor(R.color.gray_text));
			tvClose.setTextColor(getResources().getColor(R.color.red_common));
		}
	}

}
