package com.telmevia.music.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telmevia.music.utils.Utils;
import com.telmevia.music.view.view.R;
import com.zenriro.custom.ui.library.view.CustomCallBcak;

import java.util.HashMap;
import java.util.Map;

/**
 * 退出登录确认框。确定时回调 map 的 "click" 为 "tuichu"，取消只关闭对话框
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
		LinearLayout layout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.tuichu_login, null);
		final Dialog dialog = new Dialog(context, R.style.me_dialog);
		DisplayMetrics dm = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
		dialog.show();
		WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
		params.width = dm.widthPixels * 4 / 5;
		dialog.getWindow().setAttributes(params);
		dialog.getWindow().setContentView(layout);
		TextView tv_title = (TextView) layout.findViewById(R.id.update_number);
		tv_title.setText(Utils.isNull(message) ? "确定要退出登录吗？" : message);
		layout.findViewById(R.id.no_tuichu).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		layout.findViewById(R.id.queding_tuichu).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("click", "tuichu");
				callBcak.customCallBack(map);
			}
		});
		dialog.setCanceledOnTouchOutside(false);
	}
}
