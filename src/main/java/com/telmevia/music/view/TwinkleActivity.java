/*
 * Splash screen shown for 1.5 seconds. A main-thread Handler posts finish after 1500 ms, which
 * brings back the activity underneath.
 */
package com.telmevia.music.view;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;

import com.telmevia.music.view.view.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;

/**
 * 闪屏：注册或第三方登录成功后显示片刻。结束后回到下面的启动页面，由它把已登录的用户带到首页
 */
@ContentView(R.layout.activity_twinkle)
public class TwinkleActivity extends Activity {

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				finish();
			}
		}, 1500);
	}
}
