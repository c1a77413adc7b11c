/*
 * Hosts the three main tabs (home, messages, settings) in a ViewPager that stays in step with a
 * NewMenuHost tab bar, both keyed by page index, with the tab tags being the strings "0" to "2".
 * On creation and on each later intent, routTo points MessageManager at the agent environment,
 * starts and binds DDService, and then turns push-style "target"/"content" extras into navigation
 * events or activity launches. MessageManager unread counts drive a badge on tab "1". Property
 * changes from AgentLocal and the bound DDService are handled in onChange: "counter" updates the
 * home tab and "user.logout" closes the chat connection. onDestroy removes these listeners, closes
 * MessageManager and unbinds the service.
 */
package com.ixvito.mtho2o.agent.activity;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.eagletsoft.mobi.common.adapter.OnPropertyChangeListener;
import com.eagletsoft.mobi.common.event.Event;
import com.eagletsoft.mobi.common.fragment.tab.MenuSelectionListener;
import com.eagletsoft.mobi.common.fragment.tab.NewMenuHost;
import com.google.gson.Gson;
import com.ixvito.mtho2o.agent.AgentEnvProvider;
import com.ixvito.mtho2o.agent.R;
import com.ixvito.mtho2o.agent.ThisApp;
import com.ixvito.mtho2o.agent.fragment.HomeTabFragment;
import com.ixvito.mtho2o.agent.fragment.MessageTabFragment;
import com.ixvito.mtho2o.agent.fragment.MySettingTabFragment;
import com.ixvito.mtho2o.agent.service.dd.DDService;
import com.ixvito.mtho2o.connection.chat.MessageManager;
import com.ixvito.mtho2o.connection.db.Connection;
import com.ixvito.mtho2o.connection.msg.db.MessageRec;
import com.ixvito.mtho2o.local.AgentLocal;
import com.ixvito.mtho2o.local.CityLocal;
import com.ixvito.mtho2o.model.City;
import com.ixvito.mtho2o.model.push.ChatContent;
import com.ixvito.mtho2o.model.push.SaleContent;
import com.ixvito.mtho2o.model.push.UrlContent;
import com.ixvito.mtho2o.model.push.WitContent;
import com.readystatesoftware.viewbadger.BadgeView;

import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * 首页
 */
