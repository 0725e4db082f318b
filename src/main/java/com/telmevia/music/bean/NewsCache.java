/*
 * A local database row for one collect or like action on a post, with the acting user's id,
 * avatar, nickname and login copied in, so a list of them can be shown without loading UserTable
 * records.
 */
package com.telmevia.music.bean;

import com.lidroid.xutils.db.annotation.Id;

import java.io.Serializable;

/*****
 * 收藏/点赞记录
 *
 */
public class NewsCache implements Serializable {

	@Id
	private int id;

	private int newsid;// 动态id

	/**
	 * Collect and like records share this one type and differ only in this code, so any query must
	 * filter on it.
	 */
	private int state;// 1收藏 2点赞 4取消收藏

	private String userid;// 用户id

	private String userimage;// 用户头像

	private String nickname;// 昵称

	private String userlogin;// 登录名

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getNewsid() {
		return newsid;
	}

	public void setNewsid(int newsid) {
		this.newsid = newsid;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getUserimage() {
		return userimage;
	}

	public void setUserimage(String userimage) {
		this.userimage = userimage;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getUserlogin() {
		return userlogin;
	}

	public void setUserlogin(String userlogin) {
		this.userlogin = userlogin;
	}
}
