// Stands in for Umeng social's UMShareAPI: sign-in answers with the profile in the system property "umeng.profile".
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.alibaba.fastjson.JSON;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;

/**
 * 设置 umeng.profile 为资料的 JSON 对象（应用读取 screen_name、city、profile_image_url、openid、province、gender），
 * 授权与取资料都以它回调 onComplete；未设置时回调 onCancel。
 */
public class UMShareAPI {

	private static final int ACTION_AUTHORIZE = 0;
	private static final int ACTION_GET_PROFILE = 2;
	private static final UMShareAPI instance = new UMShareAPI();

	public static UMShareAPI get(Context context) {
		return instance;
	}

	public void doOauthVerify(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
		answer(platform, ACTION_AUTHORIZE, listener);
	}

	public void getPlatformInfo(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
		answer(platform, ACTION_GET_PROFILE, listener);
	}

	/** 没有打开其他应用，无结果可处理 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	/**
	 * The listener is answered synchronously, before doOauthVerify or getPlatformInfo returns,
	 * while Umeng answers after the platform app hands back control. onError is never called here.
	 */
	private void answer(SHARE_MEDIA platform, int action, UMAuthListener listener) {
		String profile = System.getProperty("umeng.profile");
		if (profile == null) {
			listener.onCancel(platform, action);
			return;
		}
		Map<String, String> data = new HashMap<>();
		for (Map.Entry<String, Object> e : JSON.parseObject(profile).entrySet()) {
			data.put(e.getKey(), String.valueOf(e.getValue()));
		}
		listener.onComplete(platform, action, data);
	}
}
