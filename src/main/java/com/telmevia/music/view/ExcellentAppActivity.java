/*
 * Sets a title and a fixed "more to come" message on the shared text page, and closes when the
 * back button is pressed.
 */
package com.telmevia.music.view;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.telmevia.music.view.view.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

/**
 * 精品应用
 */
@ContentView(R.layout.activity_text_page)
public class ExcellentAppActivity extends SwipeBackActivity {

	@ViewInject(R.id.top_title)
	private TextView top_title;
	@ViewInject(R.id.message)
	private TextView message;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The views are injected here, so both setText calls must come after this line.
		ViewUtils.inject(this);
		top_title.setText("精品应用");
		message.setText("更多精品应用，敬请期待");
	}

	@OnClick(R.id.top_back)
	public void onClick(View v) {
		finish();
	}
}
