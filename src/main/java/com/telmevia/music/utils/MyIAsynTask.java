/*
 * Callbacks for an async request: success map, error, and completion.
 */
package com.telmevia.music.utils;

import java.util.Map;

public interface MyIAsynTask extends com.zenriro.base.library.http.MyIAsynTask {
	void updateUI(Map<String, String> maps);

	void error(Throwable th);

	void onFinish();
}
