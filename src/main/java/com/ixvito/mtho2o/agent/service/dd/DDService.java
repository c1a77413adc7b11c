/*
 * Runs a background service that polls the server for vote updates on a handler loop and posts
 * system notifications for new opportunities and results. onStartCommand reads the current city
 * and agent, stores them in default shared preferences and sets isQuit when any of them is
 * missing. The poll loop falls back to those stored values when its fields are empty, sends a
 * request and, when it finishes, raises one of two counters, tells the registered listeners and
 * shows a notification. Bound clients get the service through DDServiceBinder to read or reset the
 * counters and register listeners.
 */
package com.ixvito.mtho2o.agent.service.dd;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat.Builder;

import com.eagletsoft.mobi.common.adapter.OnPropertyChangeListener;
import com.eagletsoft.mobi.common.service.ServiceResult;
import com.eagletsoft.mobi.common.service.XServiceTask;
import com.eagletsoft.mobi.common.service.XServiceTaskManager;
import com.google.gson.Gson;
import com.loopj.android.http.RequestHandle;
import com.ixvito.mtho2o.agent.R;
import com.ixvito.mtho2o.agent.activity.PushConnectorActivity;
import com.ixvito.mtho2o.agent.service.ServiceUsages;
import com.ixvito.mtho2o.local.AgentLocal;
import com.ixvito.mtho2o.local.CityLocal;
import com.ixvito.mtho2o.model.City;
import com.ixvito.mtho2o.model.didi.M4GetDidiById;
import com.ixvito.mtho2o.model.user.Agent;
import com.ixvito.mtho2o.model.vote.VoteOpportunity;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class DDService extends Service {
	private static final String BUNDLE_KEY_TARGET = "target";
	private static final String BUNDLE_TARGET_VOTE = "vote";
	private static final String BUNDLE_TARGET_VOTE_DETAIL = "vote.detail";
	private static final String PREFERENCES_CITYID = "cityId";
	private static final String PREFERENCES_USERID = "userId";
	private static final String PREFERENCES_TOKEN = "token";
	private String cityId;
	private String userId;
	private String token;
	/**
	 * The counters are volatile, but the increments in onFinished are separate read and write
	 * steps.
	 */
	private volatile int counter;
	private volatile int dkCounter;
	private NotificationManager notificationManager;
	/**
	 * Set by saveParameters when city, user or token is missing; the poll loop then keeps its
	 * slower interval.
	 */
	private boolean isQuit = false;
	
	private List<OnPropertyChangeListener> listeners = new ArrayList<OnPropertyChangeListener>();
	
	@Override
	public IBinder onBind(Intent intent) {
		return new DDServiceBinder();
	}

	@Override
	public void onCreate() {
		// The first poll runs through getMyVotes, which reads these preferences, so they must be
		// assigned before the loop is posted.
		preferences = PreferenceManager.getDefaultSharedPreferences(this);
		notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// This starts the poll loop at once. Each run reposts itself, so the loop continues until
		// onDestroy removes it.
		timerHandler.post(votePollRunnable);
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		// Removing the runnable stops the self-reposting chain; without it the handler would keep
		// calling into a destroyed service.
		timerHandler.removeCallbacks(votePollRunnable);
		super.onDestroy();
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Parameters are read first, so saveParameters sees the current city and agent and can set
		// isQuit.
		initParameters();
		saveParameters();
		// START_STICKY asks the system to recreate the service after it is killed; the poll loop
		// can then work from the stored preferences.
		return START_STICKY;
	}
	
	private void initParameters() {
		City city = CityLocal.getInstance().getCurrentCity();
		if (city != null) {
			cityId = city.getCityId();
		}
		
		Agent agent = AgentLocal.getInstance().getAgent();
		if (agent != null) {
			this.userId = String.valueOf(agent.getUserId());
			this.token = agent.getAccessToken();
		}
	}

	/**
	 * Returns false when the app's process is not in the running list, and true only at
	 * IMPORTANCE_BACKGROUND, not at other non-foreground levels.
	 */
	public boolean isBackground() {
	    ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
	    List<RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
	    for (RunningAppProcessInfo appProcess : appProcesses) {
	         if (appProcess.processName.equals(getPackageName())) {
	        	 
	             if (appProcess.importance == RunningAppProcessInfo.IMPORTANCE_BACKGROUND) {
	            	 return true;
	             }else{
	            	 return false;
	             }
	         }
	    }
		return false;
	}
	
	/**
	 * Assigned in onCreate, before the poll loop or onStartCommand can use it.
	 */
	private SharedPreferences preferences = null;
	private void saveParameters() {
		// Values are stored only when all three are present, so an earlier complete set is kept
		// while isQuit is true.
		if (cityId != null && userId != null && token != null) {
			isQuit = false;
			Editor e = preferences.edit();
			e.putString(PREFERENCES_CITYID, cityId);
			e.putString(PREFERENCES_USERID, userId);
			e.putString(PREFERENCES_TOKEN, token);
			e.commit();
		}else{
			isQuit =true;
		}
	}
	
	@SuppressLint("HandlerLeak")
	private Handler timerHandler = new Handler() {};
	
	private void showOpportunityNotification(VoteOpportunity vo) {
		Intent notificationIntent = new Intent(this, PushConnectorActivity.class);
		Bundle extras = new Bundle();
		extras.putString(BUNDLE_KEY_TARGET, BUNDLE_TARGET_VOTE);
        notificationIntent.putExtras(extras);
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// FLAG_UPDATE_CURRENT makes an existing matching PendingIntent take this intent's extras.
		PendingIntent pendingIntent = PendingIntent.getActivity(this, R.string.app_name, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		// A substatus of "R" chooses the resend text; any other value chooses the plain
		// opportunity text.
		int title = "R".equals(vo.getSubstatus()) ? R.string.notification_opportunity_resend:R.string.notification_opportunity;
		Notification notification;
		Builder builder = new Builder(this)
					.setSmallIcon(R.drawable.aa_logo)
					.setTicker(getString(R.string.app_name))
					.setWhen(System.currentTimeMillis())
					.setContentTitle(getString(R.string.app_name))
					.setContentText(getString(title))
					.setContentIntent(pendingIntent)
					.setAutoCancel(true)
					.setDefaults(Notification.DEFAULT_ALL);
		notification = builder.build();

		// The fixed id 101 makes each new opportunity replace the previous one in the tray, while
		// results use 102.
		notificationManager.notify(101, notification);
	}
	
	private void showResultNotification(String witId, M4GetDidiById content) {
		String resultTitle = getString(R.string.notification_opportunity_success,getFangName(content));
		Intent notificationIntent = new Intent(this, PushConnectorActivity.class);
		Bundle extras = new Bundle();
		extras.putString("witId", witId);
		extras.putString(BUNDLE_KEY_TARGET, BUNDLE_TARGET_VOTE_DETAIL);
        notificationIntent.putExtras(extras);
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
		PendingIntent pendingIntent = PendingIntent.getActivity(this, R.string.app_name, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		Notification notification;
		Builder builder = new Builder(this)
					.setSmallIcon(R.drawable.aa_logo)
					.setTicker(getString(R.string.app_name))
					.setWhen(System.currentTimeMillis())
					.setContentTitle(getString(R.string.app_name))
					.setContentText(resultTitle)
					.setContentIntent(pendingIntent)
					.setAutoCancel(true)
					.setDefaults(Notification.DEFAULT_ALL);
		notification = builder.build();
		notificationManager.notify(102, notification);
	}

	/**
	 * A wit type of "1" takes the linkage name and any other type takes the dictionary name.
	 */
	private String getFangName(M4GetDidiById content) {
		String result ="";
		if (content.getWitType().equals("1")) {
			result =  content.getLinkageName();
		}else{
			result = content.getDicName();
		}
		return result;
	}
	
	private void getMyVotes() {
		// After the process restarts, the fields are empty, so all three are reloaded from the
		// values saveParameters stored.
		if (cityId == null || userId == null || token == null) {
			cityId = preferences.getString(PREFERENCES_CITYID, null);
			userId = preferences.getString(PREFERENCES_USERID, null);
			token = preferences.getString(PREFERENCES_TOKEN, null);
		}
		
		new XServiceTaskManager().addTask(new XServiceTask("voteAttendUpdate") {
			
			@Override
			protected RequestHandle doInBackground() {
				return ServiceUsages.voteAttendUpdate("voteAttendUpdate", this, cityId, userId, token);
			}
			
			@Override
			public void onFinished(String tag, ServiceResult result) {
				if (!result.isError()) {
					VoteOpportunity vo = (VoteOpportunity) result.getData();
					if (vo != null) {
						// Type "O" counts as an opportunity; any other type is treated as a result
						// whose content is JSON for M4GetDidiById.
						if (vo.getType().equals("O")) {
							counter++;
							notifyCounterChange();
							showOpportunityNotification(vo);
						}else{
							dkCounter++;
							notifyDkCounterChange();
							Gson gson = new Gson();
							// The JSON string in the content is parsed into the detail model that
							// supplies the name for the result text.
							M4GetDidiById content = gson.fromJson(vo.getContent(), M4GetDidiById.class);
							showResultNotification(vo.getWitId(),content);
						}
					}
				}
			}
		}).start();
	}
	
	// Polls for votes: every 30s when logged out or in background, otherwise every 10s
	private Runnable votePollRunnable = new Runnable() {
		
		@Override
		public void run() {
			// The request is sent on every tick, even when isQuit is true; only the delay before
			// the next tick changes.
			getMyVotes();
			if (isQuit) {
				timerHandler.postDelayed(this, 30000);
				return;
			} else {
				if (isBackground()) {
					timerHandler.postDelayed(this, 30000);
				} else {
					timerHandler.postDelayed(this, 10000);
				}
			}
			
			
		}
	};
	
	public class DDServiceBinder extends Binder {
		public DDService getService() {
			return DDService.this;
		}
	}

	public int getCounter() {
		return counter;
	}

	/**
	 * Lets a client reset the counter, for example to zero, and tells listeners with the new
	 * value.
	 */
	public void setCounter(int counter) {
		this.counter = counter;
		notifyCounterChange();
	}

	public int getDkCounter() {
		return dkCounter;
	}

	/**
	 * Unlike setCounter, this does not call the listeners.
	 */
	public void setDkCounter(int dkCounter) {
		this.dkCounter = dkCounter;
	}
	/**
	 * Listeners get the property name "counter", and dkCounter changes use "dkcounter", so one
	 * listener can tell the two apart.
	 */
	private void notifyCounterChange() {
		for (OnPropertyChangeListener l : listeners) {
			l.onChange("counter", this, counter);
		}
	}
	private void notifyDkCounterChange() {
		for (OnPropertyChangeListener l : listeners) {
			l.onChange("dkcounter", this, dkCounter);
		}
	}
	
	public void addOnPropertyChangeListener(OnPropertyChangeListener l) {
		listeners.add(l);
	}
	
	public void removeOnPropertyChangeListener(OnPropertyChangeListener l) {
		listeners.remove(l);
	}
}
