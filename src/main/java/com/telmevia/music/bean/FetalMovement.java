/*
 * Serializable bean that ties one UserTable to a list of FetalRecord entries under a single
 * fetalId.
 */
package com.telmevia.music.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/*****
 * 胎动主表
 *
 *
 */
public class FetalMovement implements Serializable {

	private Integer fetalId; // 胎动主表id

	private UserTable userTable; // 所属用户表

	/**
	 * Starts as an empty list, so getFetalRecords returns non-null unless a setter stored null;
	 * the getter returns this same list, so adding to it changes the bean.
	 */
	private List<FetalRecord> fetalRecords=new ArrayList<FetalRecord>();// 所属胎动记录

	public Integer getFetalId() {
		return fetalId;
	}

	public void setFetalId(Integer fetalId) {
		this.fetalId = fetalId;
	}

	public UserTable getUserTable() {
		return userTable;
	}

	public void setUserTable(UserTable userTable) {
		this.userTable = userTable;
	}

	public List<FetalRecord> getFetalRecords() {
		return fetalRecords;
	}

	public void setFetalRecords(List<FetalRecord> fetalRecords) {
		this.fetalRecords = fetalRecords;
	}

}
