/*
 * Holds one hour of fetal movement data as exchanged with the server, with the count, start and
 * end time, pregnancy week and day, and date. Every field is a string, so callers parse values
 * before doing arithmetic.
 */
package com.telmevia.music.bean;

import java.io.Serializable;

/*****
 * 胎动记录(一小时)
 *
 */
public class FetalRecord implements Serializable {

	private String counts;// 胎动次数

	private String times;// 开始小时

	private String fenzhong;// 开始分钟

	/**
	 * Only an end hour is stored, with no matching end minute.
	 */
	private String endTime;// 结束小时

	private String inweek;// 孕周

	private String inday;// 孕天

	private String addtime;// 日期

	public String getCounts() {
		return counts;
	}

	public void setCounts(String counts) {
		this.counts = counts;
	}

	public String getTimes() {
		return times;
	}

	public void setTimes(String times) {
		this.times = times;
	}

	public String getFenzhong() {
		return fenzhong;
	}

	public void setFenzhong(String fenzhong) {
		this.fenzhong = fenzhong;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public String getInweek() {
		return inweek;
	}

	public void setInweek(String inweek) {
		this.inweek = inweek;
	}

	public String getInday() {
		return inday;
	}

	public void setInday(String inday) {
		this.inday = inday;
	}

	public String getAddtime() {
		return addtime;
	}

	public void setAddtime(String addtime) {
		this.addtime = addtime;
	}
}
