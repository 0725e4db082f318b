// Stand-in for the dylan library's MediaScanner (not served by any registry): asks the system media scanner to index a new file.
package com.dylan.common.media.scanner;

import java.io.File;

import android.content.Context;
import android.media.MediaScannerConnection;

public class MediaScanner {

	private final Context context;

	/** type 不起作用：系统扫描器按文件名判断类型 */
	public MediaScanner(Context context, int type) {
		this.context = context.getApplicationContext();
	}

	public void start(File file) {
		MediaScannerConnection.scanFile(context, new String[] { file.getAbsolutePath() }, null, null);
	}
}
