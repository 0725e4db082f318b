// Stands in for Hyphenate's EMChatManager: sends and lists the text messages kept on this device.
package com.hyphenate.chat;

import com.alibaba.fastjson.JSONArray;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class EMChatManager {

	/** 会话每次都从本机读取，无需预先加载 */
	public void loadAllConversations() {
	}

	// used by the app's chat screens: stores the message, which its receiver (user or group members) then reads
	public void sendMessage(EMMessage message) {
		// The message is only appended to this device's store, unlike Hyphenate, which sends it
		// through its server to the receiver.
		synchronized (EMClient.class) {
			JSONArray messages = EMClient.read("messages");
			messages.add(message);
			EMClient.write("messages", messages);
		}
	}

	// used by the app's chat screens: the logged-in user's conversations by user or group id, newest first
	public Map<String, EMConversation> getAllConversations() {
		String me = EMClient.getInstance().getCurrentUser();
		Map<String, EMConversation> conversations = new LinkedHashMap<>();
		if (me == null) {
			return conversations;
		}
		JSONArray groups = EMGroupManager.joinedGroups(me);
		List<EMMessage> messages = storedMessages();
		for (int i = messages.size() - 1; i >= 0; i--) {
			EMMessage m = messages.get(i);
			if (m.getChatType() == EMMessage.ChatType.GroupChat) {
				if ((groups.contains(m.getTo()) || me.equals(m.getFrom())) && !conversations.containsKey(m.getTo())) {
					conversations.put(m.getTo(), new EMConversation(m.getTo(), EMConversation.EMConversationType.GroupChat));
				}
			} else {
				String other = me.equals(m.getFrom()) ? m.getTo() : me.equals(m.getTo()) ? m.getFrom() : null;
				if (other != null && !conversations.containsKey(other)) {
					conversations.put(other, new EMConversation(other, EMConversation.EMConversationType.Chat));
				}
			}
		}
		return conversations;
	}

	// used by the app's chat screens: the conversation with a user (Chat) or a group (GroupChat)
	public EMConversation getConversation(String id, EMConversation.EMConversationType type) {
		return new EMConversation(id, type);
	}

	/** 本机保存的全部消息，按发送先后 */
	static List<EMMessage> storedMessages() {
		List<EMMessage> messages = new ArrayList<>();
		JSONArray stored = EMClient.read("messages");
		for (int i = 0; i < stored.size(); i++) {
			messages.add(new EMMessage(stored.getJSONObject(i)));
		}
		return messages;
	}
}
