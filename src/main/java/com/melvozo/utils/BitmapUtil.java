package com.melvozo.utils;

import java.util.ArrayList;
import java.util.List;

/**
 * 调用方和相册选择页 PictureSelectBaskImage 之间传递图片
 */
public class BitmapUtil {

	/** 相册选择页选中的图片，返回 1001 后由调用方读取 **/
	public static List<PhotoInfo> getPhotoInfos = new ArrayList<PhotoInfo>();

	/** 打开相册前已经选了的图片数，相册最多再选 9 - imageCount 张 **/
	public static int imageCount = 0;
}
