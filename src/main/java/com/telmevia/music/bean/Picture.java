/*
 * Holds one picture as an id, an address and an added time; it is shared by MusicPacket and News.
 */
package com.telmevia.music.bean;

import java.io.Serializable;

/*****
 * 图片
 *
 */
public class Picture implements Serializable {

	/**
	 * Integer, so it may be null when the server leaves it out.
	 */
	private Integer pictureId;// 图片id

	private String pictureUrl;// 图片路径

	private String addTime;// 添加时间

	public Integer getPictureId() {
		return pictureId;
	}

	public void setPictureId(Integer pictureId) {
		this.pictureId = pictureId;
	}

	public String getPictureUrl() {
		return pictureUrl;
	}

	public void setPictureUrl(String pictureUrl) {
		this.pictureUrl = pictureUrl;
	}

	public String getAddTime() {
		return addTime;
	}

	public void setAddTime(String addTime) {
		this.addTime = addTime;
	}
}
