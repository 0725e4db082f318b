// Stand-in for the dylan library's MediaScanner (not served by any registry): asks the system media scanner to index a new file, then crops it.
package com.dylan.common.media.scanner;

import java.io.File;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;

public class MediaScanner {

	private final Context context;
	private final int requestCode;

	/** requestCode: 裁剪结果(extra "data" 为裁好的 Bitmap)回到传入 Activity 的 onActivityResult 时的请求码 */
	public MediaScanner(Context context, int requestCode) {
		this.context = context;
		this.requestCode = requestCode;
	}

	/** 扫描文件后打开系统裁剪，裁成正方形的小图 */
	public void start(File file) {
		MediaScannerConnection.scanFile(context.getApplicationContext(), new String[] { file.getAbsolutePath() }, null, null);
		Intent crop = new Intent("com.android.camera.action.CROP").setDataAndType(Uri.fromFile(file), "image/*");
		crop.putExtra("crop", "true").putExtra("aspectX", 1).putExtra("aspectY", 1).putExtra("outputX", 200).putExtra("outputY", 200)
				.putExtra("return-data", true);
		((Activity) context).startActivityForResult(crop, requestCode);
	}
}
