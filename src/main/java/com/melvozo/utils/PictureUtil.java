package com.melvozo.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * 图片压缩
 */
public class PictureUtil {

	/**
	 * 按采样率读取图片文件，长边不超过 800、短边不超过 480 左右，避免大图占满内存
	 */
	public static Bitmap compressImageFromFile(String srcPath) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(srcPath, options);
		int longSide = Math.max(options.outWidth, options.outHeight);
		int shortSide = Math.min(options.outWidth, options.outHeight);
		int inSampleSize = 1;
		while (longSide / (inSampleSize * 2) >= 800 || shortSide / (inSampleSize * 2) >= 480) {
			inSampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = inSampleSize;
		return BitmapFactory.decodeFile(srcPath, options);
	}
}
