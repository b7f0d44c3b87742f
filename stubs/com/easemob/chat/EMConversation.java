// Stand-in for the Easemob IM SDK's conversation (com.easemob.chat.EMConversation): one user's messages
// with one peer, group or chat room.
package com.easemob.chat;

import java.util.ArrayList;
import java.util.List;

public class EMConversation {
	public enum EMConversationType { Chat, GroupChat, ChatRoom }

	private final String username;
	private final EMConversationType type;
	/**
	 * Messages live only in this in-memory list and are gone when the process ends, unlike
	 * Easemob's SDK, which keeps chat history in a local database on the device.
	 */
	private final List<EMMessage> messages = new ArrayList<>();

	EMConversation(String username, EMConversationType type) {
		this.username = username;
		this.type = type;
	}

	public String getUserName() {
		return username;
	}

	public EMConversationType getType() {
		return type;
	}

	public List<EMMessage> getAllMessages() {
		return messages;
	}

	public EMMessage getLastMessage() {
		return messages.isEmpty() ? null : messages.get(messages.size() - 1);
	}

	public int getUnreadMsgCount() {
		int count = 0;
		for (EMMessage message : messages) {
			if (message.unread) count++;
		}
		return count;
	}

	public void markAllMessagesAsRead() {
		for (EMMessage message : messages) message.unread = false;
	}

	public EMMessage getMessage(String msgId) {
		for (EMMessage message : messages) {
			if (message.getMsgId().equals(msgId)) return message;
		}
		return null;
	}

	public void removeMessage(String msgId) {
		messages.remove(getMessage(msgId));
	}
}
