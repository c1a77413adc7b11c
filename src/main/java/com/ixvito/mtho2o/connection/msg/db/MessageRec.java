/*
 * One received chat message. Gson fills it from the poll response, and fromId decides which
 * conversation it joins.
 */
package com.ixvito.mtho2o.connection.msg.db;

import java.io.Serializable;

/**
 * 一条聊天消息
 */
public class MessageRec implements Serializable {
	private String fromId;
	private String fromName;
	private String content;

	public String getFromId() {
		return fromId;
	}

	public String getFromName() {
		return fromName;
	}

	public String getContent() {
		return content;
	}
}
