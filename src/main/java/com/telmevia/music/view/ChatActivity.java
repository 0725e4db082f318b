/*
 * Shows one conversation's messages as plain text rows and sends typed text to that same
 * conversation through the chat client, then rereads the whole conversation so the sent message
 * appears. isGroup decides both the chat type of sent messages and the conversation type read
 * back, so a subclass that overrides it switches both together.
 */
package com.telmevia.music.view;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.telmevia.music.utils.Utils;
import com.telmevia.music.view.view.R;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.List;

import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

/**
 * 单人聊天：extra "userlogin" 为对方的聊天用户名。群聊见 GroupChatActivity
 */
@ContentView(R.layout.activity_chat)
public class ChatActivity extends SwipeBackActivity {

	@ViewInject(R.id.top_title)
	protected TextView top_title;
	@ViewInject(R.id.top_right)
	protected TextView top_right;
	@ViewInject(R.id.listview)
	private ListView listview;
	@ViewInject(R.id.message)
	private EditText message;

	private String userlogin;// 单聊为对方用户名，群聊为群号

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		// This extra is both the receiver of every sent message and the key of the conversation
		// read in showMessages.
		userlogin = getIntent().getStringExtra("userlogin");
		top_title.setText(userlogin);
		showMessages();
	}

	/** 是否群聊 */
	protected boolean isGroup() {
		// Read on every send and every refresh, so an override changes both paths.
		return false;
	}

	@OnClick({ R.id.top_back, R.id.btn_send })
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_back:// 返回
			finish();
			break;
		case R.id.btn_send:// 发送
			String text = message.getText().toString().trim();
			// The text is already trimmed here, so a message of only spaces is refused as well.
			if (Utils.isNull(text)) {
				Utils.Toast(this, "请输入消息内容");
				break;
			}
			EMMessage emMessage = EMMessage.createTxtSendMessage(text, userlogin);
			if (isGroup()) {
				emMessage.setChatType(EMMessage.ChatType.GroupChat);
			}
			EMClient.getInstance().chatManager().sendMessage(emMessage);
			message.setText("");
			// Rebuilds the whole list from the stored conversation instead of appending one row.
			showMessages();
			break;
		default:
			break;
		}
	}

	/** 显示这个会话的全部消息，自己发的显示为"我" */
	private void showMessages() {
		String me = EMClient.getInstance().getCurrentUser();
		List<String> texts = new ArrayList<String>();
		for (EMMessage m : EMClient.getInstance().chatManager().getConversation(userlogin,
				isGroup() ? EMConversation.EMConversationType.GroupChat : EMConversation.EMConversationType.Chat)
				.getAllMessages()) {
			// A sender equal to the current user is shown as "我"; other senders are shown by name,
			// e.g. "alice：hi".
			texts.add((m.getFrom() != null && m.getFrom().equals(me) ? "我" : m.getFrom()) + "：" + m.getText());
		}
		listview.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, texts));
		// Selects the last row, the newest message, so the list opens scrolled to the bottom.
		listview.setSelection(texts.size() - 1);
	}
}
