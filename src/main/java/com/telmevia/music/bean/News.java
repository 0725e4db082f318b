/*
 * Represents either an encyclopedia article or a baby-circle post, with its author, pictures,
 * comments and the users who collected it. The same type serves both uses, so fields such as
 * newsName or newsHtml may be empty for one of them.
 */
package com.telmevia.music.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/*****
 * 百科文章与宝宝圈动态
 *
 */
public class News implements Serializable {

	private int newsid;// id

	private String newsName;// 标题

	private String newsContent;// 内容

	/**
	 * HTML form of the content; Utils.getImageVideoMap can pull img and video addresses out of
	 * text like this.
	 */
	private String newsHtml;// html内容

	private String time;// 发布时间

	/**
	 * The posting user's full record, not just an id.
	 */
	private UserTable userTable;// 发布用户

	private List<Picture> pictures = new ArrayList<Picture>();// 图片

	private List<Comment> comments = new ArrayList<Comment>();// 评论

	/**
	 * Holds NewsCache entries; their state code tells collect and like records apart.
	 */
	private List<NewsCache> collets = new ArrayList<NewsCache>();// 收藏的用户

	public int getNewsid() {
		return newsid;
	}

	public void setNewsid(int newsid) {
		this.newsid = newsid;
	}

	public String getNewsName() {
		return newsName;
	}

	public void setNewsName(String newsName) {
		this.newsName = newsName;
	}

	public String getNewsContent() {
		return newsContent;
	}

	public void setNewsContent(String newsContent) {
		this.newsContent = newsContent;
	}

	public String getNewsHtml() {
		return newsHtml;
	}

	public void setNewsHtml(String newsHtml) {
		this.newsHtml = newsHtml;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public UserTable getUserTable() {
		return userTable;
	}

	public void setUserTable(UserTable userTable) {
		this.userTable = userTable;
	}

	public List<Picture> getPictures() {
		return pictures;
	}

	public void setPictures(List<Picture> pictures) {
		this.pictures = pictures;
	}

	public List<Comment> getComments() {
		return comments;
	}

	public void setComments(List<Comment> comments) {
		this.comments = comments;
	}

	public List<NewsCache> getCollets() {
		return collets;
	}

	public void setCollets(List<NewsCache> collets) {
		this.collets = collets;
	}
}
