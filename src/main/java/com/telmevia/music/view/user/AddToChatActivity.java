/*
 * Lets the signed-in user pick friends for a chat group. A friend list fetched from the server
 * fills the ListView, and tapping a row inserts that friend into chatGroupBean's user list. The
 * grid above then redraws from that list, ending in an add icon. Both adapters are inner classes
 * that read the activity's fields directly, so the grid picks up changes to chatGroupBean each
 * time a new JoinGridAdapter is set. The top-right button needs at least one pick, then shows a
 * toast and closes the screen. addJoin and getChatGroupById also rebuild the grid after their
 * server replies.
 */
package com.telmevia.music.view.user;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.telmevia.music.bean.ChatGroup;
import com.telmevia.music.bean.ChatGroupBean;
import com.telmevia.music.bean.FriendsBean;
import com.telmevia.music.bean.UserTable;
import com.telmevia.music.ui.RoundImageView;
import com.telmevia.music.utils.MyIAsynTask;
import com.telmevia.music.utils.MyOnTime;
import com.telmevia.music.utils.Utils;
import com.telmevia.music.view.view.R;
import com.telmevia.music.web.SendRequest;
import com.iflytek.sunflower.FlowerCollector;
import com.telmevia.music.utils.SelectCallBcak;
import com.zenriro.base.library.inter.BaseVerifyCallBack;
import com.telmevia.music.ui.LoadingProgress;
import com.zenriro.base.library.ui.MyGridView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import me.imid.swipebacklayout.lib.app.SwipeBackActivity;
import com.telmevia.music.web.Web;

@ContentView(R.layout.activity_join_chat)
public class AddToChatActivity extends SwipeBackActivity {

	/**
	 * Built only once the friend list arrives, so it stays null until then.
	 */
	private UserFriendAdapter adapter;
	@ViewInject(R.id.listview)
	private ListView listview;
	@ViewInject(R.id.user_grid)
	private MyGridView user_grid;

	/**
	 * Row positions from the list view index into this list; the fetch replaces it with the same
	 * list object the adapter shows, so positions stay aligned.
	 */
	private List<FriendsBean> friendsBeans = new ArrayList<FriendsBean>();

	private ChatGroupBean chatGroupBean;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Sets the layout named by @ContentView and fills the @ViewInject fields, so it must run
		// before user_grid or listview is touched.
		ViewUtils.inject(this);
		
		// Starts from an empty group whose user count is 0; the grid reads its cells only from
		// chatGroupBean's user list.
		chatGroupBean = 

		new ChatGroupBean();
		
		ChatGroup chatGroup = new ChatGroup();
		chatGroup.setUserCount(0);
		List<UserTable> userTables = new ArrayList<UserTable>();
		chatGroupBean.setChatGroup(chatGroup);
		chatGroupBean.setUsers(userTables);

		// The chosen-users list always ends with this empty entry (drawn as the add icon), so a
		// size of 1 means nobody has been picked yet.
		UserTable userTable = new UserTable();
		userTable.setUserimage("");
		chatGroupBean.getUsers().add(userTable);

		user_grid.setAdapter(new JoinGridAdapter());

		getFriendsByState();

		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// Stays -1 unless a chosen user has the tapped friend's userid, in which case it
				// becomes 1.
				int nowin = -1;

				for (int i = 0; i < chatGroupBean.getUsers().size(); i++) {

					if (friendsBeans.get(position).getFriendUser().getUserid().equals(chatGroupBean.getUsers().get(i)
							.getUserid())) {
						nowin = 1;
						break;
					}
				}

