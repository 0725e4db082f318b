/*
 * Callback for when the system reports low memory.
 */
package com.telmevia.music.utils;

/**
 * 描述：内存不足回调接口
 */
public interface OnLowMemoryListener {

	void onLowMemoryReceived();

}
