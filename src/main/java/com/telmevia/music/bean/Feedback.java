/*
 * Carries one feedback entry: its text and the time it was added.
 */
package com.telmevia.music.bean;

import java.io.Serializable;

/*****
 * 意见反馈
 *
 */
public class Feedback implements Serializable {

	private String feedbackContent;// 反馈内容

	/**
	 * Kept as text exactly as received; nothing here parses it as a date.
	 */
	private String addTime;// 反馈时间

	public String getFeedbackContent() {
		return feedbackContent;
	}

	public void setFeedbackContent(String feedbackContent) {
		this.feedbackContent = feedbackContent;
	}

	public String getAddTime() {
		return addTime;
	}

	public void setAddTime(String addTime) {
		this.addTime = addTime;
	}
}
