/*
 * A vertical letter index for the friend list. It draws LETTERS in equal rows, turns the touch
 * position into a row index, highlights that letter, and reports each change of letter to the
 * listener; lifting the finger clears the highlight.
 */
package com.telmevia.music.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 好友列表右侧的 A-Z、# 字母条，手指划到哪个字母就回调哪个字母
 */
public class SideBar extends View {

	/**
	 * Order matters: array position equals row from the top, and touch positions are converted to
	 * these indexes.
	 */
	public static final String[] LETTERS = { "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N",
			"O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#" };

	private OnTouchingLetterChangedListener onTouchingLetterChangedListener;
	/**
	 * -1 means no letter is highlighted.
	 */
	private int choose = -1;// 当前选中的字母
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public SideBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// wrap_content 时宽度取一列字母的宽度
		int width = resolveSize((int) (paint.getTextSize() * 2), widthMeasureSpec);
		// The height comes from the parent; the letters are spread over whatever height is given.
		setMeasuredDimension(width, getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Float division, so rows are evenly spaced even when the height is not a multiple of 27.
		float singleHeight = (float) getHeight() / LETTERS.length;
		for (int i = 0; i < LETTERS.length; i++) {
			paint.setColor(i == choose ? Color.parseColor("#E0607E") : Color.GRAY);
			// Each letter sits at the centre of its row, with the same ascent and descent
			// adjustment used to centre text vertically.
			canvas.drawText(LETTERS[i], getWidth() / 2f, singleHeight * i + singleHeight / 2 - (paint.descent() + paint.ascent()) / 2, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// 按 y 坐标算出手指所在的字母
		int c = (int) (event.getY() / getHeight() * LETTERS.length);
		switch (event.getAction()) {
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Up or cancel clears the highlight and does not call the listener.
			choose = -1;
			invalidate();
			break;
		default:
			// Height 540 gives 20 px per row; y = 45 maps to 45 / 540 * 27 = 2.25, cast to 2,
			// which is "C". The range check drops positions below the view; y just above the top
			// (between -20 and 0) truncates to 0 and still selects "A". A repeated index fires no
			// second callback.
			if (c != choose && c >= 0 && c < LETTERS.length) {
				choose = c;
				if (onTouchingLetterChangedListener != null) {
					onTouchingLetterChangedListener.onTouchingLetterChanged(LETTERS[c]);
				}
				invalidate();
			}
			break;
		}
		// Returning true claims the gesture, so the view keeps receiving move events.
		return true;
	}

	public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener onTouchingLetterChangedListener) {
		this.onTouchingLetterChangedListener = onTouchingLetterChangedListener;
	}

	public interface OnTouchingLetterChangedListener {
		void onTouchingLetterChanged(String s);
	}
}
