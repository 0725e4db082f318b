// Stand-in for xUtils 2's BitmapLoadFrom (not served by any registry): where a bitmap came from; this stand-in keeps no cache.
package com.lidroid.xutils.bitmap.callback;

public enum BitmapLoadFrom {
	/**
	 * xUtils also has MEMORY_CACHE and DISK_CACHE.
	 */
	URI
}
