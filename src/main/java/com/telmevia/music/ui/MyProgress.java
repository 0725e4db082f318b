/*
 * A horizontal ProgressBar that draws the current percentage as text centred on the bar.
 */
package com.telmevia.music.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * 横向进度条，中间画出百分比文字
 */
public class MyProgress extends ProgressBar {

	/**
	 * Created once and reused in every onDraw, so drawing allocates no paint.
	 */
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public MyProgress(Context context, AttributeSet attrs) {
		// The default style attribute forces the horizontal bar look even when the layout gives no
		// style.
		super(context, attrs, android.R.attr.progressBarStyleHorizontal);
		paint.setColor(Color.DKGRAY);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
	}

	@Override
	protected synchronized void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Integer maths truncates: progress 37 of max 200 gives 3700 / 200 = 18, shown as "18%".
		String text = getProgress() * 100 / getMax() + "%";
		// ascent is negative, so subtracting half of (descent + ascent) moves the baseline down so
		// the text is centred vertically.
		float y = getHeight() / 2 - (paint.descent() + paint.ascent()) / 2;
		canvas.drawText(text, getWidth() / 2, y, paint);
	}
}
