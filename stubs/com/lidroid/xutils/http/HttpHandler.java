// Stand-in for xUtils 2's HttpHandler (not served by any registry): one HTTP file download, its state and its cancelling.
package com.lidroid.xutils.http;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.callback.RequestCallBack;

public class HttpHandler<T> implements Runnable {

	public enum State {
		WAITING, STARTED, LOADING, FAILURE, CANCELLED, SUCCESS
	}

	private final Handler main = new Handler(Looper.getMainLooper());

	private final String url;
	private final File file;
	private final boolean autoResume;
	private volatile RequestCallBack<T> callBack;
	private volatile State state = State.WAITING;
	private volatile boolean cancelled;

	public HttpHandler(String url, File file, boolean autoResume, RequestCallBack<T> callBack) {
		this.url = url;
		this.file = file;
		this.autoResume = autoResume;
		this.callBack = callBack;
	}

	public State getState() {
		return state;
	}

	public RequestCallBack<T> getRequestCallBack() {
		return callBack;
	}

	public boolean isCancelled() {
		return cancelled;
	}

	/** 停止下载，随后回调 onCancelled */
	public void cancel() {
		// Only sets a flag, which the download loop reads between reads, and the state changes
		// later on the main thread. xUtils' cancel also aborts the request and sets CANCELLED at
		// once.
		cancelled = true;
	}

	@SuppressWarnings("unchecked")
	@Override
	public void run() {
		try {
			if (cancelled) {
				throw new HttpException("cancelled");
			}
			post(State.STARTED, () -> callBack.onStart());
			long start = autoResume && file.exists() ? file.length() : 0;
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			if (start > 0) {
				conn.setRequestProperty("Range", "bytes=" + start + "-");
			}
			int code = conn.getResponseCode();
			long current = start, total = start;
			// 416：续传的范围已超出文件，说明已下载完整
			if (code != 416 || start == 0) {
				if (code >= 300) {
					throw new HttpException("HTTP " + code + " " + conn.getResponseMessage());
				}
				current = code == 206 ? start : 0;
				total = conn.getContentLength() < 0 ? -1 : current + conn.getContentLength();
				file.getAbsoluteFile().getParentFile().mkdirs();
				try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(file, current > 0)) {
					byte[] buffer = new byte[8192];
					long last = 0;
					for (int n; !cancelled && (n = in.read(buffer)) != -1;) {
						out.write(buffer, 0, n);
						current += n;
						if (SystemClock.uptimeMillis() - last >= 300) {
							last = SystemClock.uptimeMillis();
							loading(total, current);
						}
					}
				} finally {
					conn.disconnect();
				}
			}
			if (cancelled) {
				throw new HttpException("cancelled");
			}
			loading(total, current);
			post(State.SUCCESS, () -> callBack.onSuccess(new ResponseInfo<T>((T) file)));
		} catch (Exception e) {
			if (cancelled) {
				post(State.CANCELLED, () -> callBack.onCancelled());
			} else {
				HttpException error = e instanceof HttpException ? (HttpException) e : new HttpException(e);
				post(State.FAILURE, () -> callBack.onFailure(error, error.getMessage()));
			}
		}
	}

	private void loading(long total, long current) {
		post(State.LOADING, () -> callBack.onLoading(total, current, false));
	}

	/** 在主线程更新状态并回调 */
	private void post(State newState, Runnable event) {
		main.post(() -> {
			state = newState;
			if (callBack != null) {
				event.run();
			}
		});
	}
}
