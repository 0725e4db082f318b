package com.melvozo.reduce.enlarge.viewpager;

import android.graphics.Bitmap;

/**
 * ImageViewTouch 当前显示的图片
 */
public class RotateBitmap {

	private Bitmap bitmap;

	public Bitmap getBitmap() {
		return bitmap;
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}
}
