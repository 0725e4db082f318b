/*
 * Shows the members of a chat group and lets the user add followed friends to it. The group
 * arrives as JSON in the "message" intent extra. Its member list is sorted by user id and given
 * one blank trailing entry, which the grid draws as the add button. The friend list is loaded from
 * the server. Tapping a friend who is not yet a member sends the new member count and id list to
 * the server. On success the friend is inserted just before the trailing entry and the grid is
 * rebuilt.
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
import com.alibaba.fastjson.JSONObject;
import com.telmevia.music.bean.ChatGroupBean;
import com.telmevia.music.bean.FriendsBean;
import com.telmevia.music.bean.UserTable;
import com.telmevia.music.ui.RoundImageView;
import com.telmevia.music.utils.MyIAsynTask;
import com.telmevia.music.utils.Utils;
import com.telmevia.music.view.view.R;
import com.telmevia.music.web.SendRequest;
import com.iflytek.sunflower.FlowerCollector;
import com.zenriro.base.library.inter.BaseVerifyCallBack;
import com.telmevia.music.ui.LoadingProgress;
import com.zenriro.base.library.ui.MyGridView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import me.imid.swipebacklayout.lib.app.SwipeBackActivity;
import com.telmevia.music.web.Web;

/**
 * 功能描述：	加入讨论组
 */
@ContentView(R.layout.activity_join_chat)
public class JoinChatActivity extends SwipeBackActivity {
	
