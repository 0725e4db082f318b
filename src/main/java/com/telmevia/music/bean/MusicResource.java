/*
 * Serializable bean for one purchase record of a track. It holds the Music it belongs to by
 * reference, a resource identifier string, the purchase time and a state code.
 */
package com.telmevia.music.bean;

import java.io.Serializable;

/**
 * 音乐购买资源表
 */
public class MusicResource implements Serializable {

	private Integer resourceId; // 购买资源表id

	private Music music; // 所属音乐

	private String resourceUrl; // 购买音乐地址标识

	private String addTime; // 购买音乐时间

	/**
	 * Boxed Integer, null until set, so a null check is needed before comparing it with the listed
	 * codes.
	 */
	private Integer state; // 购买状态 0否购买，1已购买

	public Integer getResourceId() {
		return resourceId;
	}

	public void setResourceId(Integer resourceId) {
		this.resourceId = resourceId;
	}

	public Music getMusic() {
		return music;
	}

	public void setMusic(Music music) {
		this.music = music;
	}

	public String getResourceUrl() {
		return resourceUrl;
	}

	public void setResourceUrl(String resourceUrl) {
		this.resourceUrl = resourceUrl;
	}

	public String getAddTime() {
		return addTime;
	}

	public void setAddTime(String addTime) {
		this.addTime = addTime;
	}

	public Integer getState() {
		return state;
	}

	public void setState(Integer state) {
		this.state = state;
	}

}
