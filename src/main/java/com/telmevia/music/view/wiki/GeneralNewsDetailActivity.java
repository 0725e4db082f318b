/*
 * Shows one wiki article. The News object saved as JSON under key message in the wikicontent
 * preferences supplies the title and id, and a spinner stays up while the full HTML is fetched.
 * onCreate reads that object, sets the title and the collect icon from the local CollectNews
 * table, then calls shareBbq. Its success callback stores the returned HTML on newsContent, and
 * loadContent renders it through WebViewController into the WebView. If no controller exists when
 * the request finishes, a fallback message is shown instead. The top bar toggles the article's
 * CollectNews rows and opens a share dialog.
 */
package com.telmevia.music.view.wiki;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.appsdk.advancedimageview.AdvancedImageView;
import com.telmevia.music.bean.CollectNews;
import com.telmevia.music.bean.News;
import com.telmevia.music.bean.Picture;
import com.telmevia.music.ui.ShareDialog;
import com.telmevia.music.utils.MyIAsynTask;
import com.telmevia.music.utils.Utils;
import com.telmevia.music.view.view.R;
import com.telmevia.music.web.SendRequest;
import com.dylan.common.utils.CheckNetwork;
import com.dylan.common.webview.WebViewController;
import com.iflytek.sunflower.FlowerCollector;
import com.zenriro.base.library.inter.BaseVerifyCallBack;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import com.telmevia.music.web.Web;

@ContentView(R.layout.activity_generalnews_detail)
@SuppressLint("SetJavaScriptEnabled")
public class GeneralNewsDetailActivity extends SwipeBackActivity {

	@ViewInject(R.id.mNewsdetailContent)
	ScrollView mNewsdetailContent;

	@ViewInject(R.id.mNewsdetailContentTitle)
	TextView mNewsdetailContentTitle;

	@ViewInject(R.id.mNewsdetailContentVideoScreenshot)
	AdvancedImageView mNewsdetailContentVideoScreenshot;

	@ViewInject(R.id.mNewsdetailContentVideoScreenshotLayout)
	RelativeLayout mNewsdetailContentVideoScreenshotLayout;

	@ViewInject(R.id.mNewsdetailContentVideoScreenshotPlay)
	ImageView mNewsdetailContentVideoScreenshotPlay;

	@ViewInject(R.id.mNewsdetailVoteLayout)
	LinearLayout mNewsdetailVoteLayout;

	@ViewInject(R.id.mNewsdetailVoteTitle)
	TextView mNewsdetailVoteTitle;

	@ViewInject(R.id.mNewsdetailVoters)
	TextView mNewsdetailVoters;

	@ViewInject(R.id.mNewsdetailWebview)
	WebView mNewsdetailWebview;// 内容

	private JSONObject information;

	private ProgressDialog loadingDialog;
	private String mTitle;
	private WebViewController webViewController;

	private JSONArray staticFilePaths;// 文件路径

	// 分享
	private String mShareImage = null;
	private String mShareUrl = null;
	private String mShareTitle = null;
	private String mShareContent = null;

	private JSONObject mInformation;
	private String mVoteId;// 投票id
	private String mUserName;
	private String mVoteTitle;// 投票标题

	@ViewInject(R.id.top_title)
	private TextView top_title;

	@ViewInject(R.id.top_right)
	private ImageView top_right;

