/*
 * Static pass-throughs: each method hands its arguments unchanged to the Utils method of the same
 * name and returns its result, so every behaviour, including null handling, is that of Utils.
 */
package com.zenriro.base.library.utility;

import android.content.Context;
import android.view.View;

import com.telmevia.music.utils.Utils;
import com.zenriro.base.library.inter.BaseVerifyCallBack;

import java.util.Map;

/**
 * 基础工具, 与 Utils 中同名方法相同
 */
public class BaseUtility {

	public static <V extends View> V bingView(View view, int id) {
		return Utils.bingView(view, id);
	}

	public static void verify(Context context, Map<String, String> map, BaseVerifyCallBack callBack) {
		Utils.verify(context, map, callBack);
	}
}
