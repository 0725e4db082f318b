/*
 * Pairs a ChatGroup with the full UserTable records of its members, so one item carries both the
 * group data and who is in it.
 */
package com.telmevia.music.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/*****
 * 聊天群及其成员
 *
 */
public class ChatGroupBean implements Serializable {

	private ChatGroup chatGroup;// 聊天群

	/**
	 * Starts as an empty list, so getUsers returns null only after setUsers(null).
	 */
	private List<UserTable> users = new ArrayList<UserTable>();// 成员

	public ChatGroup getChatGroup() {
		return chatGroup;
	}

	public void setChatGroup(ChatGroup chatGroup) {
		this.chatGroup = chatGroup;
	}

	public List<UserTable> getUsers() {
		return users;
	}

	public void setUsers(List<UserTable> users) {
		this.users = users;
	}
}
