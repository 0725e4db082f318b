// Stand-in for xUtils 2's HttpUtils (not served by any registry): starts file downloads.
package com.lidroid.xutils;

import java.io.File;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.callback.RequestCallBack;

public class HttpUtils {

	/** 同时最多下载 3 个，其余为 WAITING */
	private static final Executor POOL = Executors.newFixedThreadPool(3);

	/** 下载 url 到 target；autoResume 时从已有文件末尾续传。autoRename 不改文件名，始终保存为 target */
	public HttpHandler<File> download(String url, String target, boolean autoResume, boolean autoRename, RequestCallBack<File> callBack) {
		HttpHandler<File> handler = new HttpHandler<File>(url, new File(target), autoResume, callBack);
		POOL.execute(handler);
		return handler;
	}
}
