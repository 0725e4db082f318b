/*
 * Wraps the CustomMyDialog hint dialog for confirming logout.
 */
package com.telmevia.music.ui;

import android.content.Context;

import com.telmevia.music.utils.Utils;
import com.zenriro.custom.ui.library.view.CustomCallBcak;
import com.zenriro.custom.ui.library.view.CustomMyDialog;

import java.util.Map;

/**
 * 退出登录确认框（CustomMyDialog 的提示框）。确定时回调 map 的 "click" 为 "tuichu"，取消只关闭对话框
 */
public class TuiChuDialog {

	/**
	 * 弹出退出登录对话框
	 * 
	 * @param context
	 *            上下文（Activity）
	 * @param message
	 *            提示文字，为空时显示默认文字
	 */
	public static void hintDialog(Context context, String message, final CustomCallBcak callBcak) {
		// isNull also treats a blank message such as "  " as empty, so blank text gets the default
		// wording.
		CustomMyDialog.hintDialog(context, Utils.isNull(message) ? "确定要退出登录吗？" : message, new CustomCallBcak() {

			@Override
			public void customCallBack() {
			}

			@Override
			public void customCallBack(Map<String, Object> map) {
				// The "click" key is added before forwarding, so the caller can tell this
				// confirmation apart from other dialog results that use the same callback type.
				map.put("click", "tuichu");
				// callBcak must not be null, or confirming throws here.
				callBcak.customCallBack(map);
			}
		});
	}
}
