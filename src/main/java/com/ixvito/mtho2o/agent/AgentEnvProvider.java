/*
 * Gives MessageManager the ServiceUsages server address, plus the user id and token of the agent
 * held in AgentLocal.
 */
package com.ixvito.mtho2o.agent;

import com.ixvito.mtho2o.agent.service.ServiceUsages;
import com.ixvito.mtho2o.connection.chat.MessageManager;
import com.ixvito.mtho2o.local.AgentLocal;

/**
 * 聊天以当前登录的经纪人连接服务器
 */
public class AgentEnvProvider implements MessageManager.EnvProvider {

	@Override
	public String getServerUrl() {
		return ServiceUsages.serverUrl;
	}

	@Override
	public Long getUserId() {
		return AgentLocal.getInstance().getCurrentUserId();
	}

	@Override
	public String getToken() {
		// Null while no agent is logged in, which MessageManager's poll treats as a failed attempt
		// and retries later.
		return AgentLocal.getInstance().getAgent() == null ? null : AgentLocal.getInstance().getAgent().getAccessToken();
	}
}
