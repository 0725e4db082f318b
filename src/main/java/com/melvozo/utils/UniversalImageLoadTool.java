package com.melvozo.utils;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Universal-Image-Loader 工具
 */
public class UniversalImageLoadTool {

	/** ImageLoader 是否已经初始化 **/
	public static boolean checkImageLoader() {
		return ImageLoader.getInstance().isInited();
	}
}
