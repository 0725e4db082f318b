package com.melvozo.reduce.enlarge.viewpager;

import android.os.Parcelable;
import android.view.View;

/**
 * ViewPager 的适配器（以 View 为容器的旧接口）。ViewPager 换适配器时依次调用
 * startUpdate、instantiateItem / destroyItem、finishUpdate
 */
public abstract class PagerAdapter {

	public abstract int getCount();

	public abstract void startUpdate(View container);

	public abstract Object instantiateItem(View container, int position);

	public abstract void destroyItem(View container, int position, Object object);

	public abstract void finishUpdate(View container);

	public abstract boolean isViewFromObject(View view, Object object);

	public abstract Parcelable saveState();

	public abstract void restoreState(Parcelable state, ClassLoader loader);
}
