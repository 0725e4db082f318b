/*
 * Shows a two-button confirmation dialog, 4/5 of the screen wide, with the given message. Cancel
 * calls customCallBack() and confirm calls customCallBack(map) with "click" set to "success". Both
 * buttons dismiss the dialog before calling back. The window size and content are set only after
 * show(), because AlertDialog installs its own layout when first shown and would replace content
 * set earlier.
 */
package com.zenriro.custom.ui.library.view;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.telmevia.music.view.view.R;

import java.util.HashMap;
import java.util.Map;

/**
 * 提示对话框: 确定时回调 customCallBack(map), map 中 "click" 为 "success"; 取消时回调 customCallBack()
 */
public class CustomMyDialog {

	public static void hintDialog(Context context, String message, final CustomCallBcak callBcak) {
		View layout = LayoutInflater.from(context).inflate(R.layout.tuichu_login, null);
		final AlertDialog dialog = new AlertDialog.Builder(context).create();
		dialog.show();
		WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
		// Width example: on a screen 1080 px wide the dialog is 1080 × 4 / 5 = 864 px. The height
		// is left as the window's default.
		params.width = context.getResources().getDisplayMetrics().widthPixels * 4 / 5;
		dialog.getWindow().setAttributes(params);
		dialog.getWindow().setContentView(layout);
		((TextView) layout.findViewById(R.id.update_number)).setText(message);
		// Cancel: dismiss, then the callback without arguments.
		layout.findViewById(R.id.no_tuichu).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				callBcak.customCallBack();
			}
		});
		// Confirm: a fresh map is built on each click, so a caller may keep or change it.
		layout.findViewById(R.id.queding_tuichu).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("click", "success");
				callBcak.customCallBack(map);
			}
		});
	}
}
