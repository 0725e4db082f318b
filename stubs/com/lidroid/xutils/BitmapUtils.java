// Stand-in for xUtils 2's BitmapUtils (not served by any registry): loads an http or file image in the background into a view.
package com.lidroid.xutils;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;

import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;

public class BitmapUtils {

	private static final Executor POOL = Executors.newFixedThreadPool(3);

	private final Context context;
	private final Handler main = new Handler(Looper.getMainLooper());
	private final BitmapDisplayConfig config = new BitmapDisplayConfig();
	private int loadFailedImage;

	public BitmapUtils(Context context) {
		this.context = context.getApplicationContext();
	}

	public BitmapUtils configDefaultLoadFailedImage(int resId) {
		loadFailedImage = resId;
		return this;
	}

	/** 后台读取并解码 uri（http(s) 地址、file:// 或文件路径），在主线程回调 */
	public <T extends View> void display(T container, String uri, BitmapLoadCallBack<T> callBack) {
		// Every call reads and decodes afresh and always reports BitmapLoadFrom.URI, while xUtils
		// keeps memory and disk caches and reports hits from them.
		POOL.execute(() -> {
			Bitmap bitmap = load(uri);
			main.post(() -> {
				if (bitmap != null) {
					callBack.onLoadCompleted(container, uri, bitmap, config, BitmapLoadFrom.URI);
				} else {
					callBack.onLoadFailed(container, uri, loadFailedImage == 0 ? null : context.getResources().getDrawable(loadFailedImage));
				}
			});
		});
	}

	/** 按屏幕大小缩小采样，避免大照片占满内存 */
	private Bitmap load(String uri) {
		boolean http = uri.startsWith("http://") || uri.startsWith("https://");
		try (InputStream in = http ? new URL(uri).openStream() : new FileInputStream(uri.startsWith("file://") ? uri.substring(7) : uri)) {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) != -1;) {
				bytes.write(buffer, 0, n);
			}
			byte[] data = bytes.toByteArray();
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeByteArray(data, 0, data.length, options);
			DisplayMetrics dm = context.getResources().getDisplayMetrics();
			int max = Math.max(dm.widthPixels, dm.heightPixels);
			options.inSampleSize = 1;
			while (options.outWidth / options.inSampleSize > max || options.outHeight / options.inSampleSize > max) {
				options.inSampleSize *= 2;
			}
			options.inJustDecodeBounds = false;
			return BitmapFactory.decodeByteArray(data, 0, data.length, options);
		} catch (IOException e) {
			return null;
		}
	}
}
