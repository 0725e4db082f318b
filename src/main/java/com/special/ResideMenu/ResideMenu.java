package com.special.ResideMenu;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;

/**
 * 侧滑菜单：把 Activity 的内容包进来，打开时内容缩小并移到左边，露出右侧的菜单项。
 * 菜单打开时点内容区域关闭菜单
 */
public class ResideMenu extends FrameLayout {

	public static final int DIRECTION_RIGHT = 1;

	private ScrollView scrollViewRightMenu;
	private LinearLayout layoutRightMenu;
	private View contentView;// Activity 原来的内容
	private float mScaleValue = 0.5f;
	private boolean mUse3D;
	private boolean isOpened;

	public ResideMenu(Context context) {
		super(context);
		scrollViewRightMenu = new ScrollView(context);
		layoutRightMenu = new LinearLayout(context);
		layoutRightMenu.setOrientation(LinearLayout.VERTICAL);
		layoutRightMenu.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
		scrollViewRightMenu.addView(layoutRightMenu);
		scrollViewRightMenu.setAlpha(0);
		scrollViewRightMenu.setVisibility(GONE);
		addView(scrollViewRightMenu, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT,
				Gravity.RIGHT | Gravity.CENTER_VERTICAL));
	}

	public void setUse3D(boolean use3D) {
		mUse3D = use3D;
	}

	public void setScaleValue(float scaleValue) {
		mScaleValue = scaleValue;
	}

	/**
	 * 挂到 Activity 上。再次挂新的菜单时，先把上一个菜单拿下来，只保留原来的内容
	 */
	public void attachToActivity(Activity activity) {
		ViewGroup viewDecor = (ViewGroup) activity.getWindow().getDecorView();
		View child = viewDecor.getChildAt(0);
		viewDecor.removeView(child);
		if (child instanceof ResideMenu) {
			ResideMenu old = (ResideMenu) child;
			child = old.contentView;
			old.removeView(child);
			child.setScaleX(1);
			child.setScaleY(1);
			child.setRotationY(0);
		}
		contentView = child;
		addView(contentView);
		viewDecor.addView(this, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	/** 只有右侧菜单，direction 传 DIRECTION_RIGHT **/
	public void addMenuItem(BaseMenuItem menuItem, int direction) {
		layoutRightMenu.addView(menuItem);
	}

	public void openMenu(int direction) {
		isOpened = true;
		scrollViewRightMenu.setVisibility(VISIBLE);
		contentView.setPivotX(0);
		contentView.setPivotY(contentView.getHeight() / 2f);
		contentView.animate().scaleX(mScaleValue).scaleY(mScaleValue).rotationY(mUse3D ? 10 : 0).setDuration(250).start();
		scrollViewRightMenu.animate().alpha(1).setDuration(250).start();
	}

	public void closeMenu() {
		isOpened = false;
		contentView.animate().scaleX(1).scaleY(1).rotationY(0).setDuration(250).start();
		scrollViewRightMenu.animate().alpha(0).setDuration(250).withEndAction(new Runnable() {
			@Override
			public void run() {
				if (!isOpened) {
					scrollViewRightMenu.setVisibility(GONE);
				}
			}
		}).start();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// 打开时缩小后的内容只用来点一下关闭菜单，不把事件交给内容
		if (isOpened && ev.getX() < contentView.getWidth() * mScaleValue) {
			if (ev.getAction() == MotionEvent.ACTION_UP) {
				closeMenu();
			}
			return true;
		}
		return super.dispatchTouchEvent(ev);
	}
}
