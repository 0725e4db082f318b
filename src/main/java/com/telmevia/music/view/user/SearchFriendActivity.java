/*
 * Searches other users by keyword as it is typed, pages in more results when the list is pulled
 * up, and shows each user with an avatar, nickname, a status line and a rounded distance. Each
 * text change clears userList, resets nowpage to 1, raises searchTimes and sends a request. A
 * reply is appended only if the searchTimes value captured when it was sent still matches, so only
 * results for the latest keyword land in the list. A pull-up raises nowpage and requests the next
 * page for the trimmed keyword, appending to the same list. The adapter reads userList directly,
 * so each change to the list is followed by notifyDataSetChanged.
 */
package com.telmevia.music.view.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.telmevia.music.bean.UserTable;
import com.telmevia.music.ui.LoadingProgress;
import com.telmevia.music.ui.RoundImageView;
import com.telmevia.music.utils.MyIAsynTask;
import com.telmevia.music.utils.Utils;
import com.telmevia.music.view.view.R;
import com.telmevia.music.web.SendRequest;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.iflytek.sunflower.FlowerCollector;
import com.zenriro.base.library.inter.BaseVerifyCallBack;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import me.imid.swipebacklayout.lib.app.SwipeBackActivity;
import com.telmevia.music.web.Web;

/**
 * 现在用户查找
 */
