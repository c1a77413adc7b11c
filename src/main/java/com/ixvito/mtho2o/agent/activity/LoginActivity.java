/*
 * Logs an agent in with a username and password, then loads city data, then opens MainActivity.
 * The two server calls run one after the other through XServiceTaskManager with a progress
 * indicator. The city request starts only after the login result is stored in AgentLocal, because
 * its token comes from there. Any error result goes to StandardErrorHandler and leaves the user on
 * this screen.
 */
package com.ixvito.mtho2o.agent.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.eagletsoft.mobi.common.fragment.GeneralFragment;
import com.eagletsoft.mobi.common.service.ServiceResult;
import com.eagletsoft.mobi.common.service.XServiceTask;
import com.eagletsoft.mobi.common.service.XServiceTaskManager;
import com.eagletsoft.mobi.common.service.error.StandardErrorHandler;
import com.eagletsoft.mobi.common.service.progress.DefaultProgressIndicator;
import com.loopj.android.http.RequestHandle;
import com.ixvito.mtho2o.agent.R;
import com.ixvito.mtho2o.agent.fragment.WelcomeFragment;
import com.ixvito.mtho2o.agent.service.ServiceUsages;
import com.ixvito.mtho2o.local.AgentLocal;
import com.ixvito.mtho2o.local.CityLocal;
import com.ixvito.mtho2o.model.user.Agent;

/**
 * 登录：成功后保存经纪人与城市数据，进入首页
 */
public class LoginActivity extends MainActionBarActivity {

	private EditText etUsername, etPassword;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		// Only on a fresh start: after recreation the fragment manager restores WelcomeFragment
		// itself, so adding it again would stack a second copy.
		if (savedInstanceState == null) {
			WelcomeFragment welcome = new WelcomeFragment();
			Bundle args = new Bundle();
			args.putInt(GeneralFragment.LAYOUT, R.layout.fragment_welcome);
			welcome.setArguments(args);
			getSupportFragmentManager().beginTransaction().add(R.id.welcome, welcome).commit();
		}
	}

	@Override
	protected void initActivityViews() {
		super.initActivityViews();
		etUsername = (EditText) findViewById(R.id.et_username);
		etPassword = (EditText) findViewById(R.id.et_password);
		findViewById(R.id.btn_login).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				login();
			}
		});
	}

	private void login() {
		// The username is trimmed but the password is taken as typed, so a password of only spaces
		// counts as non-empty.
		final String username = etUsername.getText().toString().trim();
		final String password = etPassword.getText().toString();
		if (username.length() == 0 || password.length() == 0) {
			Toast.makeText(this, R.string.login_empty, Toast.LENGTH_SHORT).show();
			return;
		}
		new XServiceTaskManager(new DefaultProgressIndicator(this)).addTask(new XServiceTask("login") {
			@Override
			protected RequestHandle doInBackground() {
				return ServiceUsages.login("login", this, username, password);
			}

			@Override
			public void onFinished(String tag, ServiceResult result) {
				if (result.isError()) {
					StandardErrorHandler.handle(LoginActivity.this, result);
				} else {
					// Must come before loadCityData, because the city request reads its token from
					// the agent stored here.
					AgentLocal.getInstance().login((Agent) result.getData());
					loadCityData();
				}
			}
		}).start();
	}

	/**
	 * 城市数据在进入首页前保存
	 */
	private void loadCityData() {
		new XServiceTaskManager(new DefaultProgressIndicator(this)).addTask(new XServiceTask("city") {
			@Override
			protected RequestHandle doInBackground() {
				return ServiceUsages.cityData("city", this);
			}

			@Override
			public void onFinished(String tag, ServiceResult result) {
				if (result.isError()) {
					StandardErrorHandler.handle(LoginActivity.this, result);
				} else {
					ServiceUsages.CityData data = (ServiceUsages.CityData) result.getData();
					CityLocal cityLocal = CityLocal.getInstance();
					cityLocal.putCityList(data.getCities());
					cityLocal.putAACityList(data.getAaCities());
					cityLocal.putCityInfo(data.getInfo());
					cityLocal.login(data.getInfo().getCityId());
					// With finish() the login screen leaves the back stack, so back from
					// MainActivity does not return here.
					startActivity(new Intent(LoginActivity.this, MainActivity.class));
					finish();
				}
			}
		}).start();
	}
}