	@ViewInject(R.id.listview) private ListView listview ;
	@ViewInject(R.id.user_grid) private MyGridView user_grid ;
	/**
	 * Replaced wholesale when the friend request returns; the item-click handler indexes it by
	 * list position, so it must stay the same list the current UserFriendAdapter shows.
	 */
	private List<FriendsBean> friendsBeans = new ArrayList<FriendsBean>(); 
	private UserFriendAdapter adapter ;
	/**
	 * Shared by both adapters and the join logic; its users list always ends with the blank
	 * placeholder entry while this screen uses it.
	 */
	private ChatGroupBean chatGroupBean ;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		chatGroupBean = JSONObject.parseObject(getIntent().getStringExtra("message"), ChatGroupBean.class);
		// Ids are compared as strings, so the order is lexicographic: ids 9, 10 and 3 sort as
		// "10", "3", "9".
		Collections.sort(chatGroupBean.getUsers(), new Comparator<UserTable>() {
			@Override
			public int compare(UserTable lhs, UserTable rhs) {
				return lhs.getUserid().toString().compareTo(rhs.getUserid().toString()) ;
			}
		});
		// The placeholder is appended after sorting so that it stays last; JoinGridAdapter treats
		// the last position as the add button, and addJoin inserts new members at size() - 1 to
		// keep it there.
		UserTable user = new UserTable() ;
		user.setUserimage("");
		chatGroupBean.getUsers().add(user);
		user_grid.setAdapter(new JoinGridAdapter());
		getFriendsByState();
		
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				int index = -1 ;
				// The loop also visits the trailing placeholder; the equality check below treats
				// two null ids as equal.
				for(int i = 0 ; i < chatGroupBean.getUsers().size() ; i ++){
					Object friendId = friendsBeans.get(position).getFriendUser().getUserid() ;
					Object memberId = chatGroupBean.getUsers().get(i).getUserid() ;
					if(friendId == null ? memberId == null : friendId.equals(memberId)){
						// Any value other than -1 means the friend was found; only the -1
						// comparison below is read.
						index = 1 ;
						break ;
					}
				}
				if(index == -1){
					LoadingProgress.showProgressDialog(JoinChatActivity.this, "加入中……");
					// The new count is the current count plus one. The id string is the group's
					// comma-separated userids with the friend's id appended, e.g. "3,7" and friend
					// 12 give "3,7,12". The local member list, count and ids change only when the
					// server call succeeds.
					addJoin(chatGroupBean.getChatGroup().getUserCount()+1, chatGroupBean.getChatGroup().getUserids()+","+friendsBeans.get(position).getFriendUser().getUserid()+"", friendsBeans.get(position).getFriendUser());
				}else{
					Utils.Toast(JoinChatActivity.this, "已经在讨论组");
				}
			}
		});
	}
	@Override
	protected void onResume() {
		super.onResume();
		FlowerCollector.onResume(this);
	}
	@Override
	protected void onPause() {
		super.onPause();
		FlowerCollector.onPause(this);
	}
	@OnClick({R.id.top_back,R.id.top_right})
	public void onCLick(View v){
		switch (v.getId()) {
		case R.id.top_back:
			finish();
			break ;
		// Only shows a toast and closes; no request is made here, since each join has already been
		// sent when its friend was tapped.
		case R.id.top_right:
			Utils.Toast(JoinChatActivity.this, "添加成功");
			finish();
			break ;
		default :
			break ;
		}
	}
	/**
	 * 功能描述：获取关注好友列表
	 */
	private void getFriendsByState() {
		// Requests page 1 with a page size of 999999, so in practice the whole list comes back in
		// one page; the "(2)" state filter is passed through unchanged.
		SendRequest.getFriendsByState(this, 1, 999999, "(2)", Utils.getUser()
				.getUserid(), new MyIAsynTask() {

			@Override
			public void updateUI(Map<String, String> resultMap) {
				Utils.verify(JoinChatActivity.this, resultMap, new BaseVerifyCallBack() {

					@Override
					public void callBack(String json) {
						// A new adapter is built rather than updated, so the list and friendsBeans
						// always refer to the same parsed list.
						friendsBeans = JSONArray.parseArray(json, FriendsBean.class);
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
			public void error(Throwable ex) {

			}
		});
	}
	
	/**
	 * cont is the member count after the join, userid is the full comma-separated id list, and
	 * user is added to the grid only on success; the group then keeps cont and userid for the
	 * next join.
	 */
	private void addJoin(final int cont , final String userid , final UserTable user){
		// The progress dialog that the click handler opens is closed in onFinish, whatever the
		// outcome; error does nothing further.
		SendRequest.addChatGroup(chatGroupBean.getChatGroup().getGroupId(), userid, cont, new MyIAsynTask() {
			
			@Override
			public void updateUI(Map<String, String> resultMap) {
				Utils.verify(JoinChatActivity.this, resultMap, new BaseVerifyCallBack() {
					
					@Override
					public void callBack(String json) {
						
					}
					
					@Override
					public void callBack() {
						Utils.Toast(JoinChatActivity.this, "加入成功");
						chatGroupBean.getChatGroup().setUserCount(cont);
						chatGroupBean.getChatGroup().setUserids(userid);
						// Inserting at size() - 1 keeps the placeholder last: [3, 7, placeholder]
						// with friend 12 becomes [3, 7, 12, placeholder].
						chatGroupBean.getUsers().add(chatGroupBean.getUsers().size() - 1, user);
						// A fresh adapter makes the grid re-read the grown list.
						user_grid.setAdapter(new JoinGridAdapter());
					}
				});
			}
			
			@Override
			public void onFinish() {
				LoadingProgress.hideProgressDialog();
			}
			
			@Override
			public void error(Throwable ex) {
				
			}
		});
	}
	
	/**
	 * Reloads the group by id and replaces chatGroupBean with the first element of the parsed
	 * array; an empty array would throw at get(0).
	 */
	private void getChatGroupById(){
		SendRequest.getChatGroupById(chatGroupBean.getChatGroup().getGroupId(), new MyIAsynTask() {
			
			@Override
			public void updateUI(Map<String, String> resultMap) {
				Utils.verify(JoinChatActivity.this, resultMap, new BaseVerifyCallBack() {
					
					@Override
					public void callBack(String json) {
						List<ChatGroupBean> arr = JSONArray.parseArray(json, ChatGroupBean.class);
						chatGroupBean = arr.get(0) ;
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
			public void error(Throwable ex) {
				
			}
		});
	}
	
	/**
	 * The grid has one cell per entry in the group's users list, including the trailing
	 * placeholder.
	 */
	class JoinGridAdapter extends BaseAdapter{

		@Override
		public int getCount() {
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
			GirdHolder gh = new GirdHolder() ;
			if(convertView == null){
				convertView = LayoutInflater.from(JoinChatActivity.this).inflate(R.layout.item_join_gridview_item, null) ;
				gh = new GirdHolder() ;
				ViewUtils.inject(gh, convertView) ;
				convertView.setTag(gh);
			}else{
				gh = (GirdHolder) convertView.getTag() ;
			}
			// Each avatar is a square of one sixth of the screen width minus 10; on a
			// 720-pixel-wide screen that is 720/6 - 10 = 110.
			Utils.changeViewWidthAndHeight(1, gh.user_image, Utils.getWidth(JoinChatActivity.this)/6-10, Utils.getWidth(JoinChatActivity.this)/6-10);
			// the last cell is the "add member" button
			if(position == chatGroupBean.getUsers().size()-1){
				gh.user_image.setImageResource(R.drawable.music_addfriend_add);
			}else{
				Utils.ImageLoadler(gh.user_image, Web.imageAppUrl+ chatGroupBean.getUsers().get(position).getUserimage(), Utils.getDisplayImageOptions());
			}
			return convertView;
		}
		
		class GirdHolder{
			@ViewInject(R.id.user_image) private RoundImageView user_image ;
		}
	}
	
	/**
	 * Lists the friends with a letter header at the first row of each pinyin initial; the sections
	 * are char codes of those initials.
	 */
	static class UserFriendAdapter extends BaseAdapter implements SectionIndexer {

	    private List<FriendsBean> list = null;
	    private Context mContext;
	    public UserFriendAdapter(Context mContext, List<FriendsBean> list) {
	        this.mContext = mContext;
	        this.list = list;
	    }

	    /**
	     * 当ListView数据发生变化时,调用此方法来更新ListView
	     * 
	     * */
	    public void updateListView(List<FriendsBean> list) {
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
	    	
	        FriendsBean mContent = list.get(position);
	        ViewHolder viewHolder = null;
	        if (view == null) {
	            viewHolder = new ViewHolder();
	            view = LayoutInflater.from(mContext).inflate(
	                    R.layout.item_user_friend_item, null);
	            viewHolder.tvTitle = (TextView) view.findViewById(R.id.title);
	            viewHolder.tvLetter = (TextView) view.findViewById(R.id.catalog);
	            viewHolder.user_image = (RoundImageView)Utils.bingView(view, R.id.user_image);
	            viewHolder.lins = (LinearLayout)Utils.bingView(view, R.id.lins);
	            view.setTag(viewHolder);
	        } else {
	            viewHolder = (ViewHolder) view.getTag();
	        }
	        // A header is shown only on the first row whose pinyin starts with the same upper-case
	        // letter. For "Anna", "Bob", "bee", rows 0 and 1 get headers and row 2 does not. The
	        // list must be grouped by initial for each header to sit at the start of its group.
	        int section = getSectionForPosition(position);
	        if (position == getPositionForSection(section)) {
	            viewHolder.tvLetter.setVisibility(View.VISIBLE);
	            viewHolder.tvLetter.setText(mContent.getPinyin());
	            viewHolder.lins.setVisibility(View.GONE);
	        } else {
	            viewHolder.lins.setVisibility(View.VISIBLE);
	            viewHolder.tvLetter.setVisibility(View.GONE);
	        }
	        // The login name is shown instead when Utils.isNull reports the nickname.
	        if(Utils.isNull(list.get(position).getFriendUser().getNickname())){
	        	viewHolder.tvTitle.setText(this.list.get(position).getFriendUser().getUserlogin());
	        }else{
	        	viewHolder.tvTitle.setText(this.list.get(position).getFriendUser().getNickname());
	        }
	        // mContext is cast to Activity here, so the adapter must be built with an Activity
	        // context; avatars are squares one seventh of the screen width.
	        Utils.changeViewWidthAndHeight(1, viewHolder.user_image, Utils.getWidth((Activity)mContext)/7, Utils.getWidth((Activity)mContext)/7);
	        // A missing image loads the bare image base URL. A value containing "http" is used as
	        // a full URL, and anything else is treated as a path under Web.imageAppUrl.
	        if(Utils.isNull(mContent.getFriendUser().getUserimage())){
	        	Utils.ImageLoadler(viewHolder.user_image, Web.imageAppUrl, Utils.getDisplayImageOptions());
	        }else{
	        	if(mContent.getFriendUser().getUserimage().contains("http")){
	        		Utils.ImageLoadler(viewHolder.user_image, mContent.getFriendUser().getUserimage(), Utils.getDisplayImageOptions());
	        	}else{
	        		Utils.ImageLoadler(viewHolder.user_image, Web.imageAppUrl+ mContent.getFriendUser().getUserimage(), Utils.getDisplayImageOptions());
	        	}
	        }
	        return view;

	    }

	    class ViewHolder {
	        TextView tvLetter;
	        TextView tvTitle;
	        RoundImageView user_image ;
	        LinearLayout lins ;
	    }

	    public int getSectionForPosition(int position) {
	        // The section is the char code of the pinyin's upper-cased first character, as
	        // getPositionForSection compares it, so pinyin must be non-empty.
	        return list.get(position).getPinyin().toUpperCase().charAt(0);
	    }

	    /**
	     * A linear scan from the top, so each getView call costs O(n) for this lookup.
	     */
	    public int getPositionForSection(int section) {
	        for (int i = 0; i < getCount(); i++) {
	            String sortStr = list.get(i).getPinyin();
	            char firstChar = sortStr.toUpperCase().charAt(0);
	            if (firstChar == section) {
	                return i;
	            }
	        }

	        // -1 means no row starts with that letter.
	        return -1;
	    }

	    /**
	     * Returns the upper-cased first character after trimming, or "#" if it is not A to Z: "
	     * bob" gives "B", "3d" gives "#". A string that is empty after trimming makes substring
	     * throw.
	     */
	    private String getAlpha(String str) {
	        String sortStr = str.trim().substring(0, 1).toUpperCase();

	        if (sortStr.matches("[A-Z]")) {
	            return sortStr; 
	        } else {
	            return "#";
	        }
	    }

	    @Override
	    public Object[] getSections() {
	        return null;
	    }
	}
}
