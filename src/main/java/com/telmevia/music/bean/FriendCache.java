/*
 * A local database row holding the whole friend list as one JSON string.
 */
package com.telmevia.music.bean;

import com.lidroid.xutils.db.annotation.Id;

import java.io.Serializable;

/*****
 * 好友列表缓存
 *
 */
public class FriendCache implements Serializable {

	@Id
	private int id;

	/**
	 * Rewritten as a whole, never edited item by item.
	 */
	private String message;// FriendsBean列表json

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}
}
