/*
 * Plain serializable bean for one comment. It holds the comment's id, text, rating, state and
 * timestamp, and it links to the News and UserTable objects it belongs to by reference; the
 * getters and setters store and return each field as given.
 */
package com.telmevia.music.bean;

import java.io.Serializable;

/*****
 * 评论表
 * 
 *
 */
public class Comment implements Serializable {

	private Integer commentId; // 评论id
	private News news; // 所属杂志
	private UserTable userTable; // 所属用户

	/**
	 * Held as plain text, unlike the UserTable reference above, so it carries no link to a user
	 * object.
	 */
	private String replyUser;//回复的用户

	private String commentContent; // 杂志回复内容

	private String commentRating; // 评论等级

	private Integer state; // 评论状态

	/**
	 * Expected to match another Comment's commentId; as a boxed Integer it is null until set.
	 */
	private Integer replyId; // 父评论id

	/**
	 * Kept as a String, so any ordering or date arithmetic needs parsing by the caller.
	 */
	private String addTime;// 评论时间
	
	public String getReplyUser() {
		return replyUser;
	}

	public void setReplyUser(String replyUser) {
		this.replyUser = replyUser;
	}

	public Integer getCommentId() {
		return commentId;
	}

	public void setCommentId(Integer commentId) {
		this.commentId = commentId;
	}

	public News getNews() {
		return news;
	}

	public void setNews(News news) {
		this.news = news;
	}

	public UserTable getUserTable() {
		return userTable;
	}

	public void setUserTable(UserTable userTable) {
		this.userTable = userTable;
	}

	public String getCommentContent() {
		return commentContent;
	}

	public void setCommentContent(String commentContent) {
		this.commentContent = commentContent;
	}

	public String getCommentRating() {
		return commentRating;
	}

	public void setCommentRating(String commentRating) {
		this.commentRating = commentRating;
	}

	public Integer getState() {
		return state;
	}

	public void setState(Integer state) {
		this.state = state;
	}

	public Integer getReplyId() {
		return replyId;
	}

	public void setReplyId(Integer replyId) {
		this.replyId = replyId;
	}

	public String getAddTime() {
		return addTime;
	}

	public void setAddTime(String addTime) {
		this.addTime = addTime;
	}

}
