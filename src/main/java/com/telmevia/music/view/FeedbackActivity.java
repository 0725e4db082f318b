/*
 * Collects feedback text and a choice among four options, then submits it. The complete button
 * rejects blank text with a toast. Otherwise it shows a progress dialog and calls addFeed, which
 * builds a Feedback bean, serialises it with fastjson and sends it through
 * SendRequest.addFeedBack. BaseUtility.verify checks the response; its no-argument callback thanks
 * the user and closes the screen, and onFinish hides the dialog.
 */
package com.telmevia.music.view;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.telmevia.music.bean.Feedback;
import com.telmevia.music.utils.MyIAsynTask;
import com.telmevia.music.utils.Utils;
import com.telmevia.music.view.view.R;
import com.telmevia.music.web.SendRequest;
import com.iflytek.sunflower.FlowerCollector;
import com.zenriro.base.library.inter.BaseVerifyCallBack;
import com.telmevia.music.ui.LoadingProgress;
import com.zenriro.base.library.utility.BaseUtility;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.Map;

import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

/**
 * 意见反馈
 */
@ContentView(R.layout.activity_feedback)
public class FeedbackActivity extends SwipeBackActivity {
	@ViewInject(R.id.message)
	private TextView message;
	@ViewInject(R.id.text1)
	private TextView text1;
	@ViewInject(R.id.text2)
	private TextView text2;
	@ViewInject(R.id.text3)
	private TextView text3;
	@ViewInject(R.id.text4)
	private TextView text4;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Binds the layout, the five text fields and the click handler; the fields stay null until
		// this runs.
		ViewUtils.inject(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with the call in onPause so FlowerCollector sees each span in which this page is
		// visible.
		FlowerCollector.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		FlowerCollector.onPause(this);
	}

	/**
	 * The four text options behave as one radio group. A click gives the clicked view the checked
	 * left drawable and the other three the unchecked one, so after any option click exactly one
	 * shows as checked.
	 */
	@OnClick({ R.id.top_back, R.id.top_right, R.id.text1, R.id.text2,
			R.id.text3, R.id.text4 })
	public void onclick(View v) {
		switch (v.getId()) {
		case R.id.top_back:// 返回
			finish();
			break;
		case R.id.top_right:// 完成
			// The trimmed text is checked, so input of only spaces counts as empty.
			if (Utils.isNull(message.getText().toString().trim())) {
				Utils.Toast(this, "请输入您的问题");
			} else {
				// The dialog is shown before the request starts, so the onFinish callback that
				// hides it cannot run first.
				LoadingProgress.showProgressDialog(this, "提交中……");
				addFeed();
			}
			break;
		case R.id.text1:
			Utils.chanegeDrawableLeft(this, R.drawable.music_feedback_yuan_check, text1);
			Utils.chanegeDrawableLeft(this, R.drawable.music_feedback_yuan,
					text2);
			Utils.chanegeDrawableLeft(this, R.drawable.music_feedback_yuan,
					text3);
			Utils.chanegeDrawableLeft(this, R.drawable.music_feedback_yuan,
					text4);
			break;
		case R.id.text2:
			Utils.chanegeDrawableLeft(this, R.drawable.music_feedback_yuan_check, text2);
			Utils.chanegeDrawableLeft(this, R.drawable.music_feedback_yuan,
					text1);
			Utils.chanegeDrawableLeft(this, R.drawable.music_feedback_yuan,
					text3);
			Utils.chanegeDrawableLeft(this, R.drawable.music_feedback_yuan,
					text4);
			break;
		case R.id.text3:
			Utils.chanegeDrawableLeft(this, R.drawable.music_feedback_yuan_check, text3);
			Utils.chanegeDrawableLeft(this, R.drawable.music_feedback_yuan,
					text2);
			Utils.chanegeDrawableLeft(this, R.drawable.music_feedback_yuan,
					text1);
			Utils.chanegeDrawableLeft(this, R.drawable.music_feedback_yuan,
					text4);
			break;
		case R.id.text4:
			Utils.chanegeDrawableLeft(this, R.drawable.music_feedback_yuan_check, text4);
			Utils.chanegeDrawableLeft(this, R.drawable.music_feedback_yuan,
					text2);
			Utils.chanegeDrawableLeft(this, R.drawable.music_feedback_yuan,
					text3);
			Utils.chanegeDrawableLeft(this, R.drawable.music_feedback_yuan,
					text1);
			break;
		default:
			break;
		}
	}

	public void addFeed() {
		Feedback feed = new Feedback();
		feed.setFeedbackContent(message.getText().toString().trim());
		// The time is taken when the request is built, formatted as yyyy-MM-dd HH:mm:ss.
		feed.setAddTime(Utils.getTime("yyyy-MM-dd HH:mm:ss"));
		// Only the content and time are set on the bean, so only they reach the JSON string.
		SendRequest.addFeedBack(JSONObject.toJSONString(feed),  new MyIAsynTask() {
			public void updateUI(Map<String, String> maps) {
				BaseUtility.verify(FeedbackActivity.this, maps,
						new BaseVerifyCallBack() {
							// Only the no-argument callback acts; this one ignores its string.
							public void callBack(String res) {
							}

							public void callBack() {
								Utils.Toast(FeedbackActivity.this, "提交成功，感谢你的参与");
								finish();
							}
						});
			}

			public void error(Throwable t) {
			}

			@Override
			public void onFinish() {
				// Hides the dialog shown in onclick.
				LoadingProgress.hideProgressDialog();
			}

		});
	}
}
