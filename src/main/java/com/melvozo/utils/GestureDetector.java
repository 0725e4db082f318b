package com.melvozo.utils;

import android.content.Context;
import android.view.MotionEvent;

/**
 * 手势识别：滑动、单击、双击，另外在手指抬起时回调 onUp
 */
public class GestureDetector {

	private final android.view.GestureDetector detector;
	private final SimpleOnGestureListener listener;

	public GestureDetector(Context context, final SimpleOnGestureListener listener) {
		this.listener = listener;
		detector = new android.view.GestureDetector(context, new android.view.GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				return listener.onScroll(e1, e2, distanceX, distanceY);
			}

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				return listener.onSingleTapConfirmed(e);
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				return listener.onDoubleTap(e);
			}
		});
	}

	public boolean onTouchEvent(MotionEvent ev) {
		boolean handled = detector.onTouchEvent(ev);
		if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
			handled |= listener.onUp(ev);
		}
		return handled;
	}

	/**
	 * 子类实现需要的手势；onUp 默认不处理
	 */
	public static abstract class SimpleOnGestureListener {

		public abstract boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY);

		public abstract boolean onSingleTapConfirmed(MotionEvent e);

		public abstract boolean onDoubleTap(MotionEvent e);

		public boolean onUp(MotionEvent e) {
			return false;
		}
	}
}
