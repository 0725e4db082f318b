// Stand-in for xUtils 2's LogUtils (not served by any registry): error logging to android.util.Log.
package com.lidroid.xutils.util;

import android.util.Log;

public class LogUtils {

	private static final String TAG = "xUtils";

	public static void e(String msg) {
		// The tag is fixed here, while xUtils' LogUtils builds it from the calling class and
		// method.
		Log.e(TAG, String.valueOf(msg));
	}

	public static void e(String msg, Throwable tr) {
		Log.e(TAG, String.valueOf(msg), tr);
	}
}