@ContentView(R.layout.activity_search_friend)
public class SearchFriendActivity extends SwipeBackActivity implements
		PullToRefreshBase.OnRefreshListener<ListView>,TextWatcher {

	/**
	 * Search box whose text drives both the per-keystroke search in onTextChanged and the paging
	 * in onRefresh.
	 */
	@ViewInject(R.id.key_word)
	private EditText key_word;
	@ViewInject(R.id.user_list)
	private PullToRefreshListView pullToRefreshListView;
	/**
	 * Draws rows straight from userList and keeps no copy of its own.
	 */
	private ExchangeCentreAdapter exchangeCentreAdapter;
	@ViewInject(R.id.to_search)
	private ImageView to_search;
	/**
	 * Results for the current keyword across all loaded pages. It is cleared on each text change
	 * and appended to by each accepted reply.
	 */
	private List<UserTable> userList = new ArrayList<UserTable>();
	/**
	 * Pages are 1-based. onRefresh increments this before it requests, so the first pull-up asks
	 * for page 2. A text change starts again at page 1.
	 */
	private int nowpage = 1;
	/**
	 * Rows asked for per request, sent together with nowpage.
	 */
	private int pagesize = 20;
	/**
	 * Raised on every text change; a reply to a request sent before the latest change is dropped.
	 */
	private int searchTimes = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		// Only pulling from the bottom is enabled, so onRefresh always means "load the next page".
		pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		pullToRefreshListView.getLoadingLayoutProxy(false, true);
		pullToRefreshListView.setOnRefreshListener(this);

		key_word.addTextChangedListener(this);
		
		exchangeCentreAdapter = new ExchangeCentreAdapter();
		pullToRefreshListView.setAdapter(exchangeCentreAdapter);
	}

	@Override
	protected void onResume() {
		super.onResume();
		FlowerCollector.onResume(SearchFriendActivity.this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		FlowerCollector.onPause(SearchFriendActivity.this);
	}

	@OnClick({ R.id.top_back, R.id.to_search })
	public void onCLick(View view) {
		switch (view.getId()) {
		case R.id.top_back:
			finish();
			break;
		case R.id.to_search:
			// An empty or whitespace-only keyword shows an inline error and sends nothing.
			if (TextUtils.isEmpty(key_word.getText().toString().trim())) {

				CharSequence html = Html
						.fromHtml("<font color='black'>请输入用户名</font>");
				key_word.setError(html);
				key_word.setFocusable(true);
				return;
			}
			// The button sends no request, because searching already happens while typing. It only
			// checks what has loaded so far: it hides the keyboard if there are results and
			// otherwise shows a "no such user" toast.
			if(userList.size()>0){
				hideKeyBoard();
			}else{
				Toast.makeText(SearchFriendActivity.this, "暂无该用户信息", Toast.LENGTH_SHORT).show();
			}
			break;

		default:
			break;
		}
	}

	public void hideKeyBoard() {
		InputMethodManager imm = (InputMethodManager) this
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm.isActive()) {
			imm.hideSoftInputFromWindow(key_word.getWindowToken(), 0);
		}
	}

	/**
	 * Requests page nowpage of size pagesize for the keyword. The outcome reaches the list through
	 * updateUI, and onFinish closes the loading dialog and the pull spinner.
	 */
	public void getUserByKey(String key_word) {
		// Snapshot of the search counter when the request is made, compared with the live value
		// once the reply arrives.
		final int times = searchTimes;
		SendRequest.getuserByKey(
				SearchFriendActivity.this, nowpage, pagesize, key_word,
				new MyIAsynTask() {

					@Override
					public void updateUI(Map<String, String> map) {
						Utils.verify(map, new BaseVerifyCallBack() {

							@Override
							public void callBack(String string) {
								// Example: typing "a" sets searchTimes to 1 and typing "ab" sets
								// it to 2. The reply for "a" carries 1, which differs from 2, so
								// it is dropped and cannot mix into the "ab" results.
								if (times != searchTimes) {
									return;
								}
								// Appends rather than replaces, so each page adds to the rows
								// already loaded.
								userList.addAll(JSONArray.parseArray(string,
										UserTable.class));
								// 结果中去掉当前登录用户自己
								for (int i = 0; i < userList.size(); i++) {
									if (userList.get(i).getUserid().equals(Utils
											.getUser().getUserid())) {
										userList.remove(i);
									}
								}
								exchangeCentreAdapter.notifyDataSetChanged();
							}

							@Override
							public void callBack() {
							}
						});

					}

					@Override
					public void onFinish() {

						// Ends the pull-to-refresh state so the list can be pulled again for a
						// later page.
						LoadingProgress.hideProgressDialog();
						exchangeCentreAdapter.notifyDataSetChanged();
						pullToRefreshListView.onRefreshComplete();
					}

					@Override
					public void error(Throwable error) {

					}
				});
	}

	/**
	 * Rounds a distance up to a display bucket, and the caller appends "m". Example: 650 gives
	 * "<700", 1500 gives "<2000", 5000 or more gives ">5000", and any value below 500, including a
	 * negative one, gives "<500". The ranges do not overlap, so at most one branch sets the
	 * result.
	 */
	private String getJuLi(long juli) {
		String jg = "";

		if (juli < 500) {
			jg = "<500";
		}
		if (juli >= 500 && juli < 600) {
			jg = "<600";

		}
		if (juli >= 600 && juli < 700) {
			jg = "<700";
		}
		if (juli >= 700 && juli < 800) {
			jg = "<800";
		}
		if (juli >= 800 && juli < 900) {
			jg = "<900";
		}
		if (juli >= 900 && juli < 1000) {
			jg = "<1000";
		}
		if (juli >= 1000 && juli < 2000) {
			jg = "<2000";
		}
		if (juli >= 2000 && juli < 5000) {
			jg = "<5000";
		}
		if (juli >= 5000) {
			jg = ">5000";
		}

		return jg;
	}

	class ExchangeCentreAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return userList.size();
		}

		@Override
		public Object getItem(int position) {
			return userList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			Holder holder;
			// Inflates a row only when none is recycled, then keeps the injected Holder in the
			// view's tag for reuse.
			if (convertView == null) {
				convertView = LayoutInflater.from(SearchFriendActivity.this)
						.inflate(R.layout.item_exchange_centre, null);
				holder = new Holder();
				ViewUtils.inject(holder, convertView);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			// Makes the avatar square, one fifth of the screen width on each side.
			Utils.changeViewWidthAndHeight(1, holder.user_image,
					Utils.getWidth(SearchFriendActivity.this) / 5, Utils.getWidth(SearchFriendActivity.this) / 5);
			// Picks the avatar source. An empty image uses Web.imageAppUrl alone, a value
			// containing "http" is used as the full URL, and anything else is treated as a path
			// appended to Web.imageAppUrl.
			if (Utils.isNull(userList.get(position).getUserimage())) {
				Utils.ImageLoadler(holder.user_image,
						Web.imageAppUrl,
						Utils.getDisplayImageOptions());
			} else if (userList.get(position).getUserimage().contains("http")) {
				Utils.ImageLoadler(holder.user_image, userList.get(position)
						.getUserimage(), Utils.getDisplayImageOptions());
			} else {
				Utils.ImageLoadler(holder.user_image,
						Web.imageAppUrl
								+ userList.get(position).getUserimage(),
						Utils.getDisplayImageOptions());
			}

			if (Utils.isNull(userList.get(position).getNickname())) {
				holder.name.setText("TA还没有昵称~");
			} else {
				holder.name.setText(userList.get(position).getNickname());
			}

			// A sex value of 1 picks the expectant-father prefix and any other value the
			// expectant-mother prefix. The suffix from getFetationDay is the same either way.
			if (userList.get(position).getSex() == 1) {
				holder.message.setText("成为准爸爸"
						+ Utils.getFetationDay(userList.get(position)
								.getJointime(), userList.get(position)
								.getInWeek()));
			} else {
				holder.message.setText("成为准妈妈"
						+ Utils.getFetationDay(userList.get(position)
								.getJointime(), userList.get(position)
								.getInWeek()));
			}
			// Both users' longitude and latitude are stored as strings and must parse as doubles
			// here. The distance is cut to a whole number before bucketing.
			long julis = (long) Utils.getDistance(Double.parseDouble(userList
					.get(position).getLongitude()), Double.parseDouble(userList
					.get(position).getLatitude()), Double.parseDouble(Utils
					.getUser().getLongitude()), Double.parseDouble(Utils
					.getUser().getLatitude()));
			holder.juli.setText("" + getJuLi(julis) + "m");
			// Opens the friend detail screen with this row's user passed as JSON under
			// "usermessage".
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {

					Intent intent = new Intent(SearchFriendActivity.this,
							FriendMessageActivity.class);
					intent.putExtra("usermessage",
							JSONObject.toJSONString(userList.get(position)));
					startActivity(intent);
					// Clearing the box fires onTextChanged, which empties userList and raises
					// searchTimes, so any reply still in flight is discarded.
					key_word.setText("");
				}
			});

			return convertView;
		}

		class Holder {

			@ViewInject(R.id.user_image)
			private RoundImageView user_image;
			@ViewInject(R.id.name)
			private TextView name;
			@ViewInject(R.id.message)
			private TextView message;
			@ViewInject(R.id.juli)
			private TextView juli;
		}
	}

	@Override
	public void afterTextChanged(Editable s) {

	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		userList.clear();
		exchangeCentreAdapter.notifyDataSetChanged();
		nowpage = 1;
		searchTimes++;
		// Text made only of spaces is not empty here, so it still sends a request, with the text
		// untrimmed.
		if (!TextUtils.isEmpty(s)) {
			getUserByKey(s.toString());
		} else {
			exchangeCentreAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		// The page number is raised before the keyword check, so a pull with an empty box still
		// moves nowpage forward even though nothing is sent.
		nowpage++;
		if (!TextUtils.isEmpty(key_word.getText().toString().trim())) {
			getUserByKey(key_word.getText().toString().trim());
		}
	}
}
