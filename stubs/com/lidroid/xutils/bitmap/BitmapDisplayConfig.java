// Stand-in for xUtils 2's BitmapDisplayConfig (not served by any registry): the display settings handed to load callbacks; this stand-in has none to offer.
package com.lidroid.xutils.bitmap;

/**
 * Empty in this stub; xUtils's config carries settings such as the maximum size and the loading
 * and failure images.
 */
public class BitmapDisplayConfig {
}
