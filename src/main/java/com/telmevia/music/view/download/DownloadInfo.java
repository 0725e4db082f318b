/*
 * Holds one download task: its URL, target path, resume and rename flags, last known state, byte
 * counts and a json string from the caller. DownloadManager stores it with DbUtils. While a
 * transfer runs, its ManagerCallBack keeps state, progress and length current. The handler is the
 * live transfer and is set only while one exists.
 */
package com.telmevia.music.view.download;

import com.lidroid.xutils.http.HttpHandler;

import java.io.File;

/**
 * 一个下载任务，保存在 DbUtils 里（handler 不保存）
 */
public class DownloadInfo {

	private int id;
	/**
	 * Marked transient so it is not stored with the task. Tasks read back after a restart have it
	 * null, and resumeDownload then creates a new handler for them.
	 */
	private transient HttpHandler<File> handler;// 正在运行的下载，没有运行时为 null
	/**
	 * Copied from the handler at each save, so after a restart it shows the last state seen before
	 * the app stopped.
	 */
	private HttpHandler.State state;
	private String downloadUrl;
	private String fileName;
	private String fileSavePath;
	/**
	 * Bytes received so far, as reported by onLoading; with fileLength 4,000,000 and progress
	 * 1,000,000 the task is a quarter done.
	 */
	private long progress;
	private long fileLength;
	/**
	 * Passed to HttpUtils.download together with autoRename each time the task is started or
	 * restarted.
	 */
	private boolean autoResume;
	private boolean autoRename;
	private String message;// 调用方的 json，如下载的音乐
	private int selectState;// 删除时 1 未选 2 已选

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public HttpHandler<File> getHandler() {
		return handler;
	}

	public void setHandler(HttpHandler<File> handler) {
		this.handler = handler;
	}

	public HttpHandler.State getState() {
		return state;
	}

	public void setState(HttpHandler.State state) {
		this.state = state;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getFileSavePath() {
		return fileSavePath;
	}

	public void setFileSavePath(String fileSavePath) {
		this.fileSavePath = fileSavePath;
	}

	public long getProgress() {
		return progress;
	}

	public void setProgress(long progress) {
		this.progress = progress;
	}

	public long getFileLength() {
		return fileLength;
	}

	public void setFileLength(long fileLength) {
		this.fileLength = fileLength;
	}

	public boolean isAutoResume() {
		return autoResume;
	}

	public void setAutoResume(boolean autoResume) {
		this.autoResume = autoResume;
	}

	public boolean isAutoRename() {
		return autoRename;
	}

	public void setAutoRename(boolean autoRename) {
		this.autoRename = autoRename;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public int getSelectState() {
		return selectState;
	}

	public void setSelectState(int selectState) {
		this.selectState = selectState;
	}
}
