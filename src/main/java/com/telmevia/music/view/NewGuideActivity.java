/*
 * First-run guide page. Its only button records that the guide has been seen, opens the launch
 * page and closes itself.
 */
package com.telmevia.music.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.telmevia.music.view.view.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * 新手引导：第一次打开时显示，点"开始使用"后不再显示，回到启动页面
 */
@ContentView(R.layout.activity_new_guide)
public class NewGuideActivity extends Activity {

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
	}

	@OnClick(R.id.btn_ok)
	public void onClick(View v) {
		// 启动页面只在 openFlag 为空或 "true" 时打开引导
		getSharedPreferences("newguide", MODE_PRIVATE).edit().putString("openFlag", "false").commit();
		// The flag is committed before the launch page starts, so when it reads the preference it
		// already finds "false".
		startActivity(new Intent(this, LaunchActivity.class));
		finish();
	}
}
