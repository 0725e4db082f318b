/*
 * Holds one static DownloadManager for the whole process and starts this service the first time
 * the manager is created. When the service is destroyed, it writes every task's current state back
 * to the database.
 */
package com.telmevia.music.view.download;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.util.LogUtils;

/**
 * 下载服务：全应用共用一个 DownloadManager，服务结束时保存下载列表
 */
public class DownloadService extends Service {

	private static DownloadManager downloadManager;

	/** 第一次取时读出下载列表并启动本服务 */
	public static DownloadManager getDownloadManager(Context appContext) {
		// Only the first call builds the manager and starts the service; later calls return the
		// same manager whatever context they pass.
		if (downloadManager == null) {
			downloadManager = new DownloadManager(appContext);
			appContext.startService(new Intent(appContext, DownloadService.class));
		}
		return downloadManager;
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Binding is not offered; callers reach the manager through the static getter.
		return null;
	}

	@Override
	public void onDestroy() {
		if (downloadManager != null) {
			try {
				downloadManager.backupDownloadInfoList();
			} catch (DbException e) {
				LogUtils.e(e.getMessage(), e);
			}
		}
		super.onDestroy();
	}
}
