/*
 * Shows another user's profile and that user's posts, and lets the viewer add them as a friend or
 * open a chat with them. onCreate parses the user passed in the Intent, fills a list header with
 * name, avatar, signature and sex icon, then starts two async requests. checkFriend decides which
 * of the add-friend and chat buttons is visible, and getAllBabeGroupList fills BabeCircleAdapter
 * with the user's posts. Clicks on the add button call addFriend, which closes the screen once the
 * server confirms.
 */
package com.telmevia.music.view.user;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.appsdk.advancedimageview.AdvancedImageView;
import com.telmevia.music.bean.News;
import com.telmevia.music.bean.UserTable;
import com.telmevia.music.ui.LoadingProgress;
import com.telmevia.music.ui.RoundImageView;
import com.telmevia.music.utils.MyIAsynTask;
import com.telmevia.music.utils.Utils;
import com.telmevia.music.view.ChatActivity;
import com.telmevia.music.view.view.R;
import com.telmevia.music.web.SendRequest;
import com.iflytek.sunflower.FlowerCollector;
import com.zenriro.base.library.inter.BaseVerifyCallBack;
import com.telmevia.music.ui.MyListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import me.imid.swipebacklayout.lib.app.SwipeBackActivity;
import com.telmevia.music.web.Web;

@ContentView(R.layout.activity_friend_message)
public class FriendMessageActivity extends SwipeBackActivity {

	@ViewInject(R.id.top_title)
	private TextView top_title;
	@ViewInject(R.id.listview)
	private MyListView listview;
	/**
	 * Created in onCreate before any request starts, so the async post callback always has an
	 * adapter to append to.
	 */
	private BabeCircleAdapter babeCircleAdapter;
	// 需要设置的头信息
	@ViewInject(R.id.user_name)
	private TextView user_name;// 性别\昵称
	@ViewInject(R.id.user_image)
	private RoundImageView user_image;// 头像
	@ViewInject(R.id.user_image_back)
	private RoundImageView user_image_back;
	@ViewInject(R.id.user_beizhu)
	private EditText user_beizhu;// 备注
	@ViewInject(R.id.user_nick)
	private TextView user_nick;// 签名
	@ViewInject(R.id.add_friend)
	private TextView add_friend;
	@ViewInject(R.id.to_chat)
	private TextView to_chat;

	/**
	 * Server-side id filter for the post request, built as the user id in parentheses; for
	 * example, user id 42 gives "(42)".
	 */
	private String ids;

	/**
	 * Replaced in onCreate by the user parsed from the "usermessage" extra; every request and
	 * click handler reads from it.
	 */
	private UserTable userTable = new UserTable();

	/**
	 * The post request always asks for page 1 with this huge page size, so all posts arrive in one
	 * response and there is no paging.
	 */
	private int nowpage = 1;

