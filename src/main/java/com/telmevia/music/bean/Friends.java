/*
 * Serializable bean for one phone-contact entry of a user, recording the contact's relation state
 * and, through friendsUserId, which user row the contact maps to.
 */
package com.telmevia.music.bean;

import java.io.Serializable;

/*****
 * 手机通讯录中的联系人
 * 
 *
 */
public class Friends implements Serializable {

	private Integer friendsid; // 好友id

	private UserTable userTable; // 所属用户

	/**
	 * Boxed Integer, so it is null until set; unboxing it to compare with an int then throws
	 * NullPointerException.
	 */
	private Integer friendsState;// 好友状态(0表示不是好友1表示是好友 2已关注)

	private Integer friendsUserId;// 通讯录联系人所在user表的id

	public Integer getFriendsid() {
		return friendsid;
	}

	public void setFriendsid(Integer friendsid) {
		this.friendsid = friendsid;
	}

	public UserTable getUserTable() {
		return userTable;
	}

	public void setUserTable(UserTable userTable) {
		this.userTable = userTable;
	}

	public Integer getFriendsState() {
		return friendsState;
	}

	public void setFriendsState(Integer friendsState) {
		this.friendsState = friendsState;
	}

	public Integer getFriendsUserId() {
		return friendsUserId;
	}

	public void setFriendsUserId(Integer friendsUserId) {
		this.friendsUserId = friendsUserId;
	}

}
