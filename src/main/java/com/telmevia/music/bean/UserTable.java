/*
 * Holds one user's account and profile as exchanged with the server, and is also what Utils keeps
 * as the current user and stores as JSON in preferences. The pregnancy fields (inWeek with
 * jointime) feed Utils.getFetationDay, userMood selects an icon from Utils.xinqingSims, and the
 * location strings are the raw input for distance work.
 */
package com.telmevia.music.bean;

import java.io.Serializable;

/*****
 * 用户表
 *
 */
public class UserTable implements Serializable {

	/**
	 * Integer, so it is null for a record that has no id yet.
	 */
	private Integer userid;// 用户id

	private String userlogin;// 登录名

	/**
	 * When it is produced with MD5.Md5, the value is 32 lowercase hex characters.
	 */
	private String userpassword;// 密码(MD5)

	/**
	 * Utils.isMobileNO accepts only 11 digits beginning with 1, for example "13800000000".
	 */
	private String phone;// 手机号

	private String nickname;// 昵称

	private String userimage;// 头像路径

	private String sginature;// 个性签名

	/**
	 * Plain int, so an unset value reads 0, which matches neither listed value.
	 */
	private int sex;// 性别 1爸爸 2妈妈

	private String babyName;// 宝宝名字

	private String pregnantDay;// 注册时的孕期天数

	/**
	 * Maps to Utils.xinqingSims by index mood minus one: mood 3 picks xinqingSims[2]; a null or
	 * out-of-range value has no icon.
	 */
	private Integer userMood;// 心情 1高兴 2平静 3烦躁 4难过

	/**
	 * Stored as text; parse it to double before passing to Utils.getDistance, which takes
	 * longitude before latitude.
	 */
	private String longitude;// 经度

	private String latitude;// 纬度

	private String city;// 城市

	private String province;// 省份

	private String zone;// 区县

	private String address;// 地址

	/**
	 * Utils.getFetationDay parses this with the pattern "yyyy-MM-dd HH:mm:ss" and returns an empty
	 * string if it does not match.
	 */
	private String jointime;// 注册时间

	/**
	 * Utils.getFetationDay splits this on ':', so "12:3" means 12 weeks and 3 days at
	 * registration.
	 */
	private String inWeek;// 注册时的孕周 周:天

	private String userInviteCode;// 自己的邀请码

	private String fromInviteCode;// 注册时填写的邀请码

	/**
	 * A string, so callers parse it before counting weeks.
	 */
	private String freeWeek;// 免费周数

	/**
	 * Integer, so it may be null; only the three listed codes carry a stated meaning.
	 */
	private Integer state;// 第三方登录 7新浪 8QQ 9微信

	private String weChatAppId;// 第三方openid

	public Integer getUserid() {
		return userid;
	}

	public void setUserid(Integer userid) {
		this.userid = userid;
	}

	public String getUserlogin() {
		return userlogin;
	}

	public void setUserlogin(String userlogin) {
		this.userlogin = userlogin;
	}

	public String getUserpassword() {
		return userpassword;
	}

	public void setUserpassword(String userpassword) {
		this.userpassword = userpassword;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getUserimage() {
		return userimage;
	}

	public void setUserimage(String userimage) {
		this.userimage = userimage;
	}

	public String getSginature() {
		return sginature;
	}

	public void setSginature(String sginature) {
		this.sginature = sginature;
	}

	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public String getBabyName() {
		return babyName;
	}

	public void setBabyName(String babyName) {
		this.babyName = babyName;
	}

	public String getPregnantDay() {
		return pregnantDay;
	}

	public void setPregnantDay(String pregnantDay) {
		this.pregnantDay = pregnantDay;
	}

	public Integer getUserMood() {
		return userMood;
	}

	public void setUserMood(Integer userMood) {
		this.userMood = userMood;
	}

	public String getLongitude() {
		return longitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public String getLatitude() {
		return latitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getZone() {
		return zone;
	}

	public void setZone(String zone) {
		this.zone = zone;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getJointime() {
		return jointime;
	}

	public void setJointime(String jointime) {
		this.jointime = jointime;
	}

	public String getInWeek() {
		return inWeek;
	}

	public void setInWeek(String inWeek) {
		this.inWeek = inWeek;
	}

	public String getUserInviteCode() {
		return userInviteCode;
	}

	public void setUserInviteCode(String userInviteCode) {
		this.userInviteCode = userInviteCode;
	}

	public String getFromInviteCode() {
		return fromInviteCode;
	}

	public void setFromInviteCode(String fromInviteCode) {
		this.fromInviteCode = fromInviteCode;
	}

	public String getFreeWeek() {
		return freeWeek;
	}

	public void setFreeWeek(String freeWeek) {
		this.freeWeek = freeWeek;
	}

	public Integer getState() {
		return state;
	}

	public void setState(Integer state) {
		this.state = state;
	}

	public String getWeChatAppId() {
		return weChatAppId;
	}

	public void setWeChatAppId(String weChatAppId) {
		this.weChatAppId = weChatAppId;
	}
}
