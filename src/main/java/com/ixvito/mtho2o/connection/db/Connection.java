/*
 * One conversation between the current user and a friend, with a local id and an unread count.
 * MessageManager creates and updates these, and the id keys their message lists.
 */
package com.ixvito.mtho2o.connection.db;

import java.io.Serializable;

/**
 * 会话：当前用户与一位好友
 */
public class Connection implements Serializable {
	private Long id;
	private Long userId;
	private String friendId;
	private String friendName;
	private int innerId;
	/**
	 * Raised by one for each message MessageManager receives from this friend.
	 */
	private int unreads;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public void setUserId(Long userId) {
		this.userId = userId;
	}

	public String getFriendId() {
		return friendId;
	}

	public void setFriendId(String friendId) {
		this.friendId = friendId;
	}

	public String getFriendName() {
		return friendName;
	}

	public void setFriendName(String friendName) {
		this.friendName = friendName;
	}

	public void setInnerId(int innerId) {
		this.innerId = innerId;
	}

	public int getUnreads() {
		return unreads;
	}

	public void setUnreads(int unreads) {
		this.unreads = unreads;
	}
}
