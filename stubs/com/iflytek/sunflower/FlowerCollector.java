// Stands in for iFlytek's FlowerCollector analytics: sessions are recorded nowhere.
package com.iflytek.sunflower;

import android.content.Context;

/**
 * Both calls do nothing here, unlike iFlytek's collector, which records app sessions.
 */
public class FlowerCollector {

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
