package com.ixvito.mtho2o.agent;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import agentserver.AgentServer;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;
import com.eagletsoft.mobi.common.event.Event;
import com.eagletsoft.mobi.common.event.EventDispatcher;
import com.ixvito.mtho2o.agent.activity.*;
import com.ixvito.mtho2o.agent.service.ServiceUsages;
import com.ixvito.mtho2o.agent.service.dd.DDService;
import com.ixvito.mtho2o.connection.chat.MessageManager;
import com.ixvito.mtho2o.connection.db.Connection;
import com.ixvito.mtho2o.local.AgentLocal;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The app's jobs from the launcher on, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AgentAppTest {
	private static AgentServer server;
	private final List<Event> events = new ArrayList<>();
	private final Application app = RuntimeEnvironment.getApplication();
	private ServiceController<DDService> service;
	private ActivityController<MainActivity> main;

	@Before
	public void setUp() throws Exception {
		if (server == null) {
			server = AgentServer.start(0);
		}
		ServiceUsages.serverUrl = "http://127.0.0.1:" + server.port() + "/";
		for (String name : new String[] { "GO_CHAT", "GO_MY_LOOK_DETAIL", "GO_ENTRUST_PHOTO", "GO_DIDI", "GO_PROPERTY_LIST" }) {
			ThisApp.defaultDispatcher.register(name, events::add);
		}
	}

	@After
	public void tearDown() {
		MessageManager.getInstance().close();
		ThisApp.defaultDispatcher = new EventDispatcher();
	}

	static <T> T waitFor(Supplier<T> value) throws InterruptedException {
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			T v = value.get();
			if (v != null && !Boolean.FALSE.equals(v)) {
				return v;
			}
			Thread.sleep(20);
		}
		throw new AssertionError("timed out");
	}

	static void post(String path, String... params) throws Exception {
		StringBuilder form = new StringBuilder();
		for (int i = 0; i < params.length; i += 2) {
			form.append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], "UTF-8")).append('&');
		}
		HttpURLConnection c = (HttpURLConnection) new URL(ServiceUsages.serverUrl + path).openConnection();
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			out.write(form.toString().getBytes(StandardCharsets.UTF_8));
		}
		assertEquals(200, c.getResponseCode());
	}

	private LoginActivity typeLogin(ActivityController<LoginActivity> login, String user, String password) {
		((EditText) login.get().findViewById(R.id.et_username)).setText(user);
		((EditText) login.get().findViewById(R.id.et_password)).setText(password);
		login.get().findViewById(R.id.btn_login).performClick();
		return login.get();
	}

	/** Logs in through the launcher and starts the MainActivity it opens, as the host would. */
	private MainActivity login(String user, String password) throws Exception {
		LoginActivity login = typeLogin(Robolectric.buildActivity(LoginActivity.class).setup(), user, password);
		return start(waitFor(() -> shadowOf(login).getNextStartedActivity()));
	}

	private MainActivity start(Intent intent) {
		assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
		service = Robolectric.buildService(DDService.class).create();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, DDService.class), service.get().onBind(null));
		main = Robolectric.buildActivity(MainActivity.class, intent).setup();
		service.withIntent(shadowOf(main.get()).getNextStartedService()).startCommand(0, 1);
		return main.get();
	}

	private String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	@Test
	public void loginRefusesEmptyOrWrongInputAndOpensMainOnRightOne() throws Exception {
		ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class).setup();
		View cloud = login.get().findViewById(R.id.animation_top_left);
		assertNotNull(cloud.getAnimation());
		typeLogin(login, "alice", "");
		assertEquals(app.getString(R.string.login_empty), ShadowToast.getTextOfLatestToast());
		typeLogin(login, "alice", "wrong");
		waitFor(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(AgentLocal.getInstance().getAgent());
		assertNull(shadowOf(login.get()).getNextStartedActivity());
		login.pause().stop();
		assertNull(cloud.getAnimation());

		MainActivity activity = login("alice", "alice123");
		assertEquals(1001L, AgentLocal.getInstance().getAgent().getUserId());
		assertTrue(activity.getWindow().getDecorView().isShown());
	}

	@Test
	public void tabsSwipesAndTitleMoveTogetherAndBackLeaves() throws Exception {
		MainActivity activity = login("bob", "bob123");
		assertTrue("no AA notice in an AA city", ShadowDialog.getLatestDialog() instanceof ProgressDialog);
		ViewPager pager = activity.findViewById(R.id.viewPage);
		View tabs = activity.findViewById(R.id.tabhost);
		tabs.findViewWithTag("2").performClick();
		assertEquals(2, pager.getCurrentItem());
		pager.setCurrentItem(1);
		assertTrue(tabs.findViewWithTag("1").isSelected());
		assertFalse(tabs.findViewWithTag("2").isSelected());
		assertEquals(app.getString(R.string.msg_title), text(activity.getSupportActionBar().getCustomView(), R.id.tv_title));
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void aaNoticeAndUnreadBadgeFromChats() throws Exception {
		MainActivity activity = login("alice", "alice123");
		AlertDialog notice = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(shadowOf(notice).getMessage().toString().startsWith("广州 分站"));

		ViewGroup tab = activity.findViewById(R.id.tabhost).findViewWithTag("1");
		TextView badge = (TextView) ((ViewGroup) tab.getChildAt(0)).getChildAt(1);
		assertEquals(View.GONE, badge.getVisibility());
		for (int i = 0; i < 2; i++) {
			post("chat/send", "to", "1001", "fromId", "7", "fromName", "张先生", "content", "你好" + i);
		}
		waitFor(() -> "2".equals(badge.getText().toString()));
		assertEquals(View.VISIBLE, badge.getVisibility());
		((ViewPager) activity.findViewById(R.id.viewPage)).setCurrentItem(1);
		shadowOf(Looper.getMainLooper()).idle();
		assertNotNull(waitFor(() -> activity.findViewById(R.id.lv_connections)));
		assertEquals("张先生（2 条未读）：你好1", ((android.widget.ListView) activity.findViewById(R.id.lv_connections)).getAdapter().getItem(0));
		for (int i = 0; i < 98; i++) {
			post("chat/send", "to", "1001", "fromId", "8", "fromName", "刘女士", "content", "在吗");
		}
		waitFor(() -> "99+".equals(badge.getText().toString()));
		assertEquals(100, MessageManager.getInstance().getTotalUnreads());
	}

	private Event routed(String target, String content, String witId) {
		events.clear();
		main.newIntent(new Intent(app, MainActivity.class).putExtra("target", target).putExtra("content", content).putExtra("witId", witId));
		return events.isEmpty() ? null : events.get(0);
	}

	@Test
	public void pushTargetsRouteToTheirEvents() throws Exception {
		login("bob", "bob123");
		Connection conn = (Connection) routed("chat", "{\"paramdt\":{\"isMsgShow\":\"1\",\"fuid\":\"-1\"}}", null).getData().getSerializable("connection");
		assertNull(conn.getFriendId());
		assertEquals(app.getString(R.string.msg_connection_push), conn.getFriendName());
		assertEquals("7", ((Connection) routed("chat", "{\"paramdt\":{\"isMsgShow\":\"1\",\"fuid\":\"7\"}}", null).getData().getSerializable("connection")).getFriendId());
		assertNull(routed("chat", "{\"paramdt\":{\"isMsgShow\":\"0\",\"fuid\":\"7\"}}", null));
		assertEquals("w1", routed("vote.detail", "{\"paramdt\":{\"witId\":\"w1\"}}", null).getData().getString("id"));
		assertEquals("s2", routed("sale.detail", "{\"paramdt\":{\"saleId\":\"s2\"}}", null).getData().getString("entrustId"));
		assertEquals("GO_DIDI", routed("vote", null, null).getName());
		assertEquals("w3", routed("vote.detail", "", "w3").getData().getString("id"));
		assertNull(routed("points", null, null));
		routed("points", "{\"paramdt\":{\"url\":\"http://points/?uid=7\"}}", null);
		Intent points = shadowOf(main.get()).getNextStartedActivity();
		assertEquals(MyPointsActivity.class.getName(), points.getComponent().getClassName());
		assertEquals("http://points/?uid=7&appType=OTOAOS", points.getStringExtra("url"));
		main.get().goPropertyList(null);
		assertEquals("GO_PROPERTY_LIST", events.get(0).getName());
	}

	/** Taps the notification: PushConnectorActivity hands its extras on to the running MainActivity. */
	private Event tap(int id) {
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification n = shadowOf(nm).getNotification(id);
		Intent tapped = shadowOf(n.contentIntent).getSavedIntent();
		PushConnectorActivity connector = Robolectric.buildActivity(PushConnectorActivity.class, tapped).setup().get();
		assertTrue(connector.isFinishing());
		events.clear();
		main.newIntent(shadowOf(connector).getNextStartedActivity());
		return events.get(0);
	}

	@Test
	public void votePollingCountsOpportunitiesAndPostsNotifications() throws Exception {
		MainActivity activity = login("alice", "alice123");
		post("vote/post", "agentId", "1001", "type", "O", "substatus", "N", "witId", "w1", "content", "");
		post("vote/post", "agentId", "1001", "type", "O", "substatus", "R", "witId", "w2", "content", "");
		for (int i = 0; i < 2; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
			int count = i + 1;
			waitFor(() -> service.get().getCounter() == count);
		}
		assertEquals(app.getString(R.string.didi_count, 2), text(activity.getWindow().getDecorView(), R.id.tv_didi_count));
		assertEquals("GO_DIDI", tap(101).getName());

		post("vote/post", "agentId", "1001", "type", "D", "witId", "w9", "content", "{\"displayName\":\"天河小区\",\"witType\":\"1\"}");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		waitFor(() -> service.get().getDkCounter() == 1);
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals("天河小区 的抢单有结果了", shadowOf(shadowOf(nm).getNotification(102)).getContentText());
		assertEquals("w9", tap(102).getData().getString("id"));
		assertEquals(2, service.get().getCounter());
	}

	private MyProfileActivity openProfile(MainActivity activity) throws Exception {
		((ViewPager) activity.findViewById(R.id.viewPage)).setCurrentItem(2);
		shadowOf(Looper.getMainLooper()).idle();
		activity.findViewById(R.id.tv_profile).performClick();
		return Robolectric.buildActivity(MyProfileActivity.class, waitFor(() -> shadowOf(activity).getNextStartedActivity())).setup().get();
	}

	private void confirmLogout(MyProfileActivity profile) {
		profile.findViewById(R.id.btn_exit).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_yes).performClick();
	}

	@Test
	public void profileShowsNamecardAndLogoutNeedsTheServer() throws Exception {
		assertEquals(View.GONE, openProfile(login("bob", "bob123")).findViewById(R.id.tv_shows).getVisibility());

		MainActivity activity = login("alice", "alice123");
		MyProfileActivity profile = openProfile(activity);
		assertEquals("王丽", text(profile.getWindow().getDecorView(), R.id.tv_title));
		assertEquals(app.getString(R.string.my_profile), text(profile.getSupportActionBar().getCustomView(), R.id.tv_title));
		assertEquals("带看 35 次", text(profile.getWindow().getDecorView(), R.id.tv_shows));
		assertEquals("评价总分 4.6", text(profile.getWindow().getDecorView(), R.id.tv_score));
		int[] ids = { R.id.sv_knowledge, R.id.sv_attitude, R.id.sv_environment };
		for (int i = 0; i < 3; i++) {
			RatingBar rating = (RatingBar) ((ViewGroup) profile.findViewById(ids[i])).getChildAt(1);
			assertEquals(new float[] { 4, 4, 3 }[i], rating.getRating(), 0);
			assertTrue(rating.isIndicator());
		}

		String url = ServiceUsages.serverUrl;
		try (ServerSocket closed = new ServerSocket(0)) {
			ServiceUsages.serverUrl = "http://127.0.0.1:" + closed.getLocalPort() + "/";
		}
		confirmLogout(profile);
		waitFor(ShadowToast::getTextOfLatestToast);
		assertNotNull(AgentLocal.getInstance().getAgent());
		assertFalse(profile.isFinishing());

		ServiceUsages.serverUrl = url;
		confirmLogout(profile);
		Intent next = waitFor(() -> shadowOf(profile).getNextStartedActivity());
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		assertNull(AgentLocal.getInstance().getAgent());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void pushSwitchIsStoredAndShown() {
		ActivityController<MsgSettingActivity> setting = Robolectric.buildActivity(MsgSettingActivity.class).setup();
		int red = app.getResources().getColor(com.ixvito.mtho2o.R.color.red_common);
		assertEquals(red, ((TextView) setting.get().findViewById(R.id.tvOpen)).getCurrentTextColor());
		setting.get().findViewById(R.id.push_selector).performClick();
		assertFalse(AgentLocal.getInstance().isPushEnabled());
		setting.recreate();
		assertEquals(red, ((TextView) setting.get().findViewById(R.id.tvClose)).getCurrentTextColor());
		setting.get().findViewById(R.id.push_selector).performClick();
		assertTrue(AgentLocal.getInstance().isPushEnabled());
	}
}
