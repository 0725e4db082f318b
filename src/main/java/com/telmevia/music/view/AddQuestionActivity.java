/*
 * Lets a user type a question and submit it. The complete button rejects blank text with a toast.
 * Otherwise it shows a progress dialog and calls addFeed, which sends the user id, the trimmed
 * text and the login name through SendRequest.addNewsGroup. The response goes to
 * BaseUtility.verify, whose no-argument callback shows a success toast and closes the screen,
 * while onFinish hides the dialog.
 */
package com.telmevia.music.view;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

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
 * 问题
 */
@ContentView(R.layout.activity_qusetion)
public class AddQuestionActivity extends SwipeBackActivity {
    @ViewInject(R.id.message)
    private TextView message;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Binds the layout named in @ContentView, the message field and the @OnClick handler;
        // message stays null until this runs.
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

    @OnClick({R.id.top_back, R.id.top_right})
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
            default:
                break;
        }
    }

    public void addFeed() {
        Feedback feed = new Feedback();
        feed.setFeedbackContent(message.getText().toString().trim());
        feed.setAddTime(Utils.getTime("yyyy-MM-dd HH:mm:ss"));

        // The user id is turned into a string by concatenation. Utils.getUser() is read twice and
        // must return a user here.
        SendRequest.addNewsGroup(Utils.getUser().getUserid()+"", message.getText().toString().trim(), Utils.getUser().getUserlogin(), new MyIAsynTask() {
            public void updateUI(Map<String, String> maps) {
                BaseUtility.verify(AddQuestionActivity.this, maps,
                        new BaseVerifyCallBack() {
                            // Only the no-argument callback acts; this one ignores its string.
                            public void callBack(String res) {
                            }

                            public void callBack() {
                                Utils.Toast(AddQuestionActivity.this, "提问成功");
                                finish();
                            }
                        });
            }

            public void error(Throwable t) {
            }

            @Override
            public void onFinish() {
                LoadingProgress.hideProgressDialog();
            }

        });
    }
}
