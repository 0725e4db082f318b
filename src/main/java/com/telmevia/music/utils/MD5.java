/*
 * Computes an MD5 digest of text as a hex string.
 */
package com.telmevia.music.utils;

import java.security.MessageDigest;

/**
 * MD5加密
 */
public class MD5 {

	/**
	 * 字符串(UTF-8)的MD5, 32位小写十六进制
	 */
	public static String Md5(String string) {
		try {
			byte[] bytes = MessageDigest.getInstance("MD5").digest(string.getBytes("UTF-8"));
			StringBuilder hex = new StringBuilder();
			for (byte b : bytes) {
				// The 0xff mask keeps each byte positive, and %02x pads it: byte -1 gives "ff",
				// byte 10 gives "0a", so the result is always 32 characters.
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (Exception e) {
			// Any failure, including a null argument, surfaces as an unchecked RuntimeException.
			throw new RuntimeException(e);
		}
	}
}
