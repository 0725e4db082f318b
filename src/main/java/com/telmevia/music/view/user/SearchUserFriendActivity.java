/*
 * Filters the signed-in user's friends by keyword on the device, with no per-search request. In
 * onCreate, getFriend fetches the whole friend list once into friendsBeans. Afterwards, every text
 * change or search tap clears newFriendBeans and refills it from friendsBeans by substring match
 * on nickname or phone. The adapter was built on that same newFriendBeans instance, so refilling
 * it in place and calling notifyDataSetChanged is enough to redraw. Tapping a row opens a chat
 * with that friend and clears the box, which empties the results.
 */
package com.telmevia.music.view.user;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.telmevia.music.bean.FriendsBean;
import com.telmevia.music.utils.MyIAsynTask;
import com.telmevia.music.utils.Utils;
import com.telmevia.music.view.ChatActivity;
import com.telmevia.music.view.view.R;
import com.telmevia.music.web.SendRequest;
import com.dylan.uiparts.listview.DragListView;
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

/*
 * 聊天界面好友搜索查找
 */
@ContentView(R.layout.activity_search_userfriend)
public class SearchUserFriendActivity extends SwipeBackActivity implements
		TextWatcher {
	// 好友集合
	private List<FriendsBean> friendsBeans = new ArrayList<FriendsBean>();

	/**
	 * Filtered results shown by the list. The adapter holds this exact instance, so the list must
	 * be cleared and refilled, never reassigned.
	 */
	private List<FriendsBean> newFriendBeans = new ArrayList<FriendsBean>();
	@ViewInject(R.id.key_word_userfriend)
	private EditText key_word_userfriend;

	@ViewInject(R.id.top_back_userfriend)
	private ImageView imageView;

	@ViewInject(R.id.user_list_userfriend)
	private DragListView listView;

	@ViewInject(R.id.top_back_userfriend)
	private ImageView top_back_userfriend;
	@ViewInject(R.id.to_search_userfriend)
	private ImageView to_search_userfriend;
	/**
	 * Built when the activity object is constructed, passing the activity itself as the Context
	 * that getView later casts to Activity.
	 */
	UserFriendAdapter adapter = new UserFriendAdapter(newFriendBeans, this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		// The fetch is asynchronous. Until its reply arrives, friendsBeans is the empty initial
		// list and any filtering finds nothing.
		getFriend();
		key_word_userfriend.addTextChangedListener(this);
		// 设置数据
		listView.setAdapter(adapter);
	}

	@Override
	protected void onResume() {
		super.onResume();
		FlowerCollector.onResume(SearchUserFriendActivity.this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		FlowerCollector.onPause(SearchUserFriendActivity.this);
	}

	/**
	 * The back id is listed twice. Either way a back tap hides the keyboard and then finishes.
	 */
	@OnClick({ R.id.top_back_userfriend, R.id.to_search_userfriend,
			R.id.top_back_userfriend })
	public void OnClick(View view) {
		switch (view.getId()) {
		case R.id.top_back_userfriend: 
			hideKeyBoard();
			finish();
			break;
		case R.id.to_search_userfriend:
			// Cleared first because filterFriends only appends, so repeated taps would otherwise
			// duplicate rows.
			newFriendBeans.clear();
			if (!TextUtils.isEmpty(key_word_userfriend.getText().toString().trim())) {
				filterFriends(key_word_userfriend.getText().toString().trim());
			}
				
			adapter.notifyDataSetChanged();
			// Hides the keyboard when anything matched, otherwise shows a "no such friend" toast.
			if(newFriendBeans.size()>0){
				hideKeyBoard();
			}else{
				Utils.Toast(this, "暂无该好友");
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
			imm.hideSoftInputFromWindow(key_word_userfriend.getWindowToken(), 0);
		}
	}

	/*
	 * 获取用户的好友集合
	 */
	public void getFriend() {
		// Page 1 with a size of 999999 pulls the whole list in a single request. The other
		// arguments are passed through unchanged.
		SendRequest.getFriendsByState(SearchUserFriendActivity.this, 1, 999999,
				"(" + 2 + ")", Utils.getUser().getUserid(), new MyIAsynTask() {
					@Override
					public void updateUI(Map<String, String> map) {
						Utils.verify(SearchUserFriendActivity.this, map,
								new BaseVerifyCallBack() {
									@Override
									public void callBack(String string) {
										// Replaces the list reference. filterFriends reads the
										// field on each call, so the next filter uses the new
										// data, but results already shown stay until the text
										// changes again.
										friendsBeans = JSONArray.parseArray(
												string, FriendsBean.class);
									}
					
									@Override
									public void callBack() {
								
									}
								});
						
					}

					@Override
					public void onFinish() {
					
					}

					@Override
					public void error(Throwable throwable) {
					
					}
				});
	}

	class UserFriendAdapter extends BaseAdapter {

		private List<FriendsBean> list;
		private Context context;

		public UserFriendAdapter(List<FriendsBean> list, Context context) {

			this.context = context;
			this.list = list;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			FriendsBean mContent = list.get(position);
			ViewHolder viewHolder;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.item_search_userfriend, null);
				viewHolder.imageView = (ImageView) convertView
						.findViewById(R.id.user_image_searchfriend);
				viewHolder.text = (TextView) convertView
						.findViewById(R.id.title_searchfriend);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// Shows the nickname, or the phone number when the nickname is empty.
			String nickName = list.get(position).getFriendUser().getNickname();
			if (!TextUtils.isEmpty(nickName)) {
				viewHolder.text.setText(nickName);
			} else {
				viewHolder.text.setText(list.get(position).getFriendUser()
						.getPhone());
			}
			// The avatar is made square at one seventh of the screen width.
			Utils.changeViewWidthAndHeight(1, viewHolder.imageView,
					Utils.getWidth((Activity) context) / 7,
					Utils.getWidth((Activity) context) / 7);
			// Same avatar rule as elsewhere: an empty value uses the base URL, a value containing
			// "http" is used as is, and anything else is appended to the base.
			if (Utils.isNull(mContent.getFriendUser().getUserimage())) {
				Utils.ImageLoadler(viewHolder.imageView,
						Web.imageAppUrl,
						Utils.getDisplayImageOptions());
			} else if (mContent.getFriendUser().getUserimage().contains("http")) {
				Utils.ImageLoadler(viewHolder.imageView, mContent
						.getFriendUser().getUserimage(), Utils
						.getDisplayImageOptions());
			} else {
				Utils.ImageLoadler(
						viewHolder.imageView,
						Web.imageAppUrl
								+ mContent.getFriendUser().getUserimage(),
						Utils.getDisplayImageOptions());
			}
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					Intent intent = new Intent(context, ChatActivity.class);

					// The chat screen receives the friend's login under "userlogin".
					intent.putExtra("userlogin",
							list.get(position).getFriendUser().getUserlogin());
					context.startActivity(intent);
					// Clearing the box fires onTextChanged, which empties newFriendBeans.
					key_word_userfriend.setText("");

				}
			});
			return convertView;
		}
	}

	/**
	 * Caches the two row views found by id so recycled rows skip findViewById.
	 */
	static final class ViewHolder {
		ImageView imageView;
		TextView text;
	}

	/**
	 * Appends every friend whose nickname, or failing that whose phone, contains the keyword. The
	 * match is case-sensitive. Because of the else-if, a friend matching both fields is added
	 * once. Example: "an" matches the nickname "Dan". The list is not cleared here, so callers
	 * clear it first.
	 */
	public void filterFriends(String keyword) {
		for (int i = 0; i < friendsBeans.size(); i++) {
			if (!TextUtils.isEmpty(friendsBeans.get(i).getFriendUser()
					.getNickname())
					&& friendsBeans.get(i).getFriendUser().getNickname()
							.contains(keyword)) {
				newFriendBeans.add(friendsBeans.get(i));
			} else if (!TextUtils.isEmpty(friendsBeans.get(i).getFriendUser()
					.getPhone())
					&& friendsBeans.get(i).getFriendUser().getPhone()
							.contains(keyword)) {
				newFriendBeans.add(friendsBeans.get(i));
			}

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
		// Filters on the untrimmed text, whereas the search button trims. A box holding only
		// spaces matches names or phones that contain spaces.
		newFriendBeans.clear();
		if (!TextUtils.isEmpty(s)) {
			filterFriends(s.toString());
		}

		adapter.notifyDataSetChanged();
	}

}
