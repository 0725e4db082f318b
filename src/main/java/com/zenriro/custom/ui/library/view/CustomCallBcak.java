/*
 * Callback with two outcomes: one carrying a result map, one without.
 */
package com.zenriro.custom.ui.library.view;

import java.util.Map;

/**
 * 对话框与弹出框的结果回调
 */
public interface CustomCallBcak {
	void customCallBack(Map<String, Object> map);

	void customCallBack();
}
