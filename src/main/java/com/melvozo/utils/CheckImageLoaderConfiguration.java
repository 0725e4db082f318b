/*
 * Sets up the shared Universal Image Loader singleton on demand: when
 * UniversalImageLoadTool.checkImageLoader() returns false, it builds a configuration and passes it
 * to ImageLoader init; otherwise nothing changes.
 */
package com.melvozo.utils;

import android.content.Context;

import com.nostra13.universalimageloader.cache.disc.impl.LimitedAgeDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.utils.StorageUtils;

public class CheckImageLoaderConfiguration {
	/*
	 * 检查图片加载
	 */
	public static void checkImageLoaderConfiguration(Context context) {
		if (!UniversalImageLoadTool.checkImageLoader()) {
			// Uses normal thread priority, one cached size per image in memory, MD5-named disc
			// files and newest-first task order; discCacheLimitTime is 60*60*24*15 = 1,296,000
			// seconds, so cached files expire after 15 days.
			ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
					context)
					.threadPriority(Thread.NORM_PRIORITY)
					.denyCacheImageMultipleSizesInMemory()
					.discCacheFileNameGenerator(new Md5FileNameGenerator())
					.discCache(
							new LimitedAgeDiscCache(StorageUtils
									.getCacheDirectory(context),
									discCacheLimitTime))
					.tasksProcessingOrder(QueueProcessingType.LIFO).build();
			ImageLoader.getInstance().init(config);
		}
	}

	// 设置缓存15天时间
	private static final long discCacheLimitTime = 60 * 60 * 24 * 15;
}
