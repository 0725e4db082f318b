/*
 * A local database row caching the home-page music packet list as one JSON string, with a state
 * flag.
 */
package com.telmevia.music.bean;

import com.lidroid.xutils.db.annotation.Id;

import java.io.Serializable;

/*****
 * 首页音乐包缓存
 *
 */
public class HomeRecord implements Serializable {

	@Id
	private int id;

	/**
	 * Plain int, so a row whose state was never set reads 0.
	 */
	private int state;// 状态 1有效

	private String message;// 音乐包列表json

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}
}
