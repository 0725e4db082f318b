/*
 * A local database row caching the purchase record list as one JSON string.
 */
package com.telmevia.music.bean;

import com.lidroid.xutils.db.annotation.Id;

import java.io.Serializable;

/*****
 * 购买记录缓存
 *
 */
public class VipRecordCache implements Serializable {

	@Id
	private int id;

	/**
	 * Replaced as a whole whenever the list is refreshed.
	 */
	private String message;// VipRecord列表json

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
