/*
 * Turns each argument into its String.valueOf form, keeping order and length; a null becomes
 * "null".
 */
package com.zenriro.base.library.http;

/**
 * 请求参数的基础工具
 */
public class BaseSendRequest {

	/**
	 * 把参数逐个转成字符串数组
	 */
	public static String[] toStringsArray(Object... values) {
		String[] strings = new String[values.length];
		for (int i = 0; i < values.length; i++) {
			strings[i] = String.valueOf(values[i]);
		}
		return strings;
	}
}
