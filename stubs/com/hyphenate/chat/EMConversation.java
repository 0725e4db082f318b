// Stands in for Hyphenate's EMConversation: the logged-in user's messages with one user or group.
package com.hyphenate.chat;

import java.util.ArrayList;
import java.util.List;

public class EMConversation {

	public enum EMConversationType {
		Chat, GroupChat
	}

	private final String id;
	private final EMConversationType type;

	EMConversation(String id, EMConversationType type) {
		this.id = id;
		this.type = type;
	}

	/** 单聊时为对方的用户名，群聊时为群号 */
	public String getUserName() {
		return id;
	}

	public EMConversationType getType() {
		return type;
	}

	// used by the app's chat screens: the conversation's messages, oldest first
	public List<EMMessage> getAllMessages() {
		String me = EMClient.getInstance().getCurrentUser();
		List<EMMessage> messages = new ArrayList<>();
		for (EMMessage m : EMChatManager.storedMessages()) {
			if (m.getChatType() == EMMessage.ChatType.GroupChat ? type == EMConversationType.GroupChat && id.equals(m.getTo())
					: type == EMConversationType.Chat && me != null && (id.equals(m.getTo()) && me.equals(m.getFrom()) || id.equals(m.getFrom()) && me.equals(m.getTo()))) {
				messages.add(m);
			}
		}
		return messages;
	}

	// used by the app's chat screens: the newest message, null when there is none
	public EMMessage getLastMessage() {
		List<EMMessage> messages = getAllMessages();
		return messages.isEmpty() ? null : messages.get(messages.size() - 1);
	}
}
