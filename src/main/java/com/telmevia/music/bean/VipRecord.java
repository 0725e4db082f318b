/*
 * Serializable bean for one V purchase. It links a UserTable with a Music and a MusicPacket
 * reference and keeps the amount, purchase time, valid duration and state as text and codes.
 */
package com.telmevia.music.bean;

import java.io.Serializable;

/*****
 * V刊购买记录
 *
 *
 */
public class VipRecord implements Serializable {

	private UserTable userTable; // 所属用户

	private String addTime; // 购买时间

	/**
	 * Held as a String, so sums or comparisons need parsing, which fails on null or non-numeric
	 * text.
	 */
	private String amount; // 花费金额

	private String countTime;// 有效购买时间

	private Integer state;//状态

	private Integer  vipRecordId;//id

	/**
	 * Music and musicPacket are set independently, and each is null until its setter is called.
	 */
	private Music music;//所属音乐

	private MusicPacket musicPacket;//所属礼包

	public Integer getVipRecordId() {
		return vipRecordId;
	}

	public void setVipRecordId(Integer vipRecordId) {
		this.vipRecordId = vipRecordId;
	}

	public MusicPacket getMusicPacket() {
		return musicPacket;
	}

	public void setMusicPacket(MusicPacket musicPacket) {
		this.musicPacket = musicPacket;
	}

	public Music getMusic() {
		return music;
	}

	public void setMusic(Music music) {
		this.music = music;
	}

	public UserTable getUserTable() {
		return userTable;
	}

	public void setUserTable(UserTable userTable) {
		this.userTable = userTable;
	}

	public String getAddTime() {
		return addTime;
	}

	public void setAddTime(String addTime) {
		this.addTime = addTime;
	}

	public String getAmount() {
		return amount;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public String getCountTime() {
		return countTime;
	}

	public void setCountTime(String countTime) {
		this.countTime = countTime;
	}

	public Integer getState() {
		return state;
	}

	public void setState(Integer state) {
		this.state = state;
	}

}
