/*
 * One row of the friend list: the friendship record, the friend's user data, and the letter the
 * list is grouped under.
 */
package com.telmevia.music.bean;

import java.io.Serializable;

/*****
 * 好友列表的一项
 *
 */
public class FriendsBean implements Serializable {

	private Friends friends;// 好友关系

	private UserTable friendUser;// 好友

	/**
	 * Uses the same set of values as SideBar.LETTERS, so a letter picked on the side bar can be
	 * matched against this field.
	 */
	private String pinyin;// 排序字母 A-Z 或 #

	public Friends getFriends() {
		return friends;
	}

	public void setFriends(Friends friends) {
		this.friends = friends;
	}

	public UserTable getFriendUser() {
		return friendUser;
	}

	public void setFriendUser(UserTable friendUser) {
		this.friendUser = friendUser;
	}

	public String getPinyin() {
		return pinyin;
	}

	public void setPinyin(String pinyin) {
		this.pinyin = pinyin;
	}
}
