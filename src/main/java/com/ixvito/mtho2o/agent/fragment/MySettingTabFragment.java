/*
 * Settings tab with two entries. The message-setting screen opens directly. The profile screen
 * opens only after the agent's name card is fetched from the server and passed along as the
 * "namecard" extra. The fetch runs through XServiceTaskManager with a progress indicator, and an
 * error result is shown by StandardErrorHandler instead of opening the profile.
 */
package com.ixvito.mtho2o.agent.fragment;

import android.content.Intent;
import android.view.View;

import com.eagletsoft.mobi.common.fragment.GeneralFragment;
import com.eagletsoft.mobi.common.service.ServiceResult;
import com.eagletsoft.mobi.common.service.XServiceTask;
import com.eagletsoft.mobi.common.service.XServiceTaskManager;
import com.eagletsoft.mobi.common.service.error.StandardErrorHandler;
import com.eagletsoft.mobi.common.service.progress.DefaultProgressIndicator;
import com.loopj.android.http.RequestHandle;
import com.ixvito.mtho2o.agent.R;
import com.ixvito.mtho2o.agent.activity.MsgSettingActivity;
import com.ixvito.mtho2o.agent.activity.MyProfileActivity;
import com.ixvito.mtho2o.agent.service.ServiceUsages;
import com.ixvito.mtho2o.model.agent.AgentNamecard;

/**
 * 设置：个人资料（先取名片）与消息推送设置
 */
public class MySettingTabFragment extends GeneralFragment {

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_mysetting;
	}

	@Override
	protected void initViews() {
		super.initViews();
		getView().findViewById(R.id.tv_profile).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openProfile();
			}
		});
		getView().findViewById(R.id.tv_msgsetting).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(), MsgSettingActivity.class));
			}
		});
	}

	/**
	 * Nothing opens on failure; the user can tap again to retry the fetch.
	 */
	private void openProfile() {
		new XServiceTaskManager(new DefaultProgressIndicator(getActivity())).addTask(new XServiceTask("namecard") {
			@Override
			protected RequestHandle doInBackground() {
				return ServiceUsages.namecard("namecard", this);
			}

			@Override
			public void onFinished(String tag, ServiceResult result) {
				if (result.isError()) {
					StandardErrorHandler.handle(getActivity(), result);
				} else {
					Intent intent = new Intent(getActivity(), MyProfileActivity.class);
					// AgentNamecard and its nested UserInfo are Serializable, which lets the whole
					// card travel in the intent.
					intent.putExtra("namecard", (AgentNamecard) result.getData());
					startActivity(intent);
				}
			}
		}).start();
	}
}
