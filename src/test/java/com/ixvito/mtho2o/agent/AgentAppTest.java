/*
 * Read-only holder for one vote update: four strings (type, substatus, witId, content), exposed
 * only through getters.
 */
package com.ixvito.mtho2o.agent;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import agentserver.AgentServer;
import android.app.*;
import android.content.*;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.*;
import android.widget.*;
import com.eagletsoft.mobi.common.event.*;
import com.ixvito.mtho2o.agent.activity.*;
import com.ixvito.mtho2o.agent.fragment.StarCatalogConverter;
import com.ixvito.mtho2o.agent.service.ServiceUsages;
import com.ixvito.mtho2o.agent.service.dd.DDService;
import com.ixvito.mtho2o.connection.chat.MessageManager;
import com.ixvito.mtho2o.connection.db.Connection;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixvito.mtho2o.local.*;
import com.ixvito.mtho2o.model.*;
import com.ixvito.mtho2o.model.city.CityItem;
import java.io.OutputStream;
import java.net.*;
import java.time.Duration;
import java.util.*;
import java.util.function.Supplier;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.*;
import org.robolectric.shadows.*;

/** The app's features from the launcher on, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AgentAppTest {
	/**
	 * Static because JUnit builds a new test instance per test; the one server is shared by every
	 * test in the class.
	 */
	static AgentServer server;
	/**
	 * Cleared by routed and tap before each step, so events.get(0) is the first recorded event of
	 * that step.
	 */
	final List<Event> events = new ArrayList<>();
	final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Set by login; routed, tap and the vote test use it, so they only work after login.
	 */
	ServiceController<DDService> service;
	ActivityController<MainActivity> main;

	@Before
	public void setUp() throws Exception {
		// Only the first setUp finds the field null and starts the server; later tests reuse it.
		if (server == null) {
			// Port 0 lets the system choose a free port; port() reads the chosen one back.
			server = AgentServer.start(0);
		}
		// Set again before each test, so a test that leaves the URL pointing elsewhere (as the
		// profile test does for a while) can't affect the next one.
		ServiceUsages.serverUrl = "http://127.0.0.1:" + server.port() + "/";
		// Only these five names are recorded; an event with any other name leaves events empty,
		// which routed reports as null.
		for (String name : "GO_CHAT GO_MY_LOOK_DETAIL GO_ENTRUST_PHOTO GO_DIDI GO_PROPERTY_LIST".split(" ")) {
			ThisApp.defaultDispatcher.register(name, events::add);
		}
	}

	@After
	public void tearDown() {
		// Closes the chat connection opened during the test.
		MessageManager.getInstance().close();
		// A fresh dispatcher drops the handlers registered in this test, so the next test's setUp
		// starts from an empty one.
		ThisApp.defaultDispatcher = new EventDispatcher();
	}

	/**
	 * Tries up to 500 times, 20 ms apart (about 10 s), and throws AssertionError when time runs
	 * out. Each try first idles the main looper so posted callbacks run. A value counts when it is
	 * non-null and not Boolean.FALSE, so a Boolean supplier waits for true and a lookup waits for
	 * a non-null object. The sleep sits in the loop's update clause, so the first check comes at
	 * once.
	 */
	static <T> T waitFor(Supplier<T> value) throws InterruptedException {
		for (int i = 0; i < 500; i++, Thread.sleep(20)) {
			shadowOf(Looper.getMainLooper()).idle();
			T v = value.get();
			if (v != null && !Boolean.FALSE.equals(v)) {
				return v;
			}
		}
		throw new AssertionError("timed out");
	}

	/** What another user or a customer sends to the server. */
	static void post(String path, String form) throws Exception {
		// setDoOutput makes HttpURLConnection send a POST; serverUrl ends in "/", so path is given
		// without a leading slash.
		HttpURLConnection c = (HttpURLConnection) new URL(ServiceUsages.serverUrl + path).openConnection();
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			out.write(form.getBytes("UTF-8"));
		}
		// Reading the response code completes the request; any status other than 200 fails the
		// test.
		assertEquals(200, c.getResponseCode());
	}

	/**
	 * Fills in both fields and clicks login; returns the activity so the caller can check the
	 * toast or the activity it started.
	 */
	LoginActivity typeLogin(ActivityController<LoginActivity> login, String user, String password) {
		((EditText) login.get().findViewById(R.id.et_username)).setText(user);
		((EditText) login.get().findViewById(R.id.et_password)).setText(password);
		login.get().findViewById(R.id.btn_login).performClick();
		return login.get();
	}

	/** Logs in through the launcher and starts the MainActivity it opens, doing the host's part. */
	MainActivity login(String user, String password) throws Exception {
		LoginActivity login = typeLogin(Robolectric.buildActivity(LoginActivity.class).setup(), user, password);
		// The login call answers asynchronously, so the test waits for the launcher to start its
		// next activity.
		Intent intent = waitFor(() -> shadowOf(login).getNextStartedActivity());
		assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
		// The service is created by hand and registered with the shadow application, so a
		// bindService for DDService gets this instance's binder. This must be in place before
		// MainActivity is set up below.
		service = Robolectric.buildService(DDService.class).create();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, DDService.class), service.get().onBind(null));
		main = Robolectric.buildActivity(MainActivity.class, intent).setup();
		// Robolectric only records startService calls, so the intent MainActivity sent is passed
		// to the controller's startCommand (flags 0, start id 1) to actually run it.
		service.withIntent(shadowOf(main.get()).getNextStartedService()).startCommand(0, 1);
		return main.get();
	}

	/**
	 * A missing id gives null from findViewById and so a NullPointerException here.
	 */
	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void loginRefusesEmptyOrWrongInputAndOpensMainOnRightOne() throws Exception {
		ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class).setup();
		View cloud = login.get().findViewById(R.id.animation_top_left);
		assertNotNull(cloud.getAnimation());
		// An empty password is refused before any server call, so the toast is checked at once
		// without waiting.
		typeLogin(login, "alice", "");
		assertEquals(app.getString(R.string.login_empty), ShadowToast.getTextOfLatestToast());
		typeLogin(login, "alice", "wrong");
		// A wrong password goes to the server; its 401 message reaches the toast asynchronously,
		// so the test waits for it.
		waitFor(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(AgentLocal.getInstance().getAgent());
		assertNull(shadowOf(login.get()).getNextStartedActivity());
		login.pause().stop();
		assertNull(cloud.getAnimation());

		login("alice", "alice123");
		assertEquals(1001L, AgentLocal.getInstance().getAgent().getUserId());
	}

	@Test
	public void tabsSwipesAndTitleMoveTogetherAndBackLeaves() throws Exception {
		MainActivity activity = login("bob", "bob123");
		// ProgressDialog extends AlertDialog, so the latest dialog being the progress one shows no
		// AA notice alert opened after it for bob.
		assertTrue("no AA notice in an AA city", ShadowDialog.getLatestDialog() instanceof ProgressDialog);
		ViewPager pager = activity.findViewById(R.id.viewPage);
		View tabs = activity.findViewById(R.id.tabhost);
		tabs.findViewWithTag("2").performClick();
		assertEquals(2, pager.getCurrentItem());
		// Moving the pager must also move the tab selection: tab "1" becomes selected and "2"
		// deselected.
		pager.setCurrentItem(1);
		assertTrue(tabs.findViewWithTag("1").isSelected());
		assertFalse(tabs.findViewWithTag("2").isSelected());
		TextView title = activity.getSupportActionBar().getCustomView().findViewById(R.id.tv_title);
		assertEquals(app.getString(R.string.msg_title), title.getText());
		// Back on the main screen finishes the activity.
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void aaNoticeAndUnreadBadgeFromChats() throws Exception {
		MainActivity activity = login("alice", "alice123");
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith("广州 分站"));
		ViewGroup tab = activity.findViewById(R.id.tabhost).findViewWithTag("1");
		// BadgeView wraps its target in a frame and adds itself as the frame's second child, so
		// child 0 of the tab is that frame and child 1 of the frame is the badge.
		TextView badge = (TextView) ((ViewGroup) tab.getChildAt(0)).getChildAt(1);
		assertEquals(View.GONE, badge.getVisibility());
		for (int i = 0; i < 2; i++) {
			post("chat/send", "to=1001&fromId=7&fromName=Zhang&content=hi" + i);
		}
		// Two chats from sender 7 make the unread count 2.
		waitFor(() -> "2".equals(badge.getText().toString()));
		assertEquals(View.VISIBLE, badge.getVisibility());
		((ViewPager) activity.findViewById(R.id.viewPage)).setCurrentItem(1);
		ListView list = waitFor(() -> activity.findViewById(R.id.lv_connections));
		// The row shows the sender, that sender's unread count and the latest content, hi1.
		assertEquals("Zhang（2 条未读）：hi1", list.getAdapter().getItem(0));
		// 98 more chats from sender 8 bring the total unread to 100, which the badge caps as
		// "99+".
		for (int i = 0; i < 98; i++) {
			post("chat/send", "to=1001&fromId=8&fromName=Liu&content=hello");
		}
		waitFor(() -> "99+".equals(badge.getText().toString()));
	}

	/**
	 * Delivers a push's target, content and witId extras to the running MainActivity as a new
	 * intent. Returns the first recorded event, or null when none of the five recorded names was
	 * dispatched.
	 */
	Event routed(String target, String content, String witId) {
		events.clear();
		main.newIntent(new Intent().putExtra("target", target).putExtra("content", content).putExtra("witId", witId));
		return events.isEmpty() ? null : events.get(0);
	}

	@Test
	public void pushTargetsRouteToTheirResults() throws Exception {
		login("bob", "bob123");
		// fuid '-1' gives a connection with no friend id, named with the push label.
		Connection conn = (Connection) routed("chat", "{paramdt:{isMsgShow:'1',fuid:'-1'}}", null).getData().getSerializable("connection");
		assertNull(conn.getFriendId());
		assertEquals(app.getString(R.string.msg_connection_push), conn.getFriendName());
		conn = (Connection) routed("chat", "{paramdt:{isMsgShow:'1',fuid:'7'}}", null).getData().getSerializable("connection");
		assertEquals("7", conn.getFriendId());
		// isMsgShow '0' dispatches no recorded event.
		assertNull(routed("chat", "{paramdt:{isMsgShow:'0',fuid:'7'}}", null));
		assertEquals("w1", routed("vote.detail", "{paramdt:{witId:'w1'}}", null).getData().getString("id"));
		assertEquals("s2", routed("sale.detail", "{paramdt:{saleId:'s2'}}", null).getData().getString("entrustId"));
		assertEquals("GO_DIDI", routed("vote", null, null).getName());
		// With empty content the id comes from the witId extra instead.
		assertEquals("w3", routed("vote.detail", "", "w3").getData().getString("id"));
		// A points push without a url dispatches no recorded event.
		assertNull(routed("points", null, null));
		routed("points", "{paramdt:{url:'http://points/?uid=7'}}", null);
		Intent points = shadowOf(main.get()).getNextStartedActivity();
		assertEquals(MyPointsActivity.class.getName(), points.getComponent().getClassName());
		// The url already has a query, so appType is appended with "&".
		assertEquals("http://points/?uid=7&appType=OTOAOS", points.getStringExtra("url"));
		// events still holds only what the points push left, and that push recorded nothing, so
		// events.get(0) comes from goPropertyList.
		main.get().goPropertyList(null);
		assertEquals("GO_PROPERTY_LIST", events.get(0).getName());
	}

	/** Taps the notification: PushConnectorActivity hands its extras on to the running MainActivity. */
	Event tap(Notification n) {
		// The notification's PendingIntent holds the intent a tap would send; the shadow exposes
		// it.
		Intent tapped = shadowOf(n.contentIntent).getSavedIntent();
		PushConnectorActivity connector = Robolectric.buildActivity(PushConnectorActivity.class, tapped).setup().get();
		// The connector finishes itself straight after starting the next activity.
		assertTrue(connector.isFinishing());
		events.clear();
		main.newIntent(shadowOf(connector).getNextStartedActivity());
		return events.get(0);
	}

	@Test
	public void votePollingCountsOpportunitiesAndPostsNotifications() throws Exception {
		MainActivity activity = login("alice", "alice123");
		ShadowNotificationManager notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
		// Two opportunities (type O) are queued for alice, user 1001.
		post("vote/post", "agentId=1001&type=O&substatus=N");
		post("vote/post", "agentId=1001&type=O&substatus=R");
		// The server hands out one queued vote per attendUpdate call, so the counter is awaited at
		// 1 and then 2. Each round first moves the main looper's clock 10 s so the service's next
		// poll can run. count is copied because the lambda needs an effectively final value.
		for (int i = 1; i <= 2; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
			int count = i;
			waitFor(() -> service.get().getCounter() == count);
		}
		assertEquals(app.getString(R.string.didi_count, 2), text(activity, R.id.tv_didi_count));
		// Notification 101 is the opportunity one; tapping it leads to GO_DIDI.
		assertEquals("GO_DIDI", tap(notifications.getNotification(101)).getName());

		post("vote/post", "agentId=1001&type=D&witId=w9&content={displayName:'Wang',witType:'1',linkageName:'Tianhe'}");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		waitFor(() -> service.get().getDkCounter() == 1);
		Notification result = notifications.getNotification(102);
		// The result text is built from linkageName in the vote's content.
		assertEquals("Tianhe 的抢单有结果了", shadowOf(result).getContentText());
		assertEquals("w9", tap(result).getData().getString("id"));

		// After destroy, a newly posted vote must not be fetched: 30 s of looper time plus 500 ms
		// of real time for any request already under way, and the counter is still 2.
		service.destroy();
		post("vote/post", "agentId=1001&type=O&substatus=N");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, service.get().getCounter());
	}

	MyProfileActivity openProfile(MainActivity activity) throws Exception {
		((ViewPager) activity.findViewById(R.id.viewPage)).setCurrentItem(2);
		// Idling lets page 2's views exist before tv_profile is looked up.
		shadowOf(Looper.getMainLooper()).idle();
		activity.findViewById(R.id.tv_profile).performClick();
		return Robolectric.buildActivity(MyProfileActivity.class, waitFor(() -> shadowOf(activity).getNextStartedActivity())).setup().get();
	}

	@Test
	public void profileShowsNamecardAndLogoutNeedsTheServer() throws Exception {
		// bob's profile hides the shows line. The second login below replaces the service and main
		// fields.
		assertEquals(View.GONE, openProfile(login("bob", "bob123")).findViewById(R.id.tv_shows).getVisibility());
		MainActivity activity = login("alice", "alice123");
		MyProfileActivity profile = openProfile(activity);
		assertEquals("王丽", text(profile, R.id.tv_title));
		assertEquals("带看 35 次", text(profile, R.id.tv_shows));
		assertEquals("评价总分 4.6", text(profile, R.id.tv_score));
		int[] ids = { R.id.sv_knowledge, R.id.sv_attitude, R.id.sv_environment };
		for (int i = 0; i < 3; i++) {
			RatingBar rating = (RatingBar) ((ViewGroup) profile.findViewById(ids[i])).getChildAt(1);
			// Ratings 4, 4 and 3, compared exactly (delta 0), and shown read-only.
			assertEquals(new float[] { 4, 4, 3 }[i], rating.getRating(), 0);
			assertTrue(rating.isIndicator());
		}

		String url = ServiceUsages.serverUrl;
		// The socket takes a free port and is closed at the end of the try, so the URL then points
		// at a port with nobody listening.
		try (ServerSocket stopped = new ServerSocket(0)) {
			ServiceUsages.serverUrl = "http://127.0.0.1:" + stopped.getLocalPort() + "/";
		}
		// The first logout fails against the closed port: a toast appears and the agent stays
		// stored. The URL is then restored, so the second try succeeds.
		for (int i = 0; i < 2; i++) {
			profile.findViewById(R.id.btn_exit).performClick();
			ShadowDialog.getLatestDialog().findViewById(R.id.btn_yes).performClick();
			if (i == 0) {
				waitFor(ShadowToast::getTextOfLatestToast);
				assertNotNull(AgentLocal.getInstance().getAgent());
				ServiceUsages.serverUrl = url;
			}
		}
		// A successful logout opens the launcher, clears the stored agent and finishes
		// MainActivity.
		Intent next = waitFor(() -> shadowOf(profile).getNextStartedActivity());
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		assertNull(AgentLocal.getInstance().getAgent());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void pushSwitchIsStoredAndShown() {
		ActivityController<MsgSettingActivity> setting = Robolectric.buildActivity(MsgSettingActivity.class).setup();
		int red = app.getResources().getColor(R.color.red_common);
		// Push starts enabled, shown by a red tvOpen.
		assertEquals(red, ((TextView) setting.get().findViewById(R.id.tvOpen)).getCurrentTextColor());
		setting.get().findViewById(R.id.push_selector).performClick();
		assertFalse(AgentLocal.getInstance().isPushEnabled());
		// recreate shows that the switched-off state is read back from storage: tvClose turns red.
		setting.recreate();
		assertEquals(red, ((TextView) setting.get().findViewById(R.id.tvClose)).getCurrentTextColor());
		setting.get().findViewById(R.id.push_selector).performClick();
		assertTrue(AgentLocal.getInstance().isPushEnabled());
	}

	@Test
	public void cityLocalKeepsCitiesAndLabelsProperties() {
		CityLocal city = CityLocal.getInstance();
		List<String> told = new ArrayList<>();
		city.addListener((tag, source, data) -> told.add(tag + data));
		// City 99 is logged in before any city data is stored: it is not AA, and ProType001 gets
		// the default label 住宅.
		city.login("99");
		assertFalse(city.isInAACity());
		assertEquals("住宅", city.getPropertyType("ProType001"));
		Gson gson = new Gson();
		List<CityItem> cities = gson.fromJson("[{key:'20',title:'广州'},{key:'30',title:'深圳'}]", new TypeToken<List<CityItem>>() {}.getType());
		city.putCityList(cities);
		city.putAACityList(cities.subList(1, 2));
		city.putCityInfo(gson.fromJson("{cityId:'20',cityName:'广州',propertyType:[{option_VALUE:'ProType001',option_DESC:'普通住宅'}]}", City.class));
		city.putWebView(Arrays.asList(new WebViewItem()));
		city.login("20");
		// The listener hears each login as tag plus data, in order.
		assertEquals(Arrays.asList("city.login99", "city.login20"), told);
		assertEquals("广州", city.getCurrentCity().getCityName());
		assertEquals("普通住宅", city.getPropertyType("ProType001"));
		// ProType003 is not among the stored info's property types, so it gets null.
		assertNull(city.getPropertyType("ProType003"));
		// Only 深圳 (30) is in the AA list.
		assertFalse(city.isInAACity());
		// "深圳市" matches the title 深圳 and gives id 30. 北京 matches no city and gives 20, which is
		// both the first listed city and the current one.
		city.setCurrentLocatedName("深圳市");
		assertEquals("30", city.getLocatedCityId());
		city.setCurrentLocatedName("北京");
		assertEquals("20", city.getLocatedCityId());
		city.login("30");
		assertTrue(city.isInAACity());
		assertEquals(1, city.getWebViewList().size());

		assertEquals("元/月 万元 元/㎡·月 万元", city.getPropertyUnit("ProType006", "R") + " " + city.getPropertyUnit("ProType007", "S") + " "
				+ city.getPropertyUnit("ProType002", "R") + " " + city.getPropertyUnit("ProType003", "B"));
		// 89.7 is cut to 89, an empty area gives 0, and a null layout 0室.
		assertEquals("89㎡ 0㎡ 3室 0室", city.getBuiltArea("89.7") + " " + city.getBuiltArea("") + " " + city.getHouseLayout("3") + " " + city.getHouseLayout(null));
		// For ProType002 rent, 12000 / 80 = 150. For ProType001 the price is shown as is with
		// thousands separators. An empty price gives 0.
		assertEquals("150 1,234,567 0", city.getPrice("ProType002", "R", "12000", "80") + " " + city.getPrice("ProType001", "R", "1234567", "80") + " " + city.getPrice("ProType002", "R", "", null));
		// A null sale type shows 租售, and an empty label code gives an empty string.
		assertEquals("出租 出售 租售 租售皆可 ", city.getSaletype("R") + " " + city.getSaletype("S") + " " + city.getSaletype(null) + " " + CityLocal.getSaleTypeLabel("B") + " " + CityLocal.getSaleTypeLabel(""));
	}

	@Test
	public void starCatalogConverterLabelsTheStarKey() {
		// Only the star key gets the star_friend label; other keys pass through unchanged, as "B"
		// does.
		assertEquals(app.getString(R.string.star_friend), new StarCatalogConverter(app).convert("☆"));
		assertEquals("B", new StarCatalogConverter(app).convert("B"));
	}
}
