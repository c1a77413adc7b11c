/*
 * The logged-in agent as returned by login and stored by AgentLocal. Its accessToken authorizes
 * later server calls and chat polling.
 */
package com.ixvito.mtho2o.model.user;

import java.io.Serializable;

/**
 * 登录的经纪人
 */
public class Agent implements Serializable {
	private long userId;
	private String accessToken;
	private String userPic;
	private int agentType;
	private String cityId;

	public long getUserId() {
		return userId;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public String getUserPic() {
		return userPic;
	}

	public int getAgentType() {
		return agentType;
	}

	public String getCityId() {
		return cityId;
	}
}
