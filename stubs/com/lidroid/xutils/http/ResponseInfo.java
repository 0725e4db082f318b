// Stand-in for xUtils 2's ResponseInfo (not served by any registry): the result handed to RequestCallBack.onSuccess.
package com.lidroid.xutils.http;

/**
 * Carries only the result here, while xUtils' ResponseInfo also gives the status code, reason
 * phrase and headers of the response.
 */
public final class ResponseInfo<T> {

	/** 下载得到的文件 */
	public final T result;

	public ResponseInfo(T result) {
		this.result = result;
	}
}
