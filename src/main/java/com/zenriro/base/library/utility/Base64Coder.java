/*
 * Encodes with Android's Base64 DEFAULT flags, so the output is padded and line-wrapped.
 */
package com.zenriro.base.library.utility;

import android.util.Base64;

/**
 * Base64编码
 */
public class Base64Coder {

	/**
	 * 编码为Base64, 每76个字符换行
	 */
	public static String encodeLines(byte[] in) {
		return Base64.encodeToString(in, Base64.DEFAULT);
	}
}
