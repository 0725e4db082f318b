/*
 * Entry screen that starts the location service and then routes the user to the guide, the main
 * screen, or its own login and register buttons.
 */
package com.telmevia.music.view;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.telmevia.music.service.LocationService;
import com.telmevia.music.utils.Utils;
import com.telmevia.music.view.view.R;
import com.iflytek.sunflower.FlowerCollector;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * 启动页面
 * 
 */
@ContentView(R.layout.activity_launch)
public class LaunchActivity extends Activity {

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		startService(new Intent(this, LocationService.class));// 开始定位
		SharedPreferences guidePrefs=getSharedPreferences("newguide", MODE_PRIVATE);
		// If openFlag is missing or empty, or equals true ignoring case, NewGuideActivity opens
		// and this screen finishes. Any other value keeps this screen.
		if(guidePrefs!=null && !TextUtils.isEmpty(guidePrefs.getString("openFlag", null))){
			if(guidePrefs.getString("openFlag", "").equalsIgnoreCase("true")){
				startActivity(new Intent(this, NewGuideActivity.class));
				finish();
			}
		}else{
			startActivity(new Intent(this, NewGuideActivity.class));
			finish();
		}
	};

	@OnClick({ R.id.to_login, R.id.to_register })
	public void onCLick(View v) {
		switch (v.getId()) {
		case R.id.to_login:// 登录
			Utils.ToIntent(this, UserLoginActivity.class);
			break;
		case R.id.to_register:// 注册
			Utils.ToIntent(this, RegisterActivity.class);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		FlowerCollector.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		FlowerCollector.onResume(this);
		// When a stored user exists, each resume finishes this screen and opens MainActivity.
		if (!Utils.isNull(Utils.getUser())) {
			finish();
			Utils.ToIntent(this, MainActivity.class);
		}
	}
}
