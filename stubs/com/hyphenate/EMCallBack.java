// Stands in for Hyphenate's EMCallBack: how the chat client answers a request.
package com.hyphenate;

public interface EMCallBack {

	void onSuccess();

	void onError(int code, String error);

	void onProgress(int progress, String status);
}
