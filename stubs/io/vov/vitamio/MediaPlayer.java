// Stands in for Vitamio's io.vov.vitamio.MediaPlayer: hands every call on to android.media.MediaPlayer.
package io.vov.vitamio;

import android.content.Context;

import java.io.IOException;

public class MediaPlayer {

	public interface OnBufferingUpdateListener {
		void onBufferingUpdate(MediaPlayer mp, int percent);
	}

	public interface OnCompletionListener {
		void onCompletion(MediaPlayer mp);
	}

	public interface OnPreparedListener {
		void onPrepared(MediaPlayer mp);
	}

	public interface OnErrorListener {
		boolean onError(MediaPlayer mp, int what, int extra);
	}

	private final android.media.MediaPlayer player = new android.media.MediaPlayer();
	/** 设置了数据源（或停止后）尚未准备：只有这时 prepareAsync 才交给底层播放器，无数据源或已准备时不做事 */
	private boolean preparable;

	public MediaPlayer(Context context) {
	}

	public void setDataSource(String path) throws IOException {
		player.setDataSource(path);
		preparable = true;
	}

	public void prepare() throws IOException {
		preparable = false;
		player.prepare();
	}

	public void prepareAsync() {
		// Android's MediaPlayer throws IllegalStateException for prepareAsync in a wrong state,
		// but here the call is skipped without a sign.
		if (preparable) {
			preparable = false;
			player.prepareAsync();
		}
	}

	public void start() {
		player.start();
	}

	public void pause() {
		player.pause();
	}

	public void stop() {
		player.stop();
		preparable = true;
	}

	public void reset() {
		preparable = false;
		player.reset();
	}

	public void release() {
		preparable = false;
		player.release();
	}

	/** 由计时器线程轮询：播放器已释放时答 false 而不抛异常 */
	public boolean isPlaying() {
		try {
			return player.isPlaying();
		} catch (IllegalStateException e) {
			return false;
		}
	}

	public long getCurrentPosition() {
		return player.getCurrentPosition();
	}

	public long getDuration() {
		return player.getDuration();
	}

	public void seekTo(long msec) {
		player.seekTo((int) msec);
	}

	public void setOnBufferingUpdateListener(OnBufferingUpdateListener l) {
		player.setOnBufferingUpdateListener((mp, percent) -> l.onBufferingUpdate(this, percent));
	}

	public void setOnCompletionListener(OnCompletionListener l) {
		player.setOnCompletionListener(mp -> l.onCompletion(this));
	}

	public void setOnPreparedListener(OnPreparedListener l) {
		player.setOnPreparedListener(mp -> l.onPrepared(this));
	}

	public void setOnErrorListener(OnErrorListener l) {
		player.setOnErrorListener((mp, what, extra) -> l.onError(this, what, extra));
	}
}
