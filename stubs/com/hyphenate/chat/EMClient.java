// Stands in for Hyphenate's EMClient: a small chat server kept on this device (SharedPreferences "hyphenate", fastjson).
package com.hyphenate.chat;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.hyphenate.EMCallBack;

public class EMClient {

	private static final EMClient instance = new EMClient();
	private final EMChatManager chatManager = new EMChatManager();
	private final EMGroupManager groupManager = new EMGroupManager();

	public static EMClient getInstance() {
		return instance;
	}

	/** 记下登录的用户，直接回调；用户名或密码为空时回调 onError */
	public void login(String username, String password, EMCallBack callback) {
		// Stores the name without checking the password and calls back at once on the calling
		// thread, unlike Hyphenate, whose login signs in on its server asynchronously.
		if (TextUtils.isEmpty(username) || TextUtils.isEmpty(password)) {
			callback.onError(1, "用户名或密码为空");
			return;
		}
		prefs().edit().putString("user", username).commit();
		callback.onSuccess();
	}

	// used by the app's chat screens: the logged-in user, null when nobody is
	public String getCurrentUser() {
		return prefs().getString("user", null);
	}

	public EMChatManager chatManager() {
		return chatManager;
	}

	public EMGroupManager groupManager() {
		return groupManager;
	}

	/** 应用不调用 init，数据存在当前进程 Application 的 SharedPreferences 里 */
	static SharedPreferences prefs() {
		try {
			Context app = (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
			return app.getSharedPreferences("hyphenate", Context.MODE_PRIVATE);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	/** 读出一个 JSON 数组，没有时为空数组 */
	static JSONArray read(String key) {
		String json = prefs().getString(key, null);
		return json == null ? new JSONArray() : JSON.parseArray(json);
	}

	static void write(String key, JSONArray value) {
		prefs().edit().putString(key, value.toJSONString()).commit();
	}
}
