// Stands in for Hyphenate's EMGroupManager: the groups each user has joined, kept on this device.
package com.hyphenate.chat;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONArray;
import com.hyphenate.exceptions.HyphenateException;

public class EMGroupManager {

	/** 群组每次都从本机读取，无需预先加载 */
	public void loadAllGroups() {
	}

	/** 当前用户加入群组；未登录或群号为空时抛出 HyphenateException */
	public void joinGroup(String groupId) throws HyphenateException {
		String user = EMClient.getInstance().getCurrentUser();
		if (user == null || TextUtils.isEmpty(groupId)) {
			throw new HyphenateException("未登录或群号为空");
		}
		// Joining is only recorded on this device, unlike Hyphenate, which asks its server to add
		// the user to the group.
		synchronized (EMClient.class) {
			JSONArray groups = EMClient.read("groups_" + user);
			if (!groups.contains(groupId)) {
				groups.add(groupId);
				EMClient.write("groups_" + user, groups);
			}
		}
	}

	/** 用户已加入的群号 */
	static JSONArray joinedGroups(String user) {
		return EMClient.read("groups_" + user);
	}
}
