/*
 * A local database row for one fetal movement record, keyed by hour range and date, with the full
 * FetalRecord kept as JSON.
 */
package com.telmevia.music.bean;

import com.lidroid.xutils.db.annotation.Id;

import java.io.Serializable;

/*****
 * 本地胎动记录表
 *
 */
public class UserRecourd implements Serializable {

	/**
	 * Integer rather than int, so a new row can have a null id before it is saved.
	 */
	@Id
	private Integer id;

	private int state;// 状态 1有效

	/**
	 * Hours are ints here, unlike the string hours in FetalRecord, so they can be compared
	 * directly when looking up a time slot.
	 */
	private int startTime;// 开始小时

	private int endTime;// 结束小时

	private String addTime;// 日期

	/**
	 * Parse this to get the record's count and week data; the other columns only locate it.
	 */
	private String message;// FetalRecord的json

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public int getStartTime() {
		return startTime;
	}

	public void setStartTime(int startTime) {
		this.startTime = startTime;
	}

	public int getEndTime() {
		return endTime;
	}

	public void setEndTime(int endTime) {
		this.endTime = endTime;
	}

	public String getAddTime() {
		return addTime;
	}

	public void setAddTime(String addTime) {
		this.addTime = addTime;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}
}
