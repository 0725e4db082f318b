/*
 * Asks the server for its version list, finds the entry with the highest versionCode, and shows an
 * update dialog if that is newer than the installed package. A failed request, a non-success reply
 * or an empty list shows nothing, and the dialog's confirm action opens the download address in a
 * browser.
 */
package com.telmevia.music.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.telmevia.music.utils.MyIAsynTask;
import com.telmevia.music.utils.Utils;
import com.telmevia.music.web.SendRequest;
import com.zenriro.base.library.inter.BaseVerifyCallBack;
import com.zenriro.custom.ui.library.view.CustomCallBcak;
import com.zenriro.custom.ui.library.view.CustomMyDialog;

import java.util.Map;

/**
 * 检查新版本：服务器 list 里 versionCode 最大的版本比本机新时，弹框提示更新
 */
public class VersionCheck2 {

	public static void check(final Activity activity) {
		SendRequest.getNewVersions(activity, new MyIAsynTask() {

			@Override
			public void updateUI(Map<String, String> map) {
				// verify is called without a Context, so a failed or error reply shows no toast.
				Utils.verify(map, new BaseVerifyCallBack() {

					@Override
					public void callBack(String string) {
						JSONObject newest = null;
						JSONArray versions = JSONArray.parseArray(string);
						for (int i = 0; i < versions.size(); i++) {
							JSONObject version = versions.getJSONObject(i);
							// Strict comparison keeps the first of equal codes; with codes 3, 7, 5
							// the loop ends on the 7 entry. fastjson's getIntValue gives 0 for a
							// missing key, so such an entry is never newer.
							if (newest == null || version.getIntValue("versionCode") > newest.getIntValue("versionCode")) {
								newest = version;
							}
						}
						try {
							// The installed versionCode of this package is the baseline for
							// comparing.
							int versionCode = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
							// The isFinishing check avoids showing a dialog on an activity that is
							// closing by the time the reply arrives.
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

	/** 更新提示框：确定时用浏览器打开新版本的下载地址 **/
	private static void showDialog(final Activity activity, final JSONObject version) {
		// The extra message line is added only when the entry's message is not blank.
		CustomMyDialog.hintDialog(activity, "发现新版本 " + version.getString("versionName") + "\n"
				+ (Utils.isNull(version.getString("message")) ? "" : version.getString("message")), new CustomCallBcak() {

			@Override
			public void customCallBack() {
			}

			@Override
			public void customCallBack(Map<String, Object> map) {
				// Nothing opens when the url is blank; the dialog just closes.
				if (!Utils.isNull(version.getString("url"))) {
					activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(version.getString("url"))));
				}
			}
		});
	}
}