	/**
	 * mFontSize, isShowPicture and isNightMode are overwritten from the settings preferences in
	 * setupNewsDetailActivity; only isShowPicture is passed on, to WebViewController.
	 */
	private int mFontSize = 16; // 正文字号大小
	private boolean isShowPicture = true; // 是否显示图片/视频
	private boolean isNightMode = false; // 是否为夜间模式

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
	}

	@Override
	protected void onResume() {
		super.onResume();
		FlowerCollector.onResume(GeneralNewsDetailActivity.this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		FlowerCollector.onPause(GeneralNewsDetailActivity.this);
	}

	private boolean mFirstFlag = true;
	private DbUtils dbUtils;
	private News newsContent;
	private Intent intent;
	private String contentid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		// The spinner is shown at once and covers the wait for shareBbq.
		loadingDialog = new ProgressDialog(this);
		loadingDialog.setMessage("Loading...");
		loadingDialog.setIndeterminate(true);
		// The dialog is closed by loadContent after a successful fetch, or when the fetch fails.
		// Being cancelable, back also dismisses it.
		loadingDialog.setCancelable(true);
		loadingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		loadingDialog.show();
		// The custom layout is set after show() so the dialog's own layout, created when it is
		// first shown, does not replace it.
		loadingDialog.setContentView(R.layout.view_progress);
		// Local database holding CollectNews rows, queried here and in onclick by newsid.
		dbUtils = DbUtils.create(this);
		SharedPreferences preference = getSharedPreferences("wikicontent", MODE_PRIVATE);
		String temp = preference.getString("message", null);
		// The article was stored as fastjson text under message; its newsid keys the collection
		// lookup, the request and the share link.
		newsContent = com.alibaba.fastjson.JSONObject.parseObject(temp, News.class);
		// Reads display settings and the user id before the title is set.
		setupNewsDetailActivity();

		mNewsdetailContentTitle.setText(newsContent.getNewsName());

		top_title.setText("详情");

		try {
			// The icon reflects whether any CollectNews row has this newsid: music_message_box1
			// when collected, music_message_box otherwise. A database error leaves the layout's
			// default icon.
			List<CollectNews> collectNews = dbUtils.findAll(Selector.from(CollectNews.class).where("newsid", "=", newsContent.getNewsid()));
			if (collectNews != null && collectNews.size() > 0) {
				top_right.setImageResource(R.drawable.music_message_box1);
			} else {
				top_right.setImageResource(R.drawable.music_message_box);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// --------------------- 多线程异步取数据 --------------------------
		shareBbq();
	}

	/**
	 * 初始化新闻
	 */
	public void setupNewsDetailActivity() {
		SharedPreferences settings = getSharedPreferences("settings", MODE_PRIVATE);
		CheckNetwork netWork = new CheckNetwork(this);
		// set general settings data
		isShowPicture = settings.getInt("show_picture", 1) == 1 || netWork.getWifiState(false) == NetworkInfo.State.CONNECTED;
		isNightMode = settings.getInt("night_mode", 0) == 1;
		mFontSize = settings.getInt("fontsize", 16);
		// get user info
		SharedPreferences preferences = getSharedPreferences("user_info", MODE_PRIVATE);
		// mUserName is the stored id string, or empty when none is saved.
		if (preferences != null && !TextUtils.isEmpty(preferences.getString("id", null))) {
			mUserName = preferences.getString("id", "");
		} else {
			mUserName = "";
		}
		initFooter();
	}

	@OnClick({ R.id.top_back, R.id.top_right, R.id.message_share })
	public void onclick(View view) {
		switch (view.getId()) {

		case R.id.top_back:
			finish();
			break;

		case R.id.top_right:
			try {
				// Toggle: when rows exist for this newsid they are all deleted; otherwise one row
				// is saved holding the whole News as fastjson text.
				List<CollectNews> collectNews = dbUtils.findAll(Selector.from(CollectNews.class).where("newsid", "=", newsContent.getNewsid()));
				if (collectNews != null && collectNews.size() > 0) {
					Utils.Toast(GeneralNewsDetailActivity.this, "已取消");
					dbUtils.deleteAll(collectNews);
					top_right.setImageResource(R.drawable.music_message_box);
				} else {
					CollectNews news = new CollectNews();
					news.setNewsid(newsContent.getNewsid());
					news.setMessage(com.alibaba.fastjson.JSONObject.toJSONString(newsContent));
					dbUtils.save(news);
					Utils.Toast(GeneralNewsDetailActivity.this, "收藏成功");
					top_right.setImageResource(R.drawable.music_message_box1);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;

		case R.id.message_share:
			String title = newsContent.getNewsName();
			String content = newsContent.getNewsName();
			String logo = Web.imageUrl;
			// 判断图片集合是否为空
			if (newsContent.getPictures() != null && newsContent.getPictures().size() > 0) {
				// Pictures are sorted in place by ascending addTime so the earliest added one
				// becomes the share image; without pictures the logo stays the bare Web.imageUrl
				// base.
				Collections.sort(newsContent.getPictures(), new Comparator<Picture>() {

					@Override
					public int compare(Picture lhs, Picture rhs) {
						return lhs.getAddTime().compareTo(rhs.getAddTime());
					}
				});
				logo = Web.imageUrl + newsContent.getPictures().get(0).getPictureUrl();
			}
			// Title and content are both the article name; the link is the share page under
			// Web.imageUrl with the newsid as id.
			ShareDialog.hintDialog(GeneralNewsDetailActivity.this, title, content, logo, Web.imageUrl
					+ "share/share_wiki.html?id=" + newsContent.getNewsid());
			break;
		}
	}

	private void shareBbq() {
		// Fetches the full article by newsid; only its newsHtml is kept, and the rest of
		// newsContent stays as read from preferences.
		SendRequest.shareBbq(newsContent.getNewsid(), new MyIAsynTask() {
			@Override
			public void updateUI(Map<String, String> map) {
				Utils.verify(GeneralNewsDetailActivity.this.getContext(), map, new BaseVerifyCallBack() {
					@Override
					public void callBack() {
					}

					@Override
					public void callBack(String content) {
						News news = com.alibaba.fastjson.JSONObject.parseObject(content, News.class);
						List<Map<String, String>> imageVideo = new ArrayList<Map<String, String>>();
						imageVideo = Utils.getImageVideoMap(news.getNewsHtml());
						// The HTML must be stored before loadContent, which reads it from
						// newsContent.
						newsContent.setNewsHtml(news.getNewsHtml());
						loadContent();
					}
				});
			}

			@Override
			public void onFinish() {
				// 没取到正文(网络或服务器出错): 收起加载框, 显示提示
				if (webViewController == null) {
					loadingDialog.dismiss();
					mNewsdetailWebview.loadData("暂时无法获取百科知识详情", "text/html; charset=UTF-8", null);
				}
			}

			@Override
			public void error(Throwable ex) {
			}
		});
	}

	private void initWebView() {
		// JavaScript is turned on for the article page before this WebView is handed to
		// WebViewController.
		mNewsdetailWebview.getSettings().setJavaScriptEnabled(true);
		// gbk is the fallback encoding for pages that do not declare one.
		mNewsdetailWebview.getSettings().setDefaultTextEncodingName("gbk");
		// SINGLE_COLUMN lays the content out to the WebView's width.
		mNewsdetailWebview.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		mNewsdetailWebview.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// links inside the article are not followed
				return true;
			}
		});
	}

	private void loadContent() {
		initWebView();
		// Dismissed before rendering, so the spinner also closes on the error branches below.
		loadingDialog.dismiss();
		try {
			if (newsContent != null) {
				String content = newsContent.getNewsHtml();
				// isShowPicture decides whether the controller loads images; the HTML comes from
				// the shareBbq response.
				webViewController = new WebViewController(GeneralNewsDetailActivity.this, mNewsdetailWebview, content, isShowPicture);
				// The image-click listener has an empty body, so tapping an image opens nothing.
				webViewController.setShowImageClickListener(new WebViewController.ShowImageClickListener() {
					@Override
					public void onClick(JSONArray imageUrlArray) {
					}
				});
				webViewController.start();
			} else {
				// Same fallback text as onFinish, for a missing article or an exception while
				// building or starting the controller.
				mNewsdetailWebview.loadData("暂时无法获取百科知识详情", "text/html; charset=UTF-8", null);
			}
		} catch (Exception e) {
			mNewsdetailWebview.loadData("暂时无法获取百科知识详情", "text/html; charset=UTF-8", null);
		}
	}

	private void initFooter() {

	}

	private void refreshCollection() {
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

	}
}
