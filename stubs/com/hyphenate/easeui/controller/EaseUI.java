// Stands in for EaseUI's EaseUI controller: holds the provider of user profiles for the chat screens.
package com.hyphenate.easeui.controller;

import com.hyphenate.easeui.domain.EaseUser;

public class EaseUI {

	public interface EaseUserProfileProvider {
		EaseUser getUser(String username);
	}

	private static final EaseUI instance = new EaseUI();
	private EaseUserProfileProvider userProvider;

	public static EaseUI getInstance() {
		return instance;
	}

	public void setUserProfileProvider(EaseUserProfileProvider provider) {
		// The provider is only kept here; EaseUI's own screens ask it for users' avatars.
		userProvider = provider;
	}
}
