// Stand-in for SwipeBackLayout's SwipeBackActivity (not served by any registry): a FragmentActivity that a swipe from the left edge closes.
package me.imid.swipebacklayout.lib.app;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;

public class SwipeBackActivity extends FragmentActivity {

	/** 起点在左边缘此宽度（dp）内的滑动才算返回手势 */
	private static final int EDGE_DP = 20;

	private float downX = -1;

	public Context getContext() {
		return this;
	}

	/** 从左边缘向右滑过屏幕宽度的三分之一时关闭页面 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Nothing moves while the finger drags, and the page only finishes on lift, whereas
		// SwipeBackLayout slides it with the finger.
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			downX = ev.getX() < EDGE_DP * getResources().getDisplayMetrics().density ? ev.getX() : -1;
		} else if (ev.getActionMasked() == MotionEvent.ACTION_UP && downX >= 0
				&& ev.getX() - downX > getResources().getDisplayMetrics().widthPixels / 3f) {
			downX = -1;
			finish();
			return true;
		}
		return super.dispatchTouchEvent(ev);
	}
}
