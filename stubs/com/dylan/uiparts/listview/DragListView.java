// Stand-in for the dylan library's DragListView (not served by any registry): a ListView that a pull down refreshes and a pull up at the end (or its footer) loads more.
package com.dylan.uiparts.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.TextView;

public class DragListView extends ListView {

	public interface IDragListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	private final TextView header;
	private final TextView footer;
	private final int rowHeight;
	private IDragListViewListener listener;
	private boolean pullRefresh;
	private boolean pullLoad;
	private boolean refreshing;
	private boolean loading;
	private float downY;

	public DragListView(Context context) {
		this(context, null);
	}

	public DragListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		rowHeight = (int) (48 * getResources().getDisplayMetrics().density);
		header = new TextView(context);
		header.setGravity(Gravity.CENTER);
		header.setText("正在刷新...");
		header.setHeight(0);
		footer = new TextView(context);
		footer.setGravity(Gravity.CENTER);
		footer.setHeight(rowHeight);
		footer.setText("点击加载更多");
		footer.setOnClickListener(v -> loadMore());
	}

	public void setListener(IDragListViewListener listener) {
		this.listener = listener;
	}

	/** 关闭时不加表头，行号与普通 ListView 相同 */
	public void setPullRefreshEnable(boolean enable) {
		pullRefresh = enable;
		removeHeaderView(header);
		if (enable) {
			addHeaderView(header, null, false);
		}
	}

	public void setPullLoadEnable(boolean enable) {
		pullLoad = enable;
		removeFooterView(footer);
		if (enable) {
			addFooterView(footer, null, false);
		}
	}

	public void stopRefresh() {
		refreshing = false;
		header.setHeight(0);
	}

	public void stopLoadMore() {
		loading = false;
		footer.setText("点击加载更多");
	}

	/** 在顶部下拉或在底部上拉超过一行高度时触发 */
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			downY = ev.getY();
		} else if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
			float dy = ev.getY() - downY;
			if (dy > rowHeight && getFirstVisiblePosition() == 0 && pullRefresh && !refreshing && listener != null) {
				refreshing = true;
				header.setHeight(rowHeight);
				listener.onRefresh();
			} else if (dy < -rowHeight && getLastVisiblePosition() == getCount() - 1) {
				loadMore();
			}
		}
		return super.onTouchEvent(ev);
	}

	private void loadMore() {
		if (pullLoad && !loading && listener != null) {
			loading = true;
			footer.setText("正在加载...");
			listener.onLoadMore();
		}
	}
}
