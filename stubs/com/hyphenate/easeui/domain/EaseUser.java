// Stands in for EaseUI's EaseUser: a chat user's name and avatar.
package com.hyphenate.easeui.domain;

public class EaseUser {

	private final String username;
	private String avatar;

	public EaseUser(String username) {
		this.username = username;
	}

	// used by the app's chat screens: the user the profile belongs to
	public String getUsername() {
		return username;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	// used by the app's chat screens: the avatar address to show beside the user's messages
	public String getAvatar() {
		return avatar;
	}
}
