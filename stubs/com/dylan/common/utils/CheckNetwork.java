// Stand-in for the dylan library's CheckNetwork (not served by any registry): the state of the Wi-Fi connection.
package com.dylan.common.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class CheckNetwork {

	private final Context context;

	public CheckNetwork(Context context) {
		this.context = context;
	}

	/** b 不起作用（调用处都传 false） */
	public NetworkInfo.State getWifiState(boolean b) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		return info == null ? NetworkInfo.State.UNKNOWN : info.getState();
	}
}
