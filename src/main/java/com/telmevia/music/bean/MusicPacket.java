/*
 * Describes one music packet for a pregnancy week, with its text data, pictures, songs, the week
 * it belongs to, and a purchase mark set on the device.
 */
package com.telmevia.music.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/*****
 * 音乐包(按孕周)
 *
 */
public class MusicPacket implements Serializable {

	/**
	 * Integer rather than int, so it can be null when the server leaves it out.
	 */
	private Integer musicPacketId;// 音乐包id

	private String musicPacketName;// 音乐包名称

	private Integer inWeek;// 所属孕周

	private String message;// 简介

	private String frequency;// 频率

	private String addTime;// 添加时间

	private int state;// 状态

	/**
	 * Both lists start empty, so getters return null only after a setter is given null.
	 */
	private List<Picture> pictures = new ArrayList<Picture>();// 图片

	private List<Music> musics = new ArrayList<Music>();// 音乐

	/**
	 * Object form of the week, kept alongside the numeric inWeek; nothing here checks that the two
	 * agree.
	 */
	private Weeks weeks;// 所属周

	/**
	 * Plain int defaulting to 0, so a packet not yet marked reads as not bought.
	 */
	private int dowload;// 1表示已购买(客户端标记)

	public Integer getMusicPacketId() {
		return musicPacketId;
	}

	public void setMusicPacketId(Integer musicPacketId) {
		this.musicPacketId = musicPacketId;
	}

	public String getMusicPacketName() {
		return musicPacketName;
	}

	public void setMusicPacketName(String musicPacketName) {
		this.musicPacketName = musicPacketName;
	}

	public Integer getInWeek() {
		return inWeek;
	}

	public void setInWeek(Integer inWeek) {
		this.inWeek = inWeek;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getFrequency() {
		return frequency;
	}

	public void setFrequency(String frequency) {
		this.frequency = frequency;
	}

	public String getAddTime() {
		return addTime;
	}

	public void setAddTime(String addTime) {
		this.addTime = addTime;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public List<Picture> getPictures() {
		return pictures;
	}

	public void setPictures(List<Picture> pictures) {
		this.pictures = pictures;
	}

	public List<Music> getMusics() {
		return musics;
	}

	public void setMusics(List<Music> musics) {
		this.musics = musics;
	}

	public Weeks getWeeks() {
		return weeks;
	}

	public void setWeeks(Weeks weeks) {
		this.weeks = weeks;
	}

	public int getDowload() {
		return dowload;
	}

	public void setDowload(int dowload) {
		this.dowload = dowload;
	}
}
