/*
 * Callback with an optional result map or no arguments.
 */
package com.telmevia.music.utils;

import java.util.Map;

public interface SelectCallBcak {
	public void callBack(Map<String, Object> map);

	public void callBack();
}
