// Stands in for JPush's CustomPushNotificationBuilder: the look of a push notification, which never arrives.
package cn.jpush.android.api;

import android.content.Context;

public class CustomPushNotificationBuilder {

	public int statusBarDrawable;
	public int layoutIconDrawable;

	/**
	 * All arguments are ignored here; JPush's builder lays out its notifications with this layout
	 * and these view ids.
	 */
	public CustomPushNotificationBuilder(Context context, int layoutId, int iconViewId, int titleViewId, int textViewId) {
	}
}
