/*
 * Holds one chat group as exchanged with the server: its numeric id, display name, a separate
 * token for the group, member count and member ids.
 */
package com.telmevia.music.bean;

import java.io.Serializable;

/*****
 * 聊天群
 *
 */
public class ChatGroup implements Serializable {

	private int groupId;// 群id

	private String groupName;// 群名称

	private String token;// 环信群id

	private int userCount;// 人数

	/**
	 * Kept separately from userCount, and nothing here keeps the two in step; a caller that needs
	 * the member list must split this string on commas.
	 */
	private String userids;// 成员id, 逗号分隔

	public int getGroupId() {
		return groupId;
	}

	public void setGroupId(int groupId) {
		this.groupId = groupId;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public int getUserCount() {
		return userCount;
	}

	public void setUserCount(int userCount) {
		this.userCount = userCount;
	}

	public String getUserids() {
		return userids;
	}

	public void setUserids(String userids) {
		this.userids = userids;
	}
}
