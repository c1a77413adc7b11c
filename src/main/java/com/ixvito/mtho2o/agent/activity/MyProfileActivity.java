/*
 * Shows the signed-in agent's profile and offers logout. Name, deal and viewing counts, and
 * ratings come from an AgentNamecard passed in the "namecard" intent extra, while the photo and
 * agent type come from AgentLocal. Pressing exit opens a confirm dialog whose yes handler runs the
 * logout service task. On success it clears local agent data, opens LoginActivity, closes earlier
 * activities and finishes this one; on error the local session is kept.
 */
package com.ixvito.mtho2o.agent.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.eagletsoft.mobi.common.activity.ActivityManager;
import com.eagletsoft.mobi.common.image.ImageLoader;
import com.eagletsoft.mobi.common.service.ServiceResult;
import com.eagletsoft.mobi.common.service.XServiceTask;
import com.eagletsoft.mobi.common.service.XServiceTaskManager;
import com.eagletsoft.mobi.common.service.error.StandardErrorHandler;
import com.eagletsoft.mobi.common.service.progress.DefaultProgressIndicator;
import com.loopj.android.http.RequestHandle;
import com.ixvito.mtho2o.agent.R;
import com.ixvito.mtho2o.agent.service.ServiceUsages;
import com.ixvito.mtho2o.fragment.ConfirmDialog;
import com.ixvito.mtho2o.fragment.score.ScoreView;
import com.ixvito.mtho2o.local.AgentLocal;
import com.ixvito.mtho2o.model.agent.AgentNamecard;
import com.ixvito.mtho2o.model.user.Agent;

/**
 * 个人资料
 */
public class MyProfileActivity extends MainActionBarActivity {

	private ImageView ivPic;
	private TextView tvTitle;
	private TextView tvShows, tvDeals;/* 带看、成交 */
	private TextView tvScore;//经纪人评价总分
	private ScoreView svKnowledge, svAttitude, svEnvironment;//专业知识、服务态度、物质环境评分
	private Button btnExit;//退出
	private Dialog dialog;//提示框

	/**
	 * Read from the launching intent and carried across state save and restore under "namecard".
	 */
	private AgentNamecard namecard;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myprofile);
		//显示home up按钮
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		updateTitle(getString(R.string.my_profile));
	}

	@Override
	protected boolean showHomeUp() {
		return true;
	}

	@Override
	public void onRestoreInstanceState(Bundle outState, PersistableBundle persistentState) {
		super.onRestoreInstanceState(outState, persistentState);
		namecard = (AgentNamecard) restoreState(outState, "namecard");
	}

	@Override
	public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
		super.onSaveInstanceState(outState, outPersistentState);
		saveState(outState, "namecard", namecard);
	}

	@Override
	protected void initActivityViews() {
		super.initActivityViews();

		ivPic = (ImageView) findViewById(R.id.iv_pic);
		tvTitle = (TextView) findViewById(R.id.tv_title);
		tvShows = (TextView) findViewById(R.id.tv_shows);
		tvDeals = (TextView) findViewById(R.id.tv_deals);
		tvScore = (TextView) findViewById(R.id.tv_score);
		btnExit = (Button) findViewById(R.id.btn_exit);
		btnExit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				logout();
			}
		});

		svKnowledge = (ScoreView) findViewById(R.id.sv_knowledge);
		// The three score views are disabled so they only display ratings.
		svKnowledge.setEnabled(false);
		svAttitude = (ScoreView) findViewById(R.id.sv_attitude);
		svAttitude.setEnabled(false);
		svEnvironment = (ScoreView) findViewById(R.id.sv_environment);
		svEnvironment.setEnabled(false);
	}

	/**
	 * The dialog is dismissed before the "logout" task starts, and the task shows a progress
	 * indicator. doInBackground hands the task itself to ServiceUsages.logout as the callback.
	 * onFinished either shows the error through StandardErrorHandler or clears AgentLocal and
	 * opens LoginActivity before closing earlier activities and this one.
	 */
	private View.OnClickListener yesClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			dialog.dismiss();
			XServiceTaskManager tm = new XServiceTaskManager(new DefaultProgressIndicator(MyProfileActivity.this));
			tm.addTask(new XServiceTask("logout") {
				@Override
				protected RequestHandle doInBackground() {
					return ServiceUsages.logout("logout", this);
				}

				@Override
				public void onFinished(String tag, ServiceResult result) {
					if (result.isError()) {
						StandardErrorHandler.handle(MyProfileActivity.this, result);
					} else {
						AgentLocal.getInstance().exit();
						Intent intent = new Intent(MyProfileActivity.this, LoginActivity.class);
						startActivity(intent);
						ActivityManager.getInstance().closePrevious();
						MyProfileActivity.this.finish();
					}
				}
			}).start();
		}
	};

	/**
	 * 退出登录
	 */
	private void logout() {
		// The dialog is kept in a field so yesClickListener can dismiss it.
		dialog = ConfirmDialog.createConfirmDialog(this,
				getString(R.string.hint_info),
				getString(R.string.my_profile_logout), yesClickListener);
		dialog.show();
	}

	@Override
	protected void prepareActivityData() {
		super.prepareActivityData();
		// The intent must carry extras holding "namecard", because updateActivityViews reads the
		// namecard without a null check.
		namecard = (AgentNamecard) getIntent().getExtras().get("namecard");
		updateActivityViews();
	}

	@Override
	protected void updateActivityViews() {
		super.updateActivityViews();
		// The photo and agent type come from the locally stored agent, and the name, counts and
		// scores come from the namecard.
		Agent agent = AgentLocal.getInstance().getAgent();

		tvTitle.setText(namecard.getUserInfo().getDisplayName());
		ImageLoader.load(this, agent.getUserPic(), ivPic, R.drawable.user_placeholder);

		if (2 == agent.getAgentType()) {//经纪人类别为2时不显示带看和成交
			tvDeals.setVisibility(View.GONE);
			tvShows.setVisibility(View.GONE);
		} else {
			tvDeals.setVisibility(View.VISIBLE);
			tvShows.setVisibility(View.VISIBLE);

			// Counts are turned into strings for the format arguments, so a dealNum of 5 is passed
			// as "5".
			tvDeals.setText(getString(R.string.userprofile_deals, namecard.getDealNum() + ""));
			tvShows.setText(getString(R.string.userprofile_shows, namecard.getInspecTimes() + ""));
		}
		// The formatted text is parsed as HTML, so markup in the string resource is rendered.
		tvScore.setText(Html.fromHtml(getString(R.string.userprofile_comment, namecard.getUserInfo().getOverallPt() + "")));
		// The int cast drops any fractional part, so a score of 4.8 is shown as 4.
		svKnowledge.setScore(getString(R.string.userprofile_knowledge), (int) namecard.getUserInfo().getAbilityPt());
		svAttitude.setScore(getString(R.string.userprofile_attitude), (int) namecard.getUserInfo().getAttitudePt());
		svEnvironment.setScore(getString(R.string.userprofile_environment), (int) namecard.getUserInfo().getSatisfactPt());
	}

}
