/*
 * Wraps a Vitamio MediaPlayer and keeps a progress bar and two time labels in step with it. The
 * constructor creates the player, registers this class for buffering and prepared events, and
 * starts a Timer that wakes every 100 ms. On each tick the timer thread sends a message to the
 * Handler, which reads the position and duration and updates the views. playUrl loads a source and
 * onPrepared starts it. stop releases everything, and setEnd decides what the play service does
 * when a track ends.
 */
package com.telmevia.music.utils;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.telmevia.music.view.music.PlayMusicActivity;
import com.lidroid.xutils.DbUtils;

import io.vov.vitamio.MediaPlayer;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class Player implements MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnCompletionListener,
        MediaPlayer.OnPreparedListener {
    private Context context;
    // 音乐播放器,此处使用vitamio-io.vov.vitamio所提供的多媒体播放器
    public MediaPlayer mediaPlayer;
    private TextView allTime;
    private TextView nowTime;
    private TextView zhangjie;
    private ProgressBar seekBar;
    private Timer mTimer = new Timer();
    private String bookId;
    private DbUtils dbUtils;
    /**
     * Targets the play service by action name. setPackage in the constructor limits the intent to
     * this app, which Android requires for service intents without a component since API 21.
     */
    Intent intent = new Intent("com.telmevia.music.service.PlayService");
    private List countDowns = new ArrayList();

    public Player(final ProgressBar seekBar, Context context, TextView allTime,
                  TextView nowTime, SelectCallBcak callBcak) {
        this.context = context;
        intent.setPackage(context.getPackageName());
        this.allTime = allTime;
        this.nowTime = nowTime;
        this.seekBar = seekBar;
        try {
            if (mediaPlayer == null) {
                mediaPlayer = new MediaPlayer(context);
                mediaPlayer.setOnBufferingUpdateListener(this);
                mediaPlayer.setOnPreparedListener(this);
                // On a playback error it shows a toast and stops the shared Utils.player instance.
                mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                    @Override
                    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
                        Log.v("停止播放", "播放出错停止");
                        Utils.Toast(context, "播放地址出错");
                        Utils.player.stop();
                        return false;
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Polls every 100 ms until stop() cancels it.
        mTimer.schedule(timerTask, 0, 100);
    }

    // 通过定时器和Handler来更新进度条
    TimerTask timerTask = new TimerTask() {
        @Override
        public void run() {
            // stop() sets mediaPlayer to null, so a tick that fires after release leaves here.
            if (mediaPlayer == null)
                return;
            // Skipping while the user holds the seek bar keeps the timer from overwriting the
            // drag.
            if (mediaPlayer.isPlaying() && seekBar.isPressed() == false) {
                handler.sendEmptyMessage(0);
            }
        }
    };

    /**
     * Built without a Looper argument, so it binds to the thread that constructs the Player. That
     * must be the UI thread, because handleMessage calls setText and setProgress.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            try {
                long position = mediaPlayer.getCurrentPosition();
                long duration = mediaPlayer.getDuration();
                allTime.setText(calculatTime(duration));
                nowTime.setText(calculatTime(position));
                Log.v("player-time", duration + "");
                Log.v("player---1111--", position + "");
                // A duration of 0 or less means the length is unknown; skipping it avoids dividing
                // by zero.
                if (duration > 0) {
                    // The product is computed as a long. For example, max 100, position 30000 ms
                    // and duration 120000 ms give 25.
                    long pos = seekBar.getMax() * position / duration;
                    Log.v("player--进度", pos + "");
                    seekBar.setProgress((int) pos);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        ;
    };

    /**
     * Rebinds the views the timer updates; the media player and timer are kept.
     */
    public void setView(final ProgressBar seekBar, TextView allTime,
                        TextView nowTime) {
        this.allTime = allTime;
        this.nowTime = nowTime;
        this.seekBar = seekBar;
    }

    /**
     * 判断是否正在播放
     */
    public boolean isPlaying() {
        if (mediaPlayer != null) {
            return mediaPlayer.isPlaying();
        }
        return false;
    }

    /**
     * 开始播放
     */
    public void play() {
        // play, pause, rePlay and playUrl use mediaPlayer without a null check, so they must not
        // be called after stop().
        mediaPlayer.start();
    }

    /**
     * 从指定的路径播放
     */
    public void playUrl(String videoUrl) {
        try {
            // reset returns the player to idle so a new source can be set while another track is
            // loaded. prepareAsync then buffers in the background, and onPrepared starts playback.
            mediaPlayer.reset();
            mediaPlayer.setDataSource(videoUrl);
            mediaPlayer.prepareAsync();// 缓冲
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /* 暂停播放 */
    public void pause() {
        mediaPlayer.pause();
    }

    /* 继续播放 */
    public void rePlay() {
        mediaPlayer.start();
    }

    /**
     * 停止播放
     */
    public void stop() {
        // After this the player cannot be reused; its timer and the play service are stopped with it.
        if (mediaPlayer != null) {
            // stop then release frees the player. The null that follows is what isPlaying and the
            // timer task test.
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
            mTimer.cancel();
            context.stopService(intent);
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // Runs when prepareAsync from playUrl completes, so each new URL starts playing without a
        // separate play() call.
        mp.start();
        Log.v("mediaPlayer", "onPrepared");
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        Log.v("mediaPlayer", "onCompletion");
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        // The buffered percentage is shown as the bar's secondary progress.
        seekBar.setSecondaryProgress(percent);
        // currentProgress below is computed only for the log line.
        long duration = mediaPlayer.getDuration();
        // 时长未知时不计算播放进度
        long currentProgress = duration > 0 ? seekBar.getMax()
                * mediaPlayer.getCurrentPosition() / duration : 0;
        Log.e(currentProgress + "% play", percent + " buffer");
    }

    private String calculatTime(long milliSecondTime) {
        // Splits milliseconds into hours, minutes and whole seconds. For example, 3725000 gives
        // 01:02:05, while 65000 gives 01:05 because an hour of 00 is dropped.
        long hour = milliSecondTime / (60 * 60 * 1000);
        long minute = (milliSecondTime - hour * 60 * 60 * 1000) / (60 * 1000);
        long seconds = (milliSecondTime - hour * 60 * 60 * 1000 - minute * 60
                * 1000)
                / 1000;
        if (seconds >= 60) {
            seconds = seconds % 60;
            minute = minute + seconds / 60;
        }
        if (minute >= 60) {
            minute = minute % 60;
            hour = hour + minute / 60;
        }
        // Each part is padded to two digits by prefixing "0" when it is below 10.
        String sh = "0";
        String sm = "0";
        String ss = "0";
        if (hour < 10) {
            sh = sh + String.valueOf(hour);
        } else {
            sh = String.valueOf(hour);
        }
        if (minute < 10) {
            sm = sm + String.valueOf(minute);
        } else {
            sm = String.valueOf(minute);
        }
        if (seconds < 10) {
            ss = ss + String.valueOf(seconds);
        } else {
            ss = String.valueOf(seconds);
        }
        if (!sh.equals("00")) {
            return sh + ":" + sm + ":" + ss;
        } else {
            return sm + ":" + ss;
        }
    }

    public void addPlayRourd(String lookId) {
    }

    public void setEnd() {
        // Replaces any completion listener set before. The action depends on
        // PlayMusicActivity.playStyleCode as read when a track ends.
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

            @Override
            public void onCompletion(MediaPlayer mp) {
                // Code 0 only starts the play service; codes 1 and 2 stop it first so it starts
                // afresh; other codes do nothing.
                switch (PlayMusicActivity.playStyleCode) {
                    case 0:
                        context.startService(intent);
                        break;
                    case 1:
                    case 2:
                        Toast.makeText(context, "yunxingdaozheli", Toast.LENGTH_LONG).show();
                        context.stopService(intent);
                        context.startService(intent);
                        break;
                    default:
                        break;
                }
            }
        });
    }
}
