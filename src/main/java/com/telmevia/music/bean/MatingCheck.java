/*
 * Serializable bean that holds only an id and the UserTable it belongs to, with plain getters and
 * setters.
 */
package com.telmevia.music.bean;

import java.io.Serializable;

/*****
 * 产检表
 *
 *
 */
public class MatingCheck implements Serializable {

	private Integer matingCheckId; // 产检表id

	/**
	 * Stored by reference; the setter keeps the object passed in.
	 */
	private UserTable userTable; // 所属用户表

	public Integer getMatingCheckId() {
		return matingCheckId;
	}

	public void setMatingCheckId(Integer matingCheckId) {
		this.matingCheckId = matingCheckId;
	}

	public UserTable getUserTable() {
		return userTable;
	}

	public void setUserTable(UserTable userTable) {
		this.userTable = userTable;
	}

}
