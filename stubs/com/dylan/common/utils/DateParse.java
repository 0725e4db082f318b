// Stand-in for the dylan library's DateParse (not served by any registry): a time as display text.
package com.dylan.common.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateParse {

	/** type 1：距现在的时间（刚刚、N分钟前、N小时前、N天前，一周以上为日期）；其他：yyyy-MM-dd HH:mm */
	public static String getDateString(long timeMillis, int type) {
		long minutes = (System.currentTimeMillis() - timeMillis) / 60000;
		if (type == 1 && minutes < 7 * 24 * 60) {
			return minutes < 1 ? "刚刚" : minutes < 60 ? minutes + "分钟前" : minutes < 24 * 60 ? minutes / 60 + "小时前" : minutes / (24 * 60) + "天前";
		}
		return new SimpleDateFormat(type == 1 ? "yyyy-MM-dd" : "yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date(timeMillis));
	}
}
