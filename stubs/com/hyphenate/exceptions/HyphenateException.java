// Stands in for Hyphenate's HyphenateException: a chat request that failed.
package com.hyphenate.exceptions;

public class HyphenateException extends Exception {

	public HyphenateException(String message) {
		super(message);
	}
}
