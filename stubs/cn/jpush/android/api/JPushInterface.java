// Stands in for JPush's JPushInterface: accepts the setup calls; no push arrives.
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {

	public static void setDebugMode(boolean debug) {
	}

	/**
	 * Does nothing here, so no push service starts; JPush's init registers the device for pushes.
	 */
	public static void init(Context context) {
	}

	public static void setPushNotificationBuilder(Integer builderId, CustomPushNotificationBuilder builder) {
	}
}
