// Stand-in for xUtils 2's BitmapLoadCallBack (not served by any registry): the result of BitmapUtils.display, on the main thread.
package com.lidroid.xutils.bitmap.callback;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.lidroid.xutils.bitmap.BitmapDisplayConfig;

/**
 * xUtils's class also has onPreLoad, onLoadStarted and onLoading hooks.
 */
public abstract class BitmapLoadCallBack<T extends View> {

	public abstract void onLoadCompleted(T container, String uri, Bitmap bitmap, BitmapDisplayConfig config, BitmapLoadFrom from);

	/** drawable 为配置的加载失败图片，未配置时为 null */
	public abstract void onLoadFailed(T container, String uri, Drawable drawable);
}
