/*
 * Serializable bean for one week entry with a name, image, content, size measures, state and
 * times, plus lists of MusicPackets and Newsclassifications. The xUtils @Id annotation marks id as
 * the key when the bean is stored through that library's DB layer, separate from weeksid. The
 * lists start empty and are shared by reference through the getters and setters.
 */
package com.telmevia.music.bean;

import com.lidroid.xutils.db.annotation.Id;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/*******
 * 周主表
 * 
 */
public class Weeks implements Serializable {
	/**
	 * Primitive int key for xUtils local storage; it defaults to 0 when unset, unlike the nullable
	 * weeksid beside it.
	 */
	@Id
	private int id;

	private Integer weeksid;

	private String weeksName;// 周名称

	private String weeksImg;// 周图片

	private String weeksContent;// 周内容

	/**
	 * Kept as a String, so the no-information marker must be checked as the text "0", not as a
	 * number.
	 */
	private String weekWeight;// 周宝宝体重(0表示暂无信息)

	private String weekHtml;// 周高度(0表示暂无信息)

	private String weeksBpd;// 周bpd(0表示暂无信息)

	private String addTiem;// 周添加时间

	/**
	 * Null until set, so unboxing it for a state check would throw.
	 */
	private Integer state;// 周状态 0为有效1为失效

	private String updateTime;

	/**
	 * Both lists start empty, so their getters never return null unless a setter stored null.
	 */
	private List<MusicPacket> musicPackets = new ArrayList<MusicPacket>();

	private List<Newsclassification> newsclassifications = new ArrayList<Newsclassification>();

	public String getWeekHtml() {
		return weekHtml;
	}

	public void setWeekHtml(String weekHtml) {
		this.weekHtml = weekHtml;
	}

	public List<MusicPacket> getMusicPackets() {
		return musicPackets;
	}

	public void setMusicPackets(List<MusicPacket> musicPackets) {
		this.musicPackets = musicPackets;
	}

	public Integer getWeeksid() {
		return weeksid;
	}

	public void setWeeksid(Integer weeksid) {
		this.weeksid = weeksid;
	}

	public String getWeeksName() {
		return weeksName;
	}

	public void setWeeksName(String weeksName) {
		this.weeksName = weeksName;
	}

	public String getWeeksImg() {
		return weeksImg;
	}

	public void setWeeksImg(String weeksImg) {
		this.weeksImg = weeksImg;
	}

	public String getWeeksContent() {
		return weeksContent;
	}

	public void setWeeksContent(String weeksContent) {
		this.weeksContent = weeksContent;
	}

	public String getWeekWeight() {
		return weekWeight;
	}

	public void setWeekWeight(String weekWeight) {
		this.weekWeight = weekWeight;
	}

	public String getWeeksBpd() {
		return weeksBpd;
	}

	public void setWeeksBpd(String weeksBpd) {
		this.weeksBpd = weeksBpd;
	}

	public String getAddTiem() {
		return addTiem;
	}

	public void setAddTiem(String addTiem) {
		this.addTiem = addTiem;
	}

	public Integer getState() {
		return state;
	}

	public void setState(Integer state) {
		this.state = state;
	}

	public String getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(String updateTime) {
		this.updateTime = updateTime;
	}

	public List<Newsclassification> getNewsclassifications() {
		return newsclassifications;
	}

	public void setNewsclassifications(
			List<Newsclassification> newsclassifications) {
		this.newsclassifications = newsclassifications;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

}
