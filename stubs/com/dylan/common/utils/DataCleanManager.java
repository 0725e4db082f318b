// Stand-in for the dylan library's DataCleanManager (not served by any registry): empties the app's cache folders and the folders it is given.
package com.dylan.common.utils;

import java.io.File;

import android.content.Context;

public class DataCleanManager {

	/** 清空应用的内部、外部缓存文件夹和给出的文件夹里的内容，不动数据库、设置等应用数据 */
	public static void cleanApplicationData(Context context, String... filePaths) {
		deleteContents(context.getCacheDir());
		deleteContents(context.getExternalCacheDir());
		for (String path : filePaths) {
			deleteContents(new File(path));
		}
	}

	private static void deleteContents(File dir) {
		File[] files = dir == null ? null : dir.listFiles();
		if (files == null) {
			return;
		}
		for (File file : files) {
			deleteContents(file);
			file.delete();
		}
	}
}
