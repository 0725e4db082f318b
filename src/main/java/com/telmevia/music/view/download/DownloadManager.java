/*
 * Keeps the app's download tasks in a list mirrored in a DbUtils table, and runs each task with
 * HttpUtils. Every download it starts gets a ManagerCallBack. That callback writes the handler's
 * state and byte counts into the task, saves the task, and forwards the event to the caller's
 * callback, which can be swapped while the download runs. Every method works on the list read in
 * the constructor. Removing a task from that list also stops the callback from saving it again.
 */
package com.telmevia.music.view.download;

import android.content.Context;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.util.LogUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 下载列表：任务保存在 DbUtils 里，用 HttpUtils 下载，状态和进度由 ManagerCallBack 随时更新
 */
public class DownloadManager {

	/**
	 * Callers that change this list directly bypass the database; only the methods here save or
	 * delete rows.
	 */
	public List<DownloadInfo> downloadInfoList;

	private DbUtils db;

	/** 同步读出保存的下载列表 */
	public DownloadManager(Context appContext) {
		db = DbUtils.create(appContext);
		try {
			// A failed read is only logged, so the manager starts with no restored tasks instead
			// of failing.
			downloadInfoList = db.findAll(DownloadInfo.class);
		} catch (DbException e) {
			LogUtils.e(e.getMessage(), e);
		}
		// Covers both a failed read and a null result from findAll, so the list is never null
		// afterwards.
		if (downloadInfoList == null) {
			downloadInfoList = new ArrayList<DownloadInfo>();
		}
	}

	public int getDownloadInfoListCount() {
		return downloadInfoList.size();
	}

	public DownloadInfo getDownloadInfo(int index) {
		return downloadInfoList.get(index);
	}

	/** 新建任务，保存后开始下载；message 为调用方的 json */
	public void addNewDownload(String url, String fileName, String target, boolean autoResume, boolean autoRename,
			String message, RequestCallBack<File> callback) throws DbException {
		DownloadInfo downloadInfo = new DownloadInfo();
		downloadInfo.setDownloadUrl(url);
		downloadInfo.setFileName(fileName);
		downloadInfo.setFileSavePath(target);
		downloadInfo.setAutoResume(autoResume);
		downloadInfo.setAutoRename(autoRename);
		downloadInfo.setMessage(message);
		// The task is saved before it is added and started, so its row already exists when the
		// first callback calls saveOrUpdate.
		db.save(downloadInfo);
		downloadInfoList.add(downloadInfo);
		resumeDownload(downloadInfo, callback);
	}

	/** 开始或继续下载；正在下载的任务只换成新的回调，不重复下载 */
	public void resumeDownload(DownloadInfo downloadInfo, RequestCallBack<File> callback) throws DbException {
		HttpHandler<File> handler = downloadInfo.getHandler();
		// A handler counts as running while it is waiting, started or loading. A cancelled
		// handler, any other state, or no handler at all (as with a task restored from the
		// database) falls through and starts a fresh download.
		if (handler != null && !handler.isCancelled() && (handler.getState() == HttpHandler.State.WAITING
				|| handler.getState() == HttpHandler.State.STARTED || handler.getState() == HttpHandler.State.LOADING)) {
			((ManagerCallBack) handler.getRequestCallBack()).setBaseCallBack(callback);
			return;
		}
		handler = new HttpUtils().download(downloadInfo.getDownloadUrl(), downloadInfo.getFileSavePath(),
				downloadInfo.isAutoResume(), downloadInfo.isAutoRename(), new ManagerCallBack(downloadInfo, callback));
		downloadInfo.setHandler(handler);
		// Records the state the new handler starts in and saves it at once, so the row shows the
		// restart even before any callback arrives.
		downloadInfo.setState(handler.getState());
		db.saveOrUpdate(downloadInfo);
	}

	/** 停止下载，状态在回调里变为 CANCELLED */
	public void stopDownload(DownloadInfo downloadInfo) throws DbException {
		HttpHandler<File> handler = downloadInfo.getHandler();
		// A live handler is cancelled and reports CANCELLED through onCancelled. With no handler,
		// or one already cancelled, no callback will come, so the state is set here instead.
		if (handler != null && !handler.isCancelled()) {
			handler.cancel();
		} else {
			downloadInfo.setState(HttpHandler.State.CANCELLED);
		}
		db.saveOrUpdate(downloadInfo);
	}

