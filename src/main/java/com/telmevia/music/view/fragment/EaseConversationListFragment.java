/*
 * Lists the chat client's local conversations in two-line rows. A group conversation shows its
 * group name when one is known, and every other row shows the peer or group id, with the last
 * message's text below. Conversations are reread whenever the fragment resumes or is shown again.
 * Group names come from the first cached UserChatCache row, whose message holds a json array of
 * ChatGroupBean. Clicking a row hands that conversation to the listener set by the host.
 */
package com.telmevia.music.view.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.telmevia.music.bean.ChatGroupBean;
import com.telmevia.music.bean.UserChatCache;
import com.telmevia.music.view.view.R;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnItemClick;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 消息：本机的聊天会话，新的在前。每行是对方用户名或讨论组名称和最后一条消息，点击交给 listener
 */
public class EaseConversationListFragment extends Fragment {

	public interface EaseConversationListItemClickListener {
		void onListItemClicked(EMConversation conversation);
	}

	@ViewInject(R.id.listview)
	private ListView listview;

	private List<EMConversation> conversations = new ArrayList<EMConversation>();
	/**
	 * Never cleared, so a name learned in one refresh is kept for later refreshes too.
	 */
	private Map<String, String> groupNames = new HashMap<String, String>();// 群号 -> 讨论组名称
	private ConversationAdapter adapter;
	/**
	 * May be null, in which case clicks are ignored.
	 */
	private EaseConversationListItemClickListener listItemClickListener;

	public void setConversationListItemClickListener(EaseConversationListItemClickListener listener) {
		listItemClickListener = listener;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_conversation_list, container, false);
		ViewUtils.inject(this, view);
		adapter = new ConversationAdapter();
		listview.setAdapter(adapter);
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Rereading on resume picks up messages sent or received while another page was on top.
		refresh();
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (!hidden) {
			refresh();
		}
	}

	@OnItemClick(R.id.listview)
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (listItemClickListener != null) {
			// position indexes the same list the adapter reads; refresh replaces that list before
			// it calls notifyDataSetChanged.
			listItemClickListener.onListItemClicked(conversations.get(position));
		}
	}

	/** 重新读取会话，讨论组名称取自首页缓存的讨论组(UserChatCache) */
	private void refresh() {
		// Copies the values into a new list, so the adapter never holds the chat client's own map.
		conversations = new ArrayList<EMConversation>(EMClient.getInstance().chatManager().getAllConversations().values());
		try {
			List<UserChatCache> userChatCaches = DbUtils.create(getActivity()).findAll(UserChatCache.class);
			// Only the first cached row is used. With no row, the names stay as they were, and
			// group rows with no known name fall back to the id.
			if (userChatCaches != null && userChatCaches.size() > 0) {
				for (ChatGroupBean cg : JSONArray.parseArray(userChatCaches.get(0).getMessage(), ChatGroupBean.class)) {
					// Entries without a chat group are skipped; the token is the key that getView
					// matches against a conversation's user name.
					if (cg.getChatGroup() != null) {
						groupNames.put(cg.getChatGroup().getToken(), cg.getChatGroup().getGroupName());
					}
				}
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		// Called after both the conversations and the names are set, so the rows are redrawn from
		// the new data.
		adapter.notifyDataSetChanged();
	}

	private class ConversationAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return conversations.size();
		}

		@Override
		public Object getItem(int position) {
			return conversations.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are reused, and a new one is inflated only when the list has none to hand back.
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(android.R.layout.simple_list_item_2, parent, false);
			}
			EMConversation conversation = conversations.get(position);
			// Looked up for every row but used only for group conversations, so a one-to-one chat
			// whose id matches a token still shows the id.
			String name = groupNames.get(conversation.getUserName());
			((TextView) convertView.findViewById(android.R.id.text1)).setText(
					conversation.getType() == EMConversation.EMConversationType.GroupChat && name != null ? name
							: conversation.getUserName());
			((TextView) convertView.findViewById(android.R.id.text2)).setText(conversation.getLastMessage().getText());
			return convertView;
		}
	}
}
