/*
 * Shows the pictures listed in the intent's "pictureUrl" string extra in a swipeable ViewPager,
 * and keeps a static reference to the live instance that onDestroy clears.
 */
package com.telmevia.music.view.user;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.ViewPager;

import com.telmevia.music.adapter.BabeCirclePicPagerAdapter;
import com.telmevia.music.view.view.R;

import java.util.List;

import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

/**
 * babe 圈图片展示
 */
public class BabeCirclePictureActivity extends SwipeBackActivity {
	/**
	 * Holds the most recently created instance until it is destroyed.
	 */
	public static Activity instance = null;
	private ViewPager viewpager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_babecirclepicture);
		instance = this;
		initView();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the field only if no newer instance has replaced it, so destroying an older
		// screen leaves the current one reachable.
		if (instance == this) {
			instance = null;
		}
	}

	public void initView() {
		// A missing extra yields null, which is passed to the adapter unchanged.
		List<String> pictureUrl = getIntent().getStringArrayListExtra("pictureUrl");
		viewpager = (ViewPager) findViewById(R.id.pager_babecirclepicture);
		viewpager.setAdapter(new BabeCirclePicPagerAdapter(this, pictureUrl));
	}
}
