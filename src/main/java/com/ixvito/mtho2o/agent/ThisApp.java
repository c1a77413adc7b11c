package com.ixvito.mtho2o.agent;

import android.app.Application;

import com.eagletsoft.mobi.common.event.EventDispatcher;
import com.ixvito.mtho2o.agent.service.dd.DDService;
import com.ixvito.mtho2o.local.AgentLocal;
import com.ixvito.mtho2o.local.CityLocal;

/**
 * 应用：全局的 DDService 与事件分发器
 */
public class ThisApp extends Application {
	/** Set while MainActivity is bound to the service, null otherwise. */
	public static DDService ddService;
	public static EventDispatcher defaultDispatcher = new EventDispatcher();

	@Override
	public void onCreate() {
		super.onCreate();
		CityLocal.getInstance().init(this);
		AgentLocal.getInstance().init(this);
	}
}