public class MainActivity extends MainActionBarActivity implements
		MessageManager.OnChatListener, OnPropertyChangeListener {

	private ViewPager viewPager;
	private MyViewPageAdapter adapter;
	private Fragment[] fragments;
	private NewMenuHost mTabHost;

	private HomeTabFragment homeTab;
	private BadgeView badge;
	private Menu menu;
	
	/**
	 * Publishes the bound service through the static ThisApp.ddService so other code can reach it,
	 * and registers this activity so its "counter" changes arrive in onChange; after a disconnect
	 * the field is null, so readers must null-check it as onDestroy does.
	 */
	private ServiceConnection conn = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			ThisApp.ddService = ((DDService.DDServiceBinder) service).getService();
			ThisApp.ddService.addOnPropertyChangeListener(MainActivity.this);
		}

		@Override
		public void onServiceDisconnected(ComponentName className) {
			ThisApp.ddService = null;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		
		// The launching intent goes through the same routing as intents delivered later to
		// onNewIntent.
		routTo(getIntent());
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void initActivityViews() {
		super.initActivityViews();

		homeTab = new HomeTabFragment();
		// The array order fixes the page indices 0, 1 and 2 that ViewPagerListener uses for titles
		// and that the tab tags "0" to "2" stand for.
		fragments = new Fragment[] { homeTab,
				new MessageTabFragment(), new MySettingTabFragment() };
		adapter = new MyViewPageAdapter(getSupportFragmentManager(),
				fragments);
		viewPager = (ViewPager) findViewById(R.id.viewPage);
		viewPager.setAdapter(adapter);
		viewPager.setOnPageChangeListener(new ViewPagerListener());

		mTabHost= (NewMenuHost) findViewById(R.id.tabhost);
		mTabHost.setListener(new MenuHostListener());
		// Tags are page indices as strings, because MenuHostListener turns them back into ints
		// with Integer.valueOf.
		mTabHost.setCurrentItem("0");
		
		// Both registrations are undone in onDestroy.
		MessageManager.getInstance().addChatListener(this);
		AgentLocal.getInstance().addListener(this);
		
		// Outside an AA city an info dialog names the current city, so getCurrentCity must return
		// a city here; the positive button's handler is empty, so pressing it only closes the
		// dialog.
		if (!CityLocal.getInstance().isInAACity()) {
			City currentCity = CityLocal.getInstance().getCurrentCity();
			AlertDialog.Builder builer = new AlertDialog.Builder(this);
			builer.setTitle(R.string.hint_info);
			builer.setMessage(currentCity.getCityName() + " 分站 已升级为“示例房产-经纪版”全新App，本应用将停止使用，请下载新APP");
			builer.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			});
			AlertDialog dialog = builer.create();
			dialog.show();
		}
	}

	@Override
	protected void prepareActivityData() {
		super.prepareActivityData();
		updateActivityViews();
	}

	@Override
	protected void updateActivityViews() {
		super.updateActivityViews();
		// Sets the badge from the current total; later changes arrive through onUnreadsUpdated.
		int totalUnreads = MessageManager.getInstance().getTotalUnreads();
		updateBadge(totalUnreads);
	}

	public void switchMenuItem(int fragmentIndex) {
		if (menu == null)
			return;
	}

	public void goPropertyList(View v) {
		Bundle bundle = new Bundle();
		bundle.putBoolean("error", false);
		ThisApp.defaultDispatcher.dispatch(Event
				.make("GO_PROPERTY_LIST", this, bundle));
	}

	@Override
	protected boolean onBack() {
		// Back exits the app through the base class instead of only closing this screen.
		return super.exitApp();
	}

	public class ViewPagerListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int index) {
			// Keeps the tab bar in step when the user swipes between pages; an index other than 0,
			// 1 or 2 leaves the title unchanged.
			mTabHost.setCurrentItem(""+index);
			TextView textView = (TextView) titleView.findViewById(R.id.tv_title);
			switch (index) {
			case 0:
				textView.setText(getString(R.string.main_title));
				break;
			case 1:
				textView.setText(getString(R.string.msg_title));
				break;
			case 2:
				textView.setText(getString(R.string.mysetting_title));
				break;
			}
		}
	}

	public class MyViewPageAdapter extends FragmentPagerAdapter {

		Fragment[] fragments;

		public MyViewPageAdapter(FragmentManager fm, Fragment[] fragments) {
			super(fm);
			this.fragments = fragments;
		}
		
		@Override
		public Fragment getItem(int index) {
			return fragments[index];
		}

		@Override
		public int getCount() {
			return fragments.length;
		}
	}
	
	public class MenuHostListener implements MenuSelectionListener {

		@Override
		public void onItemSelected(Object tag) {
			// Page changes happen without smooth scrolling, and the change fires onPageSelected,
			// which updates the title.
			viewPager.setCurrentItem(Integer.valueOf(tag.toString()), false);
		}
		
	}

	@Override
	protected void onDestroy() {
		// Listeners are removed before MessageManager is closed, and the service listener is
		// removed only while a service is bound.
		AgentLocal.getInstance().removeListener(this);
		MessageManager.getInstance().removeChatListener(this);
		MessageManager.getInstance().close();
		
		if (ThisApp.ddService != null) {
			ThisApp.ddService.removeOnPropertyChangeListener(this);
		}
		unbindService(conn);
		super.onDestroy();
	}

	@Override
	public void onConnected() {
	}

	@Override
	public void onConnectedFail() {
	}

	@Override
	public void onChat(Connection conn, MessageRec rec) {
	}

	@Override
	public void onSentFail(MessageRec rec) {
	}

	@Override
	public void onSent(MessageRec rec) {
	}

	@Override
	public void onSending(MessageRec rec) {
	}

	@Override
	public void onUnreadsUpdated(int totalUnreads, Map<Long, Integer> unreads) {
		// Updates are skipped until the inherited isPreparedData flag is set, because
		// prepareActivityData sets the badge itself.
		if (isPreparedData)
			updateBadge(totalUnreads);
	}

	/**
	 * The badge is created on first use and anchored to the first child of the tab view tagged
	 * "1". Counts of zero or less clear and hide it, counts above 99 show "99+" (150 shows as
	 * "99+"), and other counts show as a number (42 shows as "42").
	 */
	private void updateBadge(int totalUnreads) {
		if (badge == null) {
			ViewGroup child = (ViewGroup) mTabHost.findViewWithTag("1");
			View target = child.getChildAt(0);
			badge = new BadgeView(this, target);
			badge.setBadgePosition(2);
			badge.setBackgroundResource(R.drawable.bg_badgeview);
		}

		if (totalUnreads <= 0) {
			badge.setText("");
			badge.hide();
		} else if (totalUnreads > 99) {
			badge.setText("99+");
			badge.show();
		} else {
			badge.setText("" + totalUnreads);
			badge.show();
		}
	}

	@Override
	public void onChange(String tag, Object source, Object data) {
		if ("counter".equals(tag)) {
			if (homeTab != null) {
				// The counter payload is cast to Integer; homeTab is null until initActivityViews
				// has run.
				homeTab.updateDidiCount((Integer) data);
			}
		} else if ("user.logout".equals(tag)) {
			MessageManager.getInstance().close();
		}
	}
	
	private void startDDService() {
		Intent intent = new Intent(this, DDService.class);
		startService(intent);
		// The service is both started and bound. Starting it keeps it alive apart from this
		// binding, and the binder arrives later through conn. Each call to routTo repeats both
		// steps.
		bindService(intent, conn, Context.BIND_AUTO_CREATE);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		routTo(intent);
	}
	
	private void routTo(Intent intent) {
		// The environment provider is set before keepConnecting is called.
		MessageManager.getInstance().setEnvProvider(new AgentEnvProvider());
		MessageManager.getInstance().keepConnecting();
		
		startDDService();

		// A null target does nothing. With non-empty content, the JSON is parsed into the type
		// that matches the target. Without content, only "vote" and "vote.detail" are handled, and
		// the latter reads its id from the "witId" extra.
		String target = intent.getStringExtra("target");
		if (target != null) {
			String content = intent.getStringExtra("content");
			if (!StringUtils.isEmpty(content)) {
				Gson gson = new Gson();
				if ("chat".equals(target)) {
					ChatContent cc = gson.fromJson(content, ChatContent.class);
					// A chat push opens the chat only when isMsgShow is "1".
					if ("1".equals(cc.getParamdt().getIsMsgShow())) {
						Connection conn = new Connection();
						conn.setFriendId(cc.getParamdt().getFuid());
						conn.setUserId(AgentLocal.getInstance().getCurrentUserId());
						// -1 消息推送必须转给固定账号
						if ("-1".equals(conn.getFriendId())) {
							// For the fixed account the friend id is cleared, and the connection
							// gets the push display name and inner id 3.
							conn.setFriendId(null);
							conn.setFriendName(getString(R.string.msg_connection_push));
							conn.setInnerId(3);
						}
						
						Bundle bundle = new Bundle();
						bundle.putSerializable("connection", conn);
						// The "push" flag tells the chat screen that it was opened from a push.
						bundle.putSerializable("push", true);
						ThisApp.defaultDispatcher.dispatch(Event.make("GO_CHAT", this, bundle));
					}
				} else if ("vote.detail".equals(target)) {
					WitContent wc = gson.fromJson(content, WitContent.class);
					Bundle bundle = new Bundle();
					bundle.putString("id", wc.getParamdt().getWitId());
					ThisApp.defaultDispatcher.dispatch(Event.make("GO_MY_LOOK_DETAIL", this, bundle));
				} else if ("sale.detail".equals(target)) {
					SaleContent sc = gson.fromJson(content, SaleContent.class);
					Bundle bundle = new Bundle();
					bundle.putString("entrustId", sc.getParamdt().getSaleId());
					ThisApp.defaultDispatcher.dispatch(Event.make("GO_ENTRUST_PHOTO", this, bundle));
				} else if ("points".equals(target)) {
					UrlContent uc = gson.fromJson(content, UrlContent.class);
					Intent xIntent = new Intent(this, MyPointsActivity.class);
					// The suffix starts with "&", so it fits a URL that already has a query;
					// "…?a=1" becomes "…?a=1&appType=OTOAOS".
					xIntent.putExtra("url", uc.getParamdt().getUrl()+"&appType=OTOAOS");
					startActivity(xIntent);
				}
			} else {
				if ("vote".equals(target)) {
					ThisApp.defaultDispatcher.dispatch(Event.make("GO_DIDI", this, null));
				} else if ("vote.detail".equals(target)) {
					String witId = intent.getStringExtra("witId");
					Bundle bundle = new Bundle();
					bundle.putString("id", witId);
					ThisApp.defaultDispatcher.dispatch(Event.make("GO_MY_LOOK_DETAIL", this, bundle));
				}
			}
		}
	}

}
