/*
 * Plays whatever Utils.nowPlayUrl holds each time the service is started, reusing the shared
 * Utils.player when it exists. Callers set Utils.nowPlayUrl before startService, and the service
 * creates a Player on demand that hands song completion to Utils.callBcak.
 */
package com.telmevia.music.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.telmevia.music.utils.Player;
import com.telmevia.music.utils.Utils;

import io.vov.vitamio.MediaPlayer;

/**
 * 播放服务：每次启动播放 Utils.nowPlayUrl
 */
public class PlayService extends Service {

	/**
	 * Returning null means the service cannot be bound; it is driven only through startService.
	 */
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// 播放页先建好 Player 并设了播完的处理；播放器已停止（如悬浮播放器切歌）时新建一个，
		// 它播完一首交给播放页的回调 Utils.callBcak 播下一首
		if (Utils.player == null || Utils.player.mediaPlayer == null) {
			// The ProgressBar and TextViews are created only to satisfy the Player constructor and
			// are never attached to a screen.
			Utils.player = new Player(new ProgressBar(this), this, new TextView(this), new TextView(this),
					Utils.callBcak);
			// Set after creation so that the end of each song reaches whatever Utils.callBcak
			// points to at that moment, not the value captured at construction.
			Utils.player.mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					if (Utils.callBcak != null) {
						Utils.callBcak.callBack();
					}
				}
			});
		}
		// Reads Utils.nowPlayUrl at start time, so a caller that changes it after startService and
		// before this runs changes which song plays.
		Utils.player.playUrl(Utils.nowPlayUrl);
		// START_NOT_STICKY: if the process is killed, the service is not restarted on its own.
		return START_NOT_STICKY;
	}
}