	private int pagesize = 9999999;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);

		// 头部
		View headerView = getLayoutInflater().inflate(
				R.layout.item_activity_friend_message_header, listview, false);
		// The profile views live in this header layout, not the activity layout, so the injected
		// fields are rebound to the header's views.
		listview.addHeaderView(headerView);
		user_name = (TextView) headerView.findViewById(R.id.user_name);
		user_image = (RoundImageView) headerView.findViewById(R.id.user_image);
		user_image_back = (RoundImageView) headerView
				.findViewById(R.id.user_image_back);
		user_nick = (TextView) headerView.findViewById(R.id.user_nick);
		user_beizhu = (EditText) headerView.findViewById(R.id.user_beizhu);
		// Default state until checkFriend answers: the add button shows and chat is hidden.
		to_chat.setVisibility(View.GONE);
		add_friend.setVisibility(View.VISIBLE);

		babeCircleAdapter = new BabeCircleAdapter();
		listview.setAdapter(babeCircleAdapter);

		// The extra must hold a JSON object for a UserTable, or the reads below have no user to
		// work with.
		userTable = JSONObject.parseObject(getIntent().getStringExtra(
				"usermessage"), UserTable.class);
		ids = "(" + userTable.getUserid() + ")";

		// The avatar is a fifth of the screen width, and its backing circle is 10 px larger; on a
		// 1080 px screen that is 216 and 226 px, leaving a 5 px ring on each side.
		Utils.changeViewWidthAndHeight(3, user_image,
				Utils.getWidth(this) / 5,
				Utils.getWidth(this) / 5);
		Utils.ImageLoadler(user_image, Web.imageAppUrl
				+ userTable.getUserimage(), Utils.getDisplayImageOptions());
		Utils.changeViewWidthAndHeight(3, user_image_back,
				Utils.getWidth(this) / 5 + 10,
				Utils.getWidth(this) / 5 + 10);
		// Without a nickname, the name is built from sex and baby name, e.g. sex 1 with baby name
		// "A" gives "A爸爸". Without a baby name, it uses the characters at index 7 to 10 of the
		// phone, so the phone needs at least 11 characters. Any sex other than 1 or 2 leaves the
		// name empty.
		if (Utils.isNull(userTable.getNickname())) {
			int sex = userTable.getSex();
			String phone = userTable.getPhone();
			String babyName = userTable.getBabyName();
			String nickName = "";
			if (sex == 1) {
				// 男
				if (!Utils.isNull(babyName)) {
					nickName = babyName + "爸爸";
				} else {
					nickName += "小呗爸爸" + phone.substring(7, 11);
				}
			} else if (sex == 2) {
				// 女
				if (!Utils.isNull(babyName)) {
					nickName = babyName + "妈妈";
				} else {
					nickName += "小呗妈妈" + phone.substring(7, 11);
				}
			}
			top_title.setText(nickName);
			user_name.setText(nickName);
		} else {
			top_title.setText(userTable.getNickname());
			user_name.setText(userTable.getNickname());
		}

		if (Utils.isNull(userTable.getSginature())) {
			user_nick.setText("");
		} else {
			user_nick.setText(userTable.getSginature());
		}
		// Only sex 1 gets the male icon; every other value, including 0, gets the female one.
		if (userTable.getSex() == 1) {

			Utils.chanegeDrawableRight(this, R.drawable.music_sex_nan,
					user_name);
		} else {

			Utils.chanegeDrawableRight(this, R.drawable.music_user_sex_nv,
					user_name);
		}

		// Both requests are async and independent, so their callbacks may arrive in either order.
		checkFriend();
		// 加载朋友圈
		getAllBabeGroupList();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 讯飞语音SDK中使用的
		FlowerCollector.onResume(this);
	}

	/**
	 * 在onPause().方法中添加代码
	 */
	@Override
	protected void onPause() {
		super.onPause();
		// 讯飞语音SDK中使用的
		FlowerCollector.onPause(this);
	}

	@OnClick({ R.id.top_back, R.id.add_friend, R.id.to_chat })
	public void onclick(View v) {
		switch (v.getId()) {
		case R.id.top_back:
			finish();
			break;
		case R.id.add_friend:
			// The dialog opened here is closed only in addFriend's onFinish.
			LoadingProgress.showProgressDialog(FriendMessageActivity.this,
					"添加中……");
			addFriend();
			break;
		case R.id.to_chat:
			Intent i = new Intent(FriendMessageActivity.this, ChatActivity.class);
			// The chat screen is keyed by the user's login, not the numeric user id.
			i.putExtra("userlogin", userTable.getUserlogin());
			startActivity(i);
			break;
		}
	}

	private void addFriend() {
		// Sends the viewer's id, the target's id and the trimmed remark from the header's edit
		// box.
		SendRequest.addFriend(FriendMessageActivity.this, Utils.getUser()
				.getUserid(), userTable.getUserid(), user_beizhu.getText()
				.toString().trim(), new MyIAsynTask() {

			@Override
			public void updateUI(Map<String, String> responseMap) {
				// Utils.verify picks the callback; the no-argument one marks success, which shows
				// a toast and closes this screen.
				Utils.verify(FriendMessageActivity.this, responseMap,
						new BaseVerifyCallBack() {

							@Override
							public void callBack(String responseString) {

							}

							@Override
							public void callBack() {
								Utils.Toast(FriendMessageActivity.this, "添加成功");
								FriendMessageActivity.this.finish();
							}
						});
			}

			@Override
			public void onFinish() {
				// Runs after the request whatever its outcome, so the progress dialog opened in
				// onclick is always dismissed.
				LoadingProgress.hideProgressDialog();
			}

			@Override
			public void error(Throwable throwable) {

			}
		});
	}

	private void checkFriend() {
		SendRequest.checkFriend(Utils.getUser().getUserid(),
				userTable.getUserid(), new MyIAsynTask() {

					@Override
					public void updateUI(Map<String, String> responseMap) {
						// A null map leaves the default buttons from onCreate. A success with an
						// empty "list" means not friends, so add shows. A success with a non-empty
						// list changes nothing. Any non-success response switches to the chat
						// button.
						if (responseMap != null) {
							if (Utils.success(responseMap)) {

								if (Utils.isNull(responseMap.get("list"))) {
									add_friend.setVisibility(View.VISIBLE);
									to_chat.setVisibility(View.GONE);
								}
							} else {
								add_friend.setVisibility(View.GONE);
								to_chat.setVisibility(View.VISIBLE);
							}
						}
					}

					@Override
					public void onFinish() {

					}

					@Override
					public void error(Throwable throwable) {

					}
				});
	}

	private void getAllBabeGroupList() {
		SendRequest.getAllBabeGroupList(this, nowpage, pagesize, ids,
				new MyIAsynTask() {

					@Override
					public void updateUI(Map<String, String> responseMap) {
						// The string callback receives the post array JSON and passes the parsed
						// News list to the adapter.
						Utils.verify(responseMap, new BaseVerifyCallBack() {

							@Override
							public void callBack(String responseString) {
								List<News> list = JSONArray.parseArray(
										responseString, News.class);
								babeCircleAdapter.setList(list);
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

	/**
	 * Holds the posts and builds one row per post: a date, the text and up to three rows of three
	 * pictures.
	 */
	class BabeCircleAdapter extends BaseAdapter {

		private List<News> list = new ArrayList<News>();

		/**
		 * Appends rather than replaces, so each call adds to the posts already shown.
		 */
		public void setList(List<News> list) {
			this.list.addAll(list);
			this.notifyDataSetChanged();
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
		public View getView(int position, View convertView, ViewGroup parent) {

			// Rows are recycled: a new view gets a Holder injected and stored as its tag, and a
			// reused view gets it back from the tag.
			Holder holder = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(FriendMessageActivity.this)
						.inflate(R.layout.item_friend_item, null);
				holder = new Holder();
				ViewUtils.inject(holder, convertView);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			News obj = list.get(position);
			// Turns "yyyy-MM-dd HH:mm:ss" into month and day, e.g. month 3 day 5 becomes "03月05日".
			// If parsing fails, the stack trace is printed and the time view keeps the text of the
			// recycled row.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			SimpleDateFormat sdfMonthDay = new SimpleDateFormat("MM月dd");

			try {
				Date data = sdf.parse(obj.getTime());
				holder.item_user_time.setText(sdfMonthDay.format(data) + "日");
			} catch (ParseException e) {
				e.printStackTrace();
			}

			holder.bbq_message.setText(obj.getNewsContent());
			// A recycled row may still show an earlier post's pictures, so every picture row is
			// hidden and every bitmap cleared before this post's pictures load.
			holder.item_babe_circle_ll_first.setVisibility(View.GONE);
			holder.item_babe_circle_ll_second.setVisibility(View.GONE);
			holder.item_babe_circle_ll_third.setVisibility(View.GONE);

			holder.news_imageview1.setImageBitmap(null);
			holder.news_imageview2.setImageBitmap(null);
			holder.news_imageview3.setImageBitmap(null);
			holder.news_imageview4.setImageBitmap(null);
			holder.news_imageview5.setImageBitmap(null);
			holder.news_imageview6.setImageBitmap(null);
			holder.news_imageview7.setImageBitmap(null);
			holder.news_imageview8.setImageBitmap(null);
			holder.news_imageview9.setImageBitmap(null);

			int counts = obj.getPictures() == null ? 0 : obj.getPictures().size();
			Log.e("BabeCircleAdapter", counts + "-------------" + position);

			// Pictures load only when the list is non-empty and its first URL is set; otherwise
			// all three picture rows stay hidden.
			if (obj.getPictures() != null && !obj.getPictures().isEmpty()
					&& !Utils.isNull(obj.getPictures().get(0).getPictureUrl()))// 说明有图片
			{
				Log.e("adapter", "》》》》》》这里是运行了的>>>>>>"
						+ obj.getPictures());
				holder.item_babe_circle_ll_first.setVisibility(View.VISIBLE);
				// Index 0 to 2 fill the first row, index 3 reveals the second row, and index 6
				// reveals the third. For example, 5 pictures show rows one and two, with slot six
				// left empty. Pictures past the ninth are never shown.
				for (int i = 0; i < counts; i++) {
					if (i == 0) {
						// 先取出0这个图片的地址
						Utils.ImageLoadler(holder.news_imageview1,
								Web.imageAppUrl
										+ obj.getPictures().get(0)
												.getPictureUrl(), Utils
										.getDisplayImageOptions());
					}
					if (i == 1) {
						Utils.ImageLoadler(holder.news_imageview2,
								Web.imageAppUrl
										+ obj.getPictures().get(1)
												.getPictureUrl(), Utils
										.getDisplayImageOptions());
					}
					if (i == 2) {
						Utils.ImageLoadler(holder.news_imageview3,
								Web.imageAppUrl
										+ obj.getPictures().get(2)
												.getPictureUrl(), Utils
										.getDisplayImageOptions());
					}
					if (i == 3) {
						holder.item_babe_circle_ll_second
								.setVisibility(View.VISIBLE);
						Utils.ImageLoadler(holder.news_imageview4,
								Web.imageAppUrl
										+ obj.getPictures().get(3)
												.getPictureUrl(), Utils
										.getDisplayImageOptions());
					}
					if (i == 4) {
						Utils.ImageLoadler(holder.news_imageview5,
								Web.imageAppUrl
										+ obj.getPictures().get(4)
												.getPictureUrl(), Utils
										.getDisplayImageOptions());
					}
					if (i == 5) {
						Utils.ImageLoadler(holder.news_imageview6,
								Web.imageAppUrl
										+ obj.getPictures().get(5)
												.getPictureUrl(), Utils
										.getDisplayImageOptions());
					}
					if (i == 6) {
						holder.item_babe_circle_ll_third
								.setVisibility(View.VISIBLE);
						Utils.ImageLoadler(holder.news_imageview7,
								Web.imageAppUrl
										+ obj.getPictures().get(6)
												.getPictureUrl(), Utils
										.getDisplayImageOptions());
					}
					if (i == 7) {
						Utils.ImageLoadler(holder.news_imageview8,
								Web.imageAppUrl
										+ obj.getPictures().get(7)
												.getPictureUrl(), Utils
										.getDisplayImageOptions());
					}
					if (i == 8) {
						Utils.ImageLoadler(holder.news_imageview9,
								Web.imageAppUrl
										+ obj.getPictures().get(8)
												.getPictureUrl(), Utils
										.getDisplayImageOptions());
					}
				}
			}
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

				}
			});
			return convertView;
		}

		class Holder {

			@ViewInject(R.id.item_user_time)
			private TextView item_user_time;

			@ViewInject(R.id.lin_one_tuwen)
			private LinearLayout lin_one_tuwen;

			@ViewInject(R.id.lin_tuwen)
			private LinearLayout lin_tuwen;

			@ViewInject(R.id.item_babe_circle_ll_first)
			private LinearLayout item_babe_circle_ll_first;
			@ViewInject(R.id.item_babe_circle_ll_second)
			private LinearLayout item_babe_circle_ll_second;
			@ViewInject(R.id.item_babe_circle_ll_third)
			private LinearLayout item_babe_circle_ll_third;

			// 图片1111111111111111111111111111111111111
			@ViewInject(R.id.news_imageview1)
			private AdvancedImageView news_imageview1;

			@ViewInject(R.id.news_imageview2)
			private AdvancedImageView news_imageview2;
			// 图片33333333333333333333333333333333
			@ViewInject(R.id.news_imageview3)
			private AdvancedImageView news_imageview3;
			// 图片444444444444444444444444444444444
			@ViewInject(R.id.news_imageview4)
			private AdvancedImageView news_imageview4;
			// 图片55555555555555555555555555555555
			@ViewInject(R.id.news_imageview5)
			private AdvancedImageView news_imageview5;
			// 图片666666666666666666666666666666
			@ViewInject(R.id.news_imageview6)
			private AdvancedImageView news_imageview6;
			// 图片77777777777777777777777777777
			@ViewInject(R.id.news_imageview7)
			private AdvancedImageView news_imageview7;
			// 图片8888888888888888888888888888888
			@ViewInject(R.id.news_imageview8)
			private AdvancedImageView news_imageview8;
			// 图片999999999999999999999999999999
			@ViewInject(R.id.news_imageview9)
			private AdvancedImageView news_imageview9;

			@ViewInject(R.id.bbq_message)
			private TextView bbq_message;

		}
	}
}
