// Stand-in for the dylan library's DataCleanManager (not served by any registry): empties the cache folders it is given.
package com.dylan.common.utils;

import java.io.File;

import android.content.Context;

public class DataCleanManager {

	/** 只清空给出的文件夹里的内容，不动数据库、设置等应用数据 */
	public static void cleanApplicationData(Context context, String... filePaths) {
		for (String path : filePaths) {
			deleteContents(new File(path));
		}
	}

	private static void deleteContents(File dir) {
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		for (File file : files) {
			deleteContents(file);
			file.delete();
		}
	}
}
