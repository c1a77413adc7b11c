/*
 * Wraps the server's endpoints as static calls that share one AsyncHttpClient. Each public method
 * builds form parameters, adding the stored agent token for calls made after login. It then sends
 * them through post, which joins serverUrl and the path. The returned RequestHandle is what the
 * calling task's doInBackground hands back.
 */
package com.ixvito.mtho2o.agent.service;

import com.eagletsoft.mobi.common.service.ServiceResult;
import com.eagletsoft.mobi.common.service.XServiceTask;
import com.google.gson.Gson;
import com.ixvito.mtho2o.agent.AgentEnvProvider;
import com.ixvito.mtho2o.model.City;
import com.ixvito.mtho2o.model.agent.AgentNamecard;
import com.ixvito.mtho2o.model.city.CityItem;
import com.ixvito.mtho2o.model.user.Agent;
import com.ixvito.mtho2o.model.vote.VoteOpportunity;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import java.lang.reflect.Type;
import java.util.List;

import cz.msebera.android.httpclient.Header;

/**
 * 服务器接口。Each call posts its form to the server and hands the task a ServiceResult: the
 * answer parsed by Gson into the model type, or the error text of a refused or failed call.
 */
public class ServiceUsages {

	/** The server's address, on this machine unless set otherwise. */
	public static String serverUrl = "http://127.0.0.1:8090/";

	private static AsyncHttpClient client = new AsyncHttpClient();

	/**
	 * 城市数据：全部城市、AA开放城市、经纪人所在城市
	 */
	public static class CityData {
		/**
		 * Filled by Gson from the city endpoint's JSON, so the field names must match its keys.
		 */
		private List<CityItem> cities;
		private List<CityItem> aaCities;
		private City info;

		public List<CityItem> getCities() {
			return cities;
		}

		public List<CityItem> getAaCities() {
			return aaCities;
		}

		public City getInfo() {
			return info;
		}
	}

	public static RequestHandle login(String tag, XServiceTask task, String username, String password) {
		RequestParams params = new RequestParams();
		params.put("username", username);
		params.put("password", password);
		return post("login", params, task, Agent.class);
	}

	public static RequestHandle logout(String tag, XServiceTask task) {
		// Object.class: the answer is parsed, but its content is not modelled.
		return post("logout", tokenParams(), task, Object.class);
	}

	public static RequestHandle namecard(String tag, XServiceTask task) {
		return post("namecard", tokenParams(), task, AgentNamecard.class);
	}

	public static RequestHandle cityData(String tag, XServiceTask task) {
		return post("city", tokenParams(), task, CityData.class);
	}

	public static RequestHandle voteAttendUpdate(String tag, XServiceTask task, String cityId, String userId, String token) {
		RequestParams params = new RequestParams();
		params.put("cityId", cityId);
		params.put("userId", userId);
		// Unlike the other calls, this one takes its token from the caller rather than from the
		// stored agent.
		params.put("token", token);
		return post("vote/attendUpdate", params, task, VoteOpportunity.class);
	}

	private static RequestParams tokenParams() {
		RequestParams params = new RequestParams();
		// Null before login or after exit, since AgentEnvProvider reads it from AgentLocal.
		params.put("token", new AgentEnvProvider().getToken());
		return params;
	}

	private static RequestHandle post(String path, RequestParams params, final XServiceTask task, final Type type) {
		return client.post(serverUrl + path, params, new TextHttpResponseHandler("UTF-8") {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String body) {
				// A 2xx answer lands here, and its body is parsed into the requested type; for
				// login that type is Agent.class.
				task.deliver(ServiceResult.success(new Gson().fromJson(body, type)));
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String body, Throwable error) {
				// Prefers the server's body as the error text. With no body, as on a timeout, it
				// falls back to the Throwable's string, or "null" if there is none.
				task.deliver(ServiceResult.error(body != null && body.length() > 0 ? body : String.valueOf(error)));
			}
		});
	}
}
