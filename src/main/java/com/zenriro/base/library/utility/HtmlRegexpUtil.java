/*
 * Removes every run from "<" to the next ">"; entities stay undecoded, and null gives "".
 */
package com.zenriro.base.library.utility;

/**
 * html处理
 */
public class HtmlRegexpUtil {

	/**
	 * 去掉html标签, 只留文字
	 */
	public static String filterHtml(String html) {
		return html == null ? "" : html.replaceAll("<[^>]*>", "");
	}
}