				if (nowin == -1) {

					// Inserting at size minus one keeps the placeholder last: with [A,
					// placeholder], tapping B gives [A, B, placeholder].
					chatGroupBean.getUsers().add(chatGroupBean.getUsers().size() - 1, friendsBeans.get(position).getFriendUser());
					// A fresh adapter is set rather than notifying, so the grid re-reads the whole
					// list.
					user_grid.setAdapter(new JoinGridAdapter());
				} else {

					Utils.Toast(AddToChatActivity.this, "已经在群组");
				}
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reports this screen's resume and pause to FlowerCollector as matched pairs.
		FlowerCollector.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		FlowerCollector.onPause(this);
	}

	@OnClick({ R.id.top_back, R.id.top_right })
	public void onCLick(View view) {

		switch (view.getId()) {
		case R.id.top_back:

			finish();
			break;

		case R.id.top_right:

			// Only the placeholder is present, so nothing was picked; the toast shows and the
			// screen stays open.
			if (chatGroupBean.getUsers().size() == 1) {

				Utils.Toast(this, "还没有选择人员");
				return;
			}

			Utils.Toast(getContext(), "添加成功");

			finish();

			// Only the no-argument callback acts, hiding the loading dialog; the map callback is
			// empty.
			MyOnTime myOnTime = new MyOnTime(3000, 1000, new SelectCallBcak() {

				@Override
				public void callBack(Map<String, Object> map) {

				}

				@Override
				public void callBack() {
					LoadingProgress.hideProgressDialog();
				}
			});
			myOnTime.start();
			break;
		}
	}

	/**
	 * 获取好友列表
	 */
	private void getFriendsByState() {

		// Asks for the current user's friends; only when Utils.verify hands back a JSON string is
		// it parsed into FriendsBean objects and a new adapter attached, while the finish and
		// error callbacks do nothing.
		SendRequest.getFriendsByState(this, 1, 999999, "(2)", Utils.getUser().getUserid(), new MyIAsynTask() {

			@Override
			public void updateUI(Map<String, String> map) {

				Utils.verify(AddToChatActivity.this, map, new BaseVerifyCallBack() {

					@Override
					public void callBack(String string) {

						friendsBeans = JSONArray.parseArray(string, FriendsBean.class);
						adapter = new UserFriendAdapter(getContext(), friendsBeans);
						listview.setAdapter(adapter);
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
	 * 增加加入群组
	 * 
	 * @param count
	 */
	private void addJoin(int count, String userid, final UserTable userTable) {

		// Sends the group id, user id and count; on the verified no-argument callback it shows a
		// toast and inserts userTable before the placeholder, and onFinish hides the loading
		// dialog.
		SendRequest.addChatGroup(chatGroupBean.getChatGroup().getGroupId(), userid, count, new MyIAsynTask() {

			@Override
			public void updateUI(Map<String, String> map) {

				Utils.verify(AddToChatActivity.this, map, new BaseVerifyCallBack() {

					@Override
					public void callBack(String string) {

					}

					@Override
					public void callBack() {

						Utils.Toast(AddToChatActivity.this, "加入成功");

						chatGroupBean.getUsers().add(chatGroupBean.getUsers().size() - 1, userTable);
						user_grid.setAdapter(new JoinGridAdapter());
					}
				});
			}

			@Override
			public void onFinish() {

				LoadingProgress.hideProgressDialog();
			}

			@Override
			public void error(Throwable throwable) {

			}
		});
	}

	/**
	 * 根据群号获取群组
	 */
	private void getChatGroupById() {

		SendRequest.getChatGroupById(this.chatGroupBean.getChatGroup().getGroupId(), new MyIAsynTask() {

			@Override
			public void updateUI(Map<String, String> map) {

				Utils.verify(AddToChatActivity.this, map, new BaseVerifyCallBack() {

					@Override
					public void callBack(String string) {

						// Keeps only the first group of the parsed array and replaces
						// chatGroupBean wholesale; an empty array makes get(0) throw.
						List<ChatGroupBean> chatGroupBeans = JSONArray.parseArray(string, ChatGroupBean.class);
						chatGroupBean = chatGroupBeans.get(0);
						user_grid.setAdapter(new JoinGridAdapter());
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
	 * 已选成员头像网格
	 */
	class JoinGridAdapter extends BaseAdapter {

		@Override
		public int getCount() {

			// Counts the placeholder too, so the grid has one more cell than there are chosen
			// users.
			return chatGroupBean.getUsers().size();
		}

		@Override
		public Object getItem(int position) {

			return chatGroupBean.getUsers().get(position);
		}

		@Override
		public long getItemId(int position) {

			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// The holder is declared inside getView; each inflated cell stores one in its tag, so
			// reused cells skip injection.
			class GirdHolder {

				@ViewInject(R.id.user_image)
				private RoundImageView user_image;

			}

			GirdHolder girdHolder = new GirdHolder();

			if (convertView == null) {
				convertView = LayoutInflater.from(AddToChatActivity.this).inflate(R.layout.item_join_gridview_item,
						null);
				girdHolder = new GirdHolder();
				ViewUtils.inject(girdHolder, convertView);
				convertView.setTag(girdHolder);
			} else {
				girdHolder = (GirdHolder) convertView.getTag();
			}

			// Each avatar is a square a sixth of the screen width minus 10, e.g. 1080 px wide
			// gives 170 px.
			Utils.changeViewWidthAndHeight(1, girdHolder.user_image, Utils.getWidth(AddToChatActivity.this) / 6 - 10,
					Utils.getWidth(AddToChatActivity.this) / 6 - 10);

			// The last cell is the placeholder and shows the add icon instead of loading an image.
			if (position == chatGroupBean.getUsers().size() - 1) {

				girdHolder.user_image.setImageResource(R.drawable.music_addfriend_add);
			} else {

				// Grid avatars use the Web.imageAppUrl prefix, while the friend rows use
				// Web.imageUrl.
				Utils.ImageLoadler(girdHolder.user_image,
						Web.imageAppUrl + chatGroupBean.getUsers().get(position).getUserimage(),
						Utils.getDisplayImageOptions());

			}

			return convertView;
		}
	}

	/**
	 * 好友列表
	 */
	class UserFriendAdapter extends BaseAdapter implements SectionIndexer {

		private List<FriendsBean> list = null;
		private Context mContext;

		public UserFriendAdapter(Context mContext, List<FriendsBean> list) {
			this.mContext = mContext;
			this.list = list;
		}

		/**
		 * 当ListView数据发生变化时,调用此方法来更新ListView
		 * 
		 * @param list
		 */
		public void updateListView(List<FriendsBean> list) {
			// Replaces the backing list and notifies, so the ListView redraws from the new data.
			this.list = list;
			notifyDataSetChanged();
		}

		public int getCount() {
			return this.list.size();
		}

		public Object getItem(int position) {
			return list.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View view, ViewGroup arg2) {
			ViewHolder viewHolder = null;
			final FriendsBean mContent = list.get(position);
			if (view == null) {
				viewHolder = new ViewHolder();
				view = LayoutInflater.from(mContext).inflate(R.layout.item_user_friend_item, null);
				viewHolder.tvTitle = (TextView) view.findViewById(R.id.title);
				viewHolder.tvLetter = (TextView) view.findViewById(R.id.catalog);
				viewHolder.user_image = (RoundImageView) Utils.bingView(view, R.id.user_image);
				viewHolder.lins = (LinearLayout) Utils.bingView(view, R.id.lins);
				view.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) view.getTag();
			}

			// 根据position获取分类的首字母的Char ascii值
			int section = getSectionForPosition(position);

			// 如果当前位置等于该分类首字母的Char的位置 ，则认为是第一次出现
			if (position == getPositionForSection(section)) {
				// A letter header shows only on the first row of each letter: for pinyin "an",
				// "Bo", "bai" the sections are 65, 66, 66, so row 2 finds 66 first at row 1 and
				// shows the lins divider instead.
				viewHolder.tvLetter.setVisibility(View.VISIBLE);
				viewHolder.tvLetter.setText(mContent.getPinyin());
				viewHolder.lins.setVisibility(View.GONE);
			} else {
				viewHolder.lins.setVisibility(View.VISIBLE);
				viewHolder.tvLetter.setVisibility(View.GONE);
			}

			// Falls back to the login name when Utils.isNull reports the nickname empty.
			if (Utils.isNull(list.get(position).getFriendUser().getNickname())) {

				viewHolder.tvTitle.setText(list.get(position).getFriendUser().getUserlogin());
			} else {

				viewHolder.tvTitle.setText(list.get(position).getFriendUser().getNickname());
			}

			// Casts mContext to Activity, so the adapter must be built with an Activity; avatars
			// are squares a seventh of the screen width, 154 px on a 1080 px screen.
			Utils.changeViewWidthAndHeight(1, viewHolder.user_image, Utils.getWidth((Activity) mContext) / 7,
					Utils.getWidth((Activity) mContext) / 7);

			Utils.ImageLoadler(viewHolder.user_image, Web.imageUrl + mContent.getFriendUser().getUserimage(),
					Utils.getDisplayImageOptions());
			return view;

		}

		class ViewHolder {
			TextView tvLetter;
			TextView tvTitle;
			RoundImageView user_image;
			LinearLayout lins;
		}

		/**
		 * 根据ListView的当前位置获取分类的首字母的Char ascii值
		 */
		public int getSectionForPosition(int position) {

			// Returns the upper-cased char as an int, e.g. 'z' gives 90, as getPositionForSection
			// compares it.
			return list.get(position).getPinyin().toUpperCase().charAt(0);
		}

		/**
		 * 根据分类的首字母的Char ascii值获取其第一次出现该首字母的位置
		 */
		public int getPositionForSection(int section) {
			// Scans from the top, so each row's header check can cost one pass over the whole
			// list.
			for (int i = 0; i < getCount(); i++) {
				String sortStr = list.get(i).getPinyin();
				// Upper-cases before comparing, as getSectionForPosition does.
				char firstChar = sortStr.toUpperCase().charAt(0);
				if (firstChar == section) {
					return i;
				}
			}

			// No row starts with that letter.
			return -1;
		}

		/**
		 * 提取英文的首字母，非英文字母用#代替。
		 * 
		 * @param str
		 * @return
		 */
		private String getAlpha(String str) {
			// A blank or empty str makes substring throw; "bob" gives "B", and a string starting
			// with a digit gives "#".
			String sortStr = str.trim().substring(0, 1).toUpperCase();
			// 正则表达式，判断首字母是否是英文字母
			if (sortStr.matches("[A-Z]")) {
				return sortStr;
			} else {
				return "#";
			}
		}

		@Override
		public Object[] getSections() {

			// No section array is supplied; only the two position mappings above carry the
			// indexing.
			return null;
		}
	}
}
