/*
 * Serializable bean for one category entry: an id, a name, a state code and fatherId, with plain
 * getters and setters.
 */
package com.telmevia.music.bean;

import java.io.Serializable;

/*******
 * 杂志主表
 *
 *
 */
public class Newsclassification implements Serializable {
	private Integer ncid;// 五线谱表id

	private String ncName;// 五线谱名称
	private Integer ncState;// 1是推荐杂志2为其他杂志
	/**
	 * Expected to hold another entry's ncid; like every boxed field here it is null until set.
	 */
	private Integer fatherId;//推荐的父id

	public Integer getNcid() {
		return ncid;
	}

	public void setNcid(Integer ncid) {
		this.ncid = ncid;
	}

	public String getNcName() {
		return ncName;
	}

	public void setNcName(String ncName) {
		this.ncName = ncName;
	}

	public Integer getNcState() {
		return ncState;
	}

	public void setNcState(Integer ncState) {
		this.ncState = ncState;
	}

	public Integer getFatherId() {
		return fatherId;
	}

	public void setFatherId(Integer fatherId) {
		this.fatherId = fatherId;
	}
}
