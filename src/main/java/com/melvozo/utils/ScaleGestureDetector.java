package com.melvozo.utils;

import android.content.Context;
import android.view.MotionEvent;

/**
 * 双指缩放识别，onScale 同时给出两指中点
 */
public class ScaleGestureDetector {

	private final android.view.ScaleGestureDetector detector;

	public ScaleGestureDetector(Context context, final SimpleOnScaleGestureListener listener) {
		detector = new android.view.ScaleGestureDetector(context, new android.view.ScaleGestureDetector.OnScaleGestureListener() {
			@Override
			public boolean onScale(android.view.ScaleGestureDetector d) {
				return listener.onScale(ScaleGestureDetector.this, d.getFocusX(), d.getFocusY());
			}

			@Override
			public boolean onScaleBegin(android.view.ScaleGestureDetector d) {
				return listener.onScaleBegin(ScaleGestureDetector.this);
			}

			@Override
			public void onScaleEnd(android.view.ScaleGestureDetector d) {
				listener.onScaleEnd(ScaleGestureDetector.this);
			}
		});
	}

	/** 本次回调相对上次的缩放比例 **/
	public float getScaleFactor() {
		return detector.getScaleFactor();
	}

	public boolean isInProgress() {
		return detector.isInProgress();
	}

	public boolean onTouchEvent(MotionEvent ev) {
		return detector.onTouchEvent(ev);
	}

	public static abstract class SimpleOnScaleGestureListener {

		public abstract boolean onScale(ScaleGestureDetector detector, float mx, float my);

		public abstract boolean onScaleBegin(ScaleGestureDetector detector);

		public abstract void onScaleEnd(ScaleGestureDetector detector);
	}
}
