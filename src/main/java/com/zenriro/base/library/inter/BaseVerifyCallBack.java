/*
 * Callback for a checked reply: one method receives data as a string, the other reports success
 * without data.
 */
package com.zenriro.base.library.inter;

/**
 * 请求结果校验回调: 成功且有数据时 callBack(list), 成功无数据时 callBack()
 */
public interface BaseVerifyCallBack {
	void callBack(String list);

	void callBack();
}
