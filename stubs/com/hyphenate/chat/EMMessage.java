// Stands in for Hyphenate's EMMessage: a text message kept by the on-device chat store.
package com.hyphenate.chat;

import com.alibaba.fastjson.JSONObject;

public class EMMessage {

	public enum ChatType {
		Chat, GroupChat
	}

	private String from;
	private String to;
	private String text;
	private ChatType chatType = ChatType.Chat;

	private EMMessage() {
	}

	/** 从本机存储的 JSON 还原 */
	EMMessage(JSONObject json) {
		from = json.getString("from");
		to = json.getString("to");
		text = json.getString("text");
		chatType = ChatType.valueOf(json.getString("chatType"));
	}

	// used by the app's chat screens: a text message from the logged-in user to a user (or, with setChatType, a group)
	public static EMMessage createTxtSendMessage(String content, String to) {
		// Only text messages exist in this stub; Hyphenate also builds image, voice, location and
		// file messages.
		EMMessage message = new EMMessage();
		message.from = EMClient.getInstance().getCurrentUser();
		message.to = to;
		message.text = content;
		return message;
	}

	// used by the app's chat screens: GroupChat sends the message to the group named by "to"
	public void setChatType(ChatType chatType) {
		this.chatType = chatType;
	}

	// used by the app's chat screens
	public ChatType getChatType() {
		return chatType;
	}

	// used by the app's chat screens: the sender's user name
	public String getFrom() {
		return from;
	}

	// used by the app's chat screens: the receiving user or group
	public String getTo() {
		return to;
	}

	// used by the app's chat screens: the message text
	public String getText() {
		return text;
	}
}
