/*
 * Serializable bean for one track: text details, a state code, a free or paid flag and a price,
 * plus lists of pictures, purchase resources and VIP records and one MusicPacket reference.
 * Getters return the stored objects themselves and setters replace them without copying, so
 * callers share the lists.
 */
package com.telmevia.music.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/****
 * 音乐名称 音乐演唱 创作词 购买价格 音频频率
 */
public class Music implements Serializable {

	private String musicName; // 音乐名称
	private String musicSing; // 音乐演唱人
	private String writeWords; // 创作词
	private String addtime; // 音乐创建时间
	/**
	 * Boxed Integer that stays null until set, so callers switching on it must check for null
	 * first.
	 */
	private Integer musicState; // 音乐状态 :1载入状态 2已发布 3已冻结 4已完成
	private String musicMessage; // 音乐申请提交信息
	private Integer musicId; // 音乐主表id

	private Integer whetherFree;// 0是免费 1是收费 2表示购买V

	/**
	 * Stored as text, so totals or comparisons require parsing it first, which fails on null or
	 * non-numeric values.
	 */
	private String buyPrice;// 购买价格
	private String frequency;// 音乐频率

	/**
	 * The three lists start empty, so their getters return a non-null list until a setter is given
	 * null.
	 */
	private List<Picture> pictures = new ArrayList<Picture>();// 创建音乐状态每次创建保存图片路径

	private List<MusicResource> musicResources = new ArrayList<MusicResource>();// 音乐购买记录

	private List<VipRecord> vipRecords = new ArrayList<VipRecord>();// 音乐所属V刊记录

	public Integer getMusicId() {
		return musicId;
	}

	public void setMusicId(Integer musicId) {
		this.musicId = musicId;
	}

	public String getMusicName() {
		return musicName;
	}

	public void setMusicName(String musicName) {
		this.musicName = musicName;
	}

	public String getMusicSing() {
		return musicSing;
	}

	public void setMusicSing(String musicSing) {
		this.musicSing = musicSing;
	}

	public String getWriteWords() {
		return writeWords;
	}

	public void setWriteWords(String writeWords) {
		this.writeWords = writeWords;
	}

	public String getAddtime() {
		return addtime;
	}

	public void setAddtime(String addtime) {
		this.addtime = addtime;
	}

	public Integer getMusicState() {
		return musicState;
	}

	public void setMusicState(Integer musicState) {
		this.musicState = musicState;
	}

	public String getMusicMessage() {
		return musicMessage;
	}

	public void setMusicMessage(String musicMessage) {
		this.musicMessage = musicMessage;
	}

	public Integer getWhetherFree() {
		return whetherFree;
	}

	public void setWhetherFree(Integer whetherFree) {
		this.whetherFree = whetherFree;
	}

	public String getBuyPrice() {
		return buyPrice;
	}

	public void setBuyPrice(String buyPrice) {
		this.buyPrice = buyPrice;
	}

	public String getFrequency() {
		return frequency;
	}

	public void setFrequency(String frequency) {
		this.frequency = frequency;
	}

	/**
	 * Returns the live list, so adding to it changes this Music directly.
	 */
	public List<Picture> getPictures() {
		return pictures;
	}

	public void setPictures(List<Picture> pictures) {
		this.pictures = pictures;
	}

	public List<MusicResource> getMusicResources() {
		return musicResources;
	}

	public void setMusicResources(List<MusicResource> musicResources) {
		this.musicResources = musicResources;
	}

	/**
	 * The one non-list relation, declared among the accessors; it is null until setMusicPacket is
	 * called.
	 */
	private MusicPacket musicPacket;

	public MusicPacket getMusicPacket() {
		return musicPacket;
	}

	public void setMusicPacket(MusicPacket musicPacket) {
		this.musicPacket = musicPacket;
	}

	public List<VipRecord> getVipRecords() {
		return vipRecords;
	}

	public void setVipRecords(List<VipRecord> vipRecords) {
		this.vipRecords = vipRecords;
	}

}
