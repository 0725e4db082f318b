// Stand-in for the wheel date picker's WheelView (not served by any registry): shows adapter items around the selected one and scrolls them by dragging.
package com.byl.datepicker.wheelview;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.byl.datepicker.wheelview.adapter.NumericWheelAdapter;

public class WheelView extends View {

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();
	private NumericWheelAdapter adapter;
	private int visibleItems = 5;
	private boolean cyclic;
	private int currentItem;
	/** 拖动中选中项离中线的偏移（像素） */
	private float offset;
	private float lastY;

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18, getResources().getDisplayMetrics()));
		paint.setTextAlign(Paint.Align.CENTER);
	}

	/** 选中项的序号，从 0 开始 */
	public int getCurrentItem() {
		return currentItem;
	}

	public void setViewAdapter(NumericWheelAdapter adapter) {
		this.adapter = adapter;
		currentItem = 0;
		offset = 0;
		invalidate();
	}

	public void setVisibleItems(int count) {
		visibleItems = count;
		requestLayout();
	}

	public void setCyclic(boolean cyclic) {
		this.cyclic = cyclic;
		invalidate();
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.add(listener);
	}

	private float itemHeight() {
		return paint.getTextSize() * 2;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(resolveSize((int) paint.measureText("00000"), widthMeasureSpec),
				resolveSize((int) (itemHeight() * visibleItems), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (adapter == null || adapter.getItemsCount() == 0) {
			return;
		}
		int count = adapter.getItemsCount();
		float h = itemHeight(), centerY = getHeight() / 2f;
		int half = visibleItems / 2 + 1;
		for (int k = -half; k <= half; k++) {
			int index = cyclic ? ((currentItem + k) % count + count) % count : currentItem + k;
			if (index < 0 || index >= count) {
				continue;
			}
			float y = centerY + k * h + offset;
			// 离中线越远越淡
			paint.setAlpha((int) (255 - 200 * Math.min(1, Math.abs(y - centerY) / (half * h))));
			canvas.drawText(adapter.getItemText(index), getWidth() / 2f, y - (paint.descent() + paint.ascent()) / 2, paint);
		}
		paint.setAlpha(255);
		canvas.drawLine(0, centerY - h / 2, getWidth(), centerY - h / 2, paint);
		canvas.drawLine(0, centerY + h / 2, getWidth(), centerY + h / 2, paint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (adapter == null || adapter.getItemsCount() == 0) {
			return false;
		}
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastY = event.getY();
			getParent().requestDisallowInterceptTouchEvent(true);
			for (OnWheelScrollListener listener : scrollingListeners) {
				listener.onScrollingStarted(this);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			scrollBy(event.getY() - lastY);
			lastY = event.getY();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Release drops the partial drag at once and reports finished straight away; the wheel
			// library instead flings, eases to the nearest item, and reports finished only when
			// that motion stops.
			offset = 0;
			invalidate();
			for (OnWheelScrollListener listener : scrollingListeners) {
				listener.onScrollingFinished(this);
			}
			break;
		}
		return true;
	}

	/** 向下拖动选中前一项，向上拖动选中后一项；不循环时停在两端 */
	private void scrollBy(float dy) {
		int count = adapter.getItemsCount();
		float h = itemHeight();
		offset += dy;
		while (Math.abs(offset) > h / 2) {
			int next = currentItem + (offset > 0 ? -1 : 1);
			if (cyclic) {
				next = (next + count) % count;
			} else if (next < 0 || next >= count) {
				offset = Math.signum(offset) * h / 2;
				break;
			}
			currentItem = next;
			offset -= Math.signum(offset) * h;
		}
		invalidate();
	}
}
