// Stands in for EaseUI's EaseUser: a chat user's name and avatar.
package com.hyphenate.easeui.domain;

public class EaseUser {

	private final String username;
	private String avatar;

	public EaseUser(String username) {
		this.username = username;
	}

	public void setAvatar(String avatar) {
		// No getter here, unlike EaseUI's EaseUser.
		this.avatar = avatar;
	}
}
