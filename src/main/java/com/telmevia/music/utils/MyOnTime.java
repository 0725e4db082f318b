/*
 * Counts down for a set time and, when it ends, logs and calls callBcak's no-argument callBack();
 * the periodic ticks are ignored.
 */
package com.telmevia.music.utils;

import android.os.CountDownTimer;
import android.util.Log;

public class MyOnTime extends CountDownTimer {

	private SelectCallBcak callBcak;

	public MyOnTime(long millisInFuture, long countDownInterval,
			SelectCallBcak callBcak) {
		super(millisInFuture, countDownInterval);
		this.callBcak = callBcak;
	}

	@Override
	public void onTick(long millisUntilFinished) {
	}

	@Override
	public void onFinish() {
		Log.v("countdownservice", "定时结束");
		callBcak.callBack();
	}

}
