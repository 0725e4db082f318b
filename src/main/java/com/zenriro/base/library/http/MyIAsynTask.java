/*
 * Callback through which a request hands its reply map back to the caller.
 */
package com.zenriro.base.library.http;

import java.util.Map;

/**
 * 异步请求回调
 */
public interface MyIAsynTask {
	void updateUI(Map<String, String> maps);
}
