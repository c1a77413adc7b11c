/*
 * Lists chat conversations, one text row per Connection showing the friend's name, unread count
 * and latest message. It listens to MessageManager while its view exists and rebuilds the whole
 * list on each onUnreadsUpdated; the other callbacks are ignored.
 */
package com.ixvito.mtho2o.agent.fragment;

import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.eagletsoft.mobi.common.fragment.GeneralFragment;
import com.ixvito.mtho2o.agent.R;
import com.ixvito.mtho2o.connection.chat.MessageManager;
import com.ixvito.mtho2o.connection.db.Connection;
import com.ixvito.mtho2o.connection.msg.db.MessageRec;

import java.util.List;
import java.util.Map;

/**
 * 消息：会话列表及各自的未读数
 */
public class MessageTabFragment extends GeneralFragment implements MessageManager.OnChatListener {

	private ArrayAdapter<String> adapter;

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_message;
	}

	@Override
	protected void initViews() {
		super.initViews();
		adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1);
		((ListView) getView().findViewById(R.id.lv_connections)).setAdapter(adapter);
		// Removed again in onDestroyView, so no callback reaches an adapter whose view is gone.
		MessageManager.getInstance().addChatListener(this);
		refresh();
	}

	@Override
	public void onDestroyView() {
		MessageManager.getInstance().removeChatListener(this);
		super.onDestroyView();
	}

	private void refresh() {
		// Rebuilt from scratch each time, in the order friends first wrote, as getConnections
		// returns them.
		adapter.clear();
		for (Connection conn : MessageManager.getInstance().getConnections()) {
			List<MessageRec> recs = MessageManager.getInstance().getMessages(conn);
			// recs is never empty here, because MessageManager creates a connection's list and
			// adds its first message in the same step.
			adapter.add(getString(R.string.msg_connection_item, conn.getFriendName(), conn.getUnreads(),
					recs.get(recs.size() - 1).getContent()));
		}
	}

	@Override
	public void onUnreadsUpdated(int totalUnreads, Map<Long, Integer> unreads) {
		refresh();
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
}
