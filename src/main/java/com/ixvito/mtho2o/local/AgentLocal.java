/*
 * Holds the logged-in agent in memory and persists it as JSON under KEY_AGENT, reloading it in
 * init so a login survives restarts. login stores a new agent; exit stores null and tells
 * listeners with "user.logout". The push setting is read from storage on each call.
 */
package com.ixvito.mtho2o.local;

import android.content.Context;

import com.eagletsoft.mobi.common.adapter.OnPropertyChangeListener;
import com.eagletsoft.mobi.common.setting.SettingRepo;
import com.ixvito.mtho2o.model.user.Agent;

import java.util.ArrayList;

/**
 * Process-wide singleton for the logged-in agent and the push setting, kept in SettingRepo.
 * init(Context) must run before any other call.
 */
public class AgentLocal {

	private static AgentLocal INSTANCE = new AgentLocal();

	private static String KEY_AGENT = "KEY_AGENT";
	private static String KEY_PUSH_ENABLED = "KEY_PUSH_ENABLED";
	/**
	 * Set by init; every storage call here depends on it.
	 */
	private Context context;
	private Agent agent;
	private ArrayList<OnPropertyChangeListener> listeners = new ArrayList<OnPropertyChangeListener>();

	private AgentLocal() {
	}

	public static AgentLocal getInstance() {
		return INSTANCE;
	}

	public void init(Context context) {
		this.context = context;
		this.agent = SettingRepo.getGson(context, KEY_AGENT, Agent.class);
	}

	public Agent getAgent() {
		return agent;
	}

	/**
	 * 登录成功
	 */
	public void login(Agent agent) {
		this.agent = agent;
		SettingRepo.setGson(context, KEY_AGENT, agent);
	}

	public Long getCurrentUserId() {
		return agent == null ? null : agent.getUserId();
	}

	public boolean isPushEnabled() {
		// Defaults to true when it was never set.
		return SettingRepo.getBoolean(context, KEY_PUSH_ENABLED, true);
	}

	public void setPushEnabled(boolean enabled) {
		SettingRepo.setBoolean(context, KEY_PUSH_ENABLED, enabled);
	}

	/**
	 * 退出登录：清除本地经纪人并通知 "user.logout"
	 */
	public void exit() {
		login(null);
		// Iterates over a copy, so a listener may remove itself while being notified.
		for (OnPropertyChangeListener l : new ArrayList<OnPropertyChangeListener>(listeners)) {
			l.onChange("user.logout", this, null);
		}
	}

	public void addListener(OnPropertyChangeListener l) {
		listeners.add(l);
	}

	public void removeListener(OnPropertyChangeListener l) {
		listeners.remove(l);
	}
}
