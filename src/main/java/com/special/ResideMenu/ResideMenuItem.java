package com.special.ResideMenu;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * 侧滑菜单的一项：文字加右边的图标
 */
public class ResideMenuItem extends BaseMenuItem {

	public ResideMenuItem(Context context, int icon, String title) {
		super(context);
		int padding = (int) (12 * getResources().getDisplayMetrics().density);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
		setPadding(padding, padding, padding, padding);
		TextView tv_title = new TextView(context);
		tv_title.setText(title);
		tv_title.setTextColor(Color.DKGRAY);
		tv_title.setTextSize(16);
		tv_title.setPadding(0, 0, padding, 0);
		addView(tv_title);
		ImageView iv_icon = new ImageView(context);
		iv_icon.setImageResource(icon);
		addView(iv_icon);
	}
}
