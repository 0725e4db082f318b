package com.melvozo.utils;

import android.graphics.Bitmap;

/**
 * 一张选中的图片：拍照得到的带 bitmap，相册选的带文件路径
 */
public class PhotoInfo {

	private Bitmap bitmap;
	private int state;// 1 选中，2 已删除
	private String path_absolute;// 文件路径
	private String path_file;// file:// 地址

	public Bitmap getBitmap() {
		return bitmap;
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public String getPath_absolute() {
		return path_absolute;
	}

	public void setPath_absolute(String path_absolute) {
		this.path_absolute = path_absolute;
	}

	public String getPath_file() {
		return path_file;
	}

	public void setPath_file(String path_file) {
		this.path_file = path_file;
	}
}
