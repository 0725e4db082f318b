package com.special.ResideMenu;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.widget.TextView;

/**
 * 侧滑菜单的标题行
 */
public class ResideMenuTitleItem extends BaseMenuItem {

	public ResideMenuTitleItem(Context context, String title) {
		super(context);
		int padding = (int) (12 * getResources().getDisplayMetrics().density);
		setGravity(Gravity.RIGHT);
		setPadding(padding, padding * 2, padding, padding);
		TextView tv_title = new TextView(context);
		tv_title.setText(title);
		tv_title.setTextColor(Color.BLACK);
		tv_title.setTextSize(20);
		tv_title.setTypeface(Typeface.DEFAULT_BOLD);
		addView(tv_title);
	}
}
