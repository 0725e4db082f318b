/*
 * Serializable bean for one system notice sent to a user. Its ids are kept as Strings, and it also
 * holds a send time, a read state, the message text and a score string.
 */
package com.telmevia.music.bean;

import java.io.Serializable;

/*******
 * 系统消息记录表
 * 
 * 
 */
public class SystemInform implements Serializable {
	/**
	 * @Fields systeminformid :消息id
	 */
	private String systeminformid;
	/**
	 * @Fields userid : 用户id
	 */
	private String userid;
	/**
	 * @Fields informtime : 推送消息时间
	 */
	private long informtime;
	/**
	 * @Fields informstate : 推送消息状态(0表示未读，1表示已读)
	 */
	private Integer informstate;
	/**
	 * @Fields informmessage : 推送消息内容
	 */
	private String informmessage;
	/**
	 * @Fields infoscoure : 推送消息评分
	 */
	private String infoscoure;

	public String getSysteminformid() {
		return systeminformid;
	}

	public void setSysteminformid(String systeminformid) {
		this.systeminformid = systeminformid;
	}

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	/**
	 * informtime is a primitive long, so unlike the boxed fields it defaults to 0 rather than null
	 * when never set.
	 */
	public long getInformtime() {
		return informtime;
	}

	public void setInformtime(long informtime) {
		this.informtime = informtime;
	}

	/**
	 * Returns null until set, and unboxing it for a check against 0 or 1 would then throw.
	 */
	public Integer getInformstate() {
		return informstate;
	}

	public void setInformstate(Integer informstate) {
		this.informstate = informstate;
	}

	public String getInformmessage() {
		return informmessage;
	}

	public void setInformmessage(String informmessage) {
		this.informmessage = informmessage;
	}

	public String getInfoscoure() {
		return infoscoure;
	}

	public void setInfoscoure(String infoscoure) {
		this.infoscoure = infoscoure;
	}

}
