package com.telmevia.music.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.telmevia.music.utils.MyIAsynTask;
import com.telmevia.music.utils.Utils;
import com.telmevia.music.view.view.R;
import com.telmevia.music.web.SendRequest;
import com.zenriro.base.library.inter.BaseVerifyCallBack;

import java.util.Map;

/**
 * 检查新版本：服务器 list 里 versionCode 最大的版本比本机新时，弹框提示更新
 */
public class VersionCheck2 {

	public static void check(final Activity activity) {
		SendRequest.getNewVersions(activity, new MyIAsynTask() {

			@Override
			public void updateUI(Map<String, String> map) {
				Utils.verify(map, new BaseVerifyCallBack() {

					@Override
					public void callBack(String string) {
						JSONObject newest = null;
						JSONArray versions = JSONArray.parseArray(string);
						for (int i = 0; i < versions.size(); i++) {
							JSONObject version = versions.getJSONObject(i);
							if (newest == null || version.getIntValue("versionCode") > newest.getIntValue("versionCode")) {
								newest = version;
							}
						}
						try {
							int versionCode = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
							if (newest != null && newest.getIntValue("versionCode") > versionCode && !activity.isFinishing()) {
								showDialog(activity, newest);
							}
						} catch (PackageManager.NameNotFoundException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void callBack() {
						// 服务器没有版本记录，不用提示
					}
				});
			}

			@Override
			public void error(Throwable th) {
				// 检查失败时不打扰用户
			}

			@Override
			public void onFinish() {
			}
		});
	}

	/** 更新提示框：立即更新时用浏览器打开新版本的下载地址 **/
	private static void showDialog(final Activity activity, final JSONObject version) {
		LinearLayout layout = (LinearLayout) LayoutInflater.from(activity).inflate(R.layout.tuichu_login, null);
		final Dialog dialog = new Dialog(activity, R.style.me_dialog);
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		dialog.show();
		WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
		params.width = dm.widthPixels * 4 / 5;
		dialog.getWindow().setAttributes(params);
		dialog.getWindow().setContentView(layout);
		TextView update_number = (TextView) layout.findViewById(R.id.update_number);
		update_number.setText("发现新版本 " + version.getString("versionName") + "\n"
				+ (Utils.isNull(version.getString("message")) ? "" : version.getString("message")));
		TextView no_tuichu = (TextView) layout.findViewById(R.id.no_tuichu);
		no_tuichu.setText("以后再说");
		TextView queding_tuichu = (TextView) layout.findViewById(R.id.queding_tuichu);
		queding_tuichu.setText("立即更新");
		no_tuichu.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		queding_tuichu.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				if (!Utils.isNull(version.getString("url"))) {
					activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(version.getString("url"))));
				}
			}
		});
	}
}
