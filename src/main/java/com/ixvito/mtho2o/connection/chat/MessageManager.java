/*
 * Keeps one chat session for the user an EnvProvider names; setEnvProvider must run before
 * keepConnecting. One worker thread loops on poll and posts each batch to the main thread. There,
 * receive files each message under a Connection per sender, counts unreads and calls the
 * listeners. close ends the loop by clearing worker, and a reconnect by the same user keeps the
 * conversations.
 */
package com.ixvito.mtho2o.connection.chat;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.ixvito.mtho2o.connection.db.Connection;
import com.ixvito.mtho2o.connection.msg.db.MessageRec;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 聊天：以当前用户连接服务器，接收好友发来的消息，按好友保存会话与未读数。
 * A worker thread long-polls the server and retries after a failure until close(). Received
 * messages and all listener calls are handled on the main thread.
 */
public class MessageManager {

	public interface OnChatListener {
		void onConnected();

		void onConnectedFail();

		void onChat(Connection conn, MessageRec rec);

		void onSentFail(MessageRec rec);

		void onSent(MessageRec rec);

		void onSending(MessageRec rec);

		void onUnreadsUpdated(int totalUnreads, Map<Long, Integer> unreads);
	}

	/** Who connects, and to which server. */
	public interface EnvProvider {
		String getServerUrl();

		Long getUserId();

		String getToken();
	}

	private static final MessageManager INSTANCE = new MessageManager();
	private static final long RETRY_DELAY = 3000;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<OnChatListener> listeners = new ArrayList<OnChatListener>();
	/**
	 * Keyed by sender id. Insertion order, which getConnections follows, is the order of each
	 * friend's first message.
	 */
	private final Map<String, Connection> connections = new LinkedHashMap<String, Connection>();
	private final Map<Long, List<MessageRec>> messages = new HashMap<Long, List<MessageRec>>();
	private EnvProvider envProvider;
	private Long userId;
	private volatile Thread worker;
	/**
	 * The request in progress, so close can disconnect it from another thread and end a blocked
	 * read.
	 */
	private volatile HttpURLConnection http;

	public static MessageManager getInstance() {
		return INSTANCE;
	}

	public void setEnvProvider(EnvProvider envProvider) {
		this.envProvider = envProvider;
	}

	/**
	 * Starts connecting unless already doing so. The conversations of another user are dropped.
	 */
	public synchronized void keepConnecting() {
		if (worker != null) {
			return;
		}
		Long current = envProvider.getUserId();
		// A null id never matches, so starting while logged out always clears.
		if (current == null || !current.equals(userId)) {
			connections.clear();
			messages.clear();
			userId = current;
		}
		worker = new Thread("chat") {
			@Override
			public void run() {
				connect(this);
			}
		};
		worker.start();
	}

	public synchronized void close() {
		worker = null;
		HttpURLConnection c = http;
		if (c != null) {
			c.disconnect();
		}
	}

	private void connect(Thread self) {
		// If close and a new keepConnecting happen while this thread sleeps, it sees a different
		// worker and exits instead of polling beside the new one.
		while (worker == self) {
			try {
				final MessageRec[] recs = poll();
				if (worker != self) {
					return;
				}
				handler.post(new Runnable() {
					@Override
					public void run() {
						receive(recs);
					}
				});
			} catch (IOException e) {
				try {
					// close does not interrupt, so a sleeping worker ends only after this delay,
					// when the loop check fails.
					Thread.sleep(RETRY_DELAY);
				} catch (InterruptedException ie) {
					return;
				}
			}
		}
	}

	private MessageRec[] poll() throws IOException {
		String token = envProvider.getToken();
		if (token == null) {
			throw new IOException("not logged in");
		}
		URL url = new URL(envProvider.getServerUrl() + "chat/poll?token=" + URLEncoder.encode(token, "UTF-8"));
		HttpURLConnection c = (HttpURLConnection) url.openConnection();
		http = c;
		c.setConnectTimeout(5000);
		// The long read timeout lets the server hold the request until messages arrive; on expiry
		// the loop retries after RETRY_DELAY.
		c.setReadTimeout(60000);
		try {
			if (c.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + c.getResponseCode());
			}
			return new Gson().fromJson(new InputStreamReader(c.getInputStream(), "UTF-8"), MessageRec[].class);
		} catch (RuntimeException e) {
			// Gson errors become IOException, so bad JSON is retried like a network failure.
			throw new IOException(e);
		} finally {
			c.disconnect();
		}
	}

	private void receive(MessageRec[] recs) {
		for (MessageRec rec : recs) {
			Connection conn = connections.get(rec.getFromId());
			if (conn == null) {
				conn = new Connection();
				// Ids count up from 1 in order of first contact: with two friends known, a new
				// sender gets 3.
				conn.setId((long) connections.size() + 1);
				conn.setUserId(userId);
				conn.setFriendId(rec.getFromId());
				conn.setFriendName(rec.getFromName());
				connections.put(rec.getFromId(), conn);
				messages.put(conn.getId(), new ArrayList<MessageRec>());
			}
			messages.get(conn.getId()).add(rec);
			conn.setUnreads(conn.getUnreads() + 1);
			for (OnChatListener l : new ArrayList<OnChatListener>(listeners)) {
				l.onChat(conn, rec);
			}
		}
		// One unread update per non-empty batch, sent after all messages are filed; an empty batch
		// calls no listener.
		if (recs.length > 0) {
			Map<Long, Integer> unreads = new HashMap<Long, Integer>();
			for (Connection conn : connections.values()) {
				unreads.put(conn.getId(), conn.getUnreads());
			}
			for (OnChatListener l : new ArrayList<OnChatListener>(listeners)) {
				l.onUnreadsUpdated(getTotalUnreads(), unreads);
			}
		}
	}

	public int getTotalUnreads() {
		int total = 0;
		for (Connection conn : connections.values()) {
			total += conn.getUnreads();
		}
		return total;
	}

	public List<Connection> getConnections() {
		return new ArrayList<Connection>(connections.values());
	}

	public List<MessageRec> getMessages(Connection conn) {
		// Returns the stored list itself, so it grows as messages arrive; null for a connection
		// not held here.
		return messages.get(conn.getId());
	}

	public void addChatListener(OnChatListener l) {
		listeners.add(l);
	}

	public void removeChatListener(OnChatListener l) {
		listeners.remove(l);
	}
}
