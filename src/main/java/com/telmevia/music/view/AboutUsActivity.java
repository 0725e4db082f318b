/*
 * Shows the app name and, when the package manager can report it, the installed version name on
 * the shared text page; the back button only closes the page.
 */
package com.telmevia.music.view;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.telmevia.music.utils.Utils;
import com.telmevia.music.view.view.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

/**
 * 关于我们：应用名称和版本
 */
@ContentView(R.layout.activity_text_page)
public class AboutUsActivity extends SwipeBackActivity {

	@ViewInject(R.id.top_title)
	private TextView top_title;
	@ViewInject(R.id.message)
	private TextView message;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Injection must run before the fields are used, since top_title and message stay null
		// until then.
		ViewUtils.inject(this);
		top_title.setText("关于我们");
		try {
			message.setText(Utils.appName + "\n版本 "
					+ getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
		} catch (PackageManager.NameNotFoundException e) {
			// If this app's own package cannot be looked up, the page still shows the name, just
			// without the version line.
			message.setText(Utils.appName);
		}
	}

	@OnClick(R.id.top_back)
	public void onClick(View v) {
		finish();
	}
}
