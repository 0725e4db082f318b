/*
 * Reuses the one-to-one chat screen for a group. isGroup returning true switches both sending and
 * reading to group chat. The title becomes the group name. The top-right button is shown and opens
 * the members page, with the group json passed on unchanged.
 */
package com.telmevia.music.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.telmevia.music.view.user.JoinChatActivity;
import com.telmevia.music.view.view.R;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * 群聊：extra "userlogin" 为群号，"name" 为群名称，"message" 为讨论组(ChatGroupBean)的json。
 * 右上角"成员"进入加入讨论组页面
 */
public class GroupChatActivity extends ChatActivity {

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs after the parent has set the title to the group id, so this overwrites it.
		top_title.setText(getIntent().getStringExtra("name"));
		top_right.setVisibility(View.VISIBLE);
	}

	@Override
	protected boolean isGroup() {
		return true;
	}

	@OnClick(R.id.top_right)
	public void toMembers(View v) {
		Intent intent = new Intent(this, JoinChatActivity.class);
		intent.putExtra("message", getIntent().getStringExtra("message"));
		startActivity(intent);
	}
}