	/** 停止下载并从列表和数据库中删除（文件由调用方删除） */
	public void removeDownload(DownloadInfo downloadInfo) throws DbException {
		HttpHandler<File> handler = downloadInfo.getHandler();
		if (handler != null && !handler.isCancelled()) {
			handler.cancel();
		}
		// Once the task is out of the list, save in ManagerCallBack skips it, so a later callback
		// from the cancel above does not write the deleted row back.
		downloadInfoList.remove(downloadInfo);
		db.delete(downloadInfo);
	}

	/** 保存全部任务的当前状态 */
	public void backupDownloadInfoList() throws DbException {
		// Takes each live handler's current state before saving, so a task caught mid-transfer
		// keeps the state it had at that moment.
		for (DownloadInfo downloadInfo : downloadInfoList) {
			HttpHandler<File> handler = downloadInfo.getHandler();
			if (handler != null) {
				downloadInfo.setState(handler.getState());
			}
			db.saveOrUpdate(downloadInfo);
		}
	}

	/**
	 * 交给 HttpUtils 的回调：更新并保存任务，再转给调用方的回调 baseCallBack。
	 * userTag 也存在 baseCallBack 上，调用方的回调靠它找到要刷新的行
	 */
	public class ManagerCallBack extends RequestCallBack<File> {

		private DownloadInfo downloadInfo;
		/**
		 * May be null; each event is then still saved, just not forwarded.
		 */
		private RequestCallBack<File> baseCallBack;

		private ManagerCallBack(DownloadInfo downloadInfo, RequestCallBack<File> baseCallBack) {
			this.downloadInfo = downloadInfo;
			this.baseCallBack = baseCallBack;
		}

		public RequestCallBack<File> getBaseCallBack() {
			return baseCallBack;
		}

		public void setBaseCallBack(RequestCallBack<File> baseCallBack) {
			this.baseCallBack = baseCallBack;
		}

		@Override
		public Object getUserTag() {
			// The tag lives on the caller's callback, so replacing baseCallBack also replaces the
			// tag reported here.
			return baseCallBack == null ? null : baseCallBack.getUserTag();
		}

		@Override
		public void setUserTag(Object userTag) {
			if (baseCallBack != null) {
				baseCallBack.setUserTag(userTag);
			}
		}

		/** 记下 handler 的状态并保存；已删除的任务不再保存 */
		private void save() {
			HttpHandler<File> handler = downloadInfo.getHandler();
			if (handler != null) {
				downloadInfo.setState(handler.getState());
			}
			// DownloadInfo does not override equals, so this is an identity check, and a task
			// removed by removeDownload fails it.
			if (downloadInfoList.contains(downloadInfo)) {
				try {
					db.saveOrUpdate(downloadInfo);
				} catch (DbException e) {
					LogUtils.e(e.getMessage(), e);
				}
			}
		}

		@Override
		public void onStart() {
			save();
			if (baseCallBack != null) {
				baseCallBack.onStart();
			}
		}

		@Override
		public void onLoading(long total, long current, boolean isUploading) {
			// Each progress event updates both counts and writes the row, so the saved progress
			// trails the transfer by at most one event.
			downloadInfo.setFileLength(total);
			downloadInfo.setProgress(current);
			save();
			if (baseCallBack != null) {
				baseCallBack.onLoading(total, current, isUploading);
			}
		}

		@Override
		public void onSuccess(ResponseInfo<File> responseInfo) {
			save();
			if (baseCallBack != null) {
				baseCallBack.onSuccess(responseInfo);
			}
		}

		@Override
		public void onFailure(HttpException error, String msg) {
			save();
			if (baseCallBack != null) {
				baseCallBack.onFailure(error, msg);
			}
		}

		@Override
		public void onCancelled() {
			save();
			if (baseCallBack != null) {
				baseCallBack.onCancelled();
			}
		}
	}
}
