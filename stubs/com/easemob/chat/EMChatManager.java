// Stand-in for the Easemob IM SDK's chat manager (com.easemob.chat.EMChatManager) and the chat service
// behind it: accounts, the logged-in user, and every user's conversations live in this process, so a
// message sent to user B lands in B's conversation, unread, for when B logs in on this machine.
package com.easemob.chat;

import android.util.Log;

import com.easemob.EMCallBack;
import com.easemob.EMConnectionListener;
import com.easemob.exceptions.EaseMobException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EMChatManager {
	private static final EMChatManager instance = new EMChatManager();
	private final Map<String, String> passwords = new HashMap<>();
	private final Map<String, Map<String, EMConversation>> conversations = new HashMap<>();
	private final List<EMConnectionListener> connectionListeners = new ArrayList<>();
	private final EMChatOptions chatOptions = new EMChatOptions();
	String currentUser;
	private boolean connected;

	public static EMChatManager getInstance() {
		return instance;
	}

	public synchronized void createAccountOnServer(String username, String password) throws EaseMobException {
		if (passwords.containsKey(username)) throw new EaseMobException("user already exists: " + username);
		passwords.put(username, password);
	}

	/**
	 * The service holds an account for every user of the app: one it has not seen yet is created with
	 * this password. A known one must give its own password. The callback runs on the calling thread.
	 */
	public void login(String username, String password, EMCallBack callback) {
		synchronized (this) {
			String known = passwords.get(username);
			if (known != null && !known.equals(password)) {
				callback.onError(202, "invalid password");
				return;
			}
			passwords.put(username, password);
			currentUser = username;
			connected = true;
		}
		for (EMConnectionListener listener : new ArrayList<>(connectionListeners)) listener.onConnected();
		callback.onSuccess();
	}

	public void logout(EMCallBack callback) {
		currentUser = null;
		connected = false;
		callback.onSuccess();
	}

	public boolean isConnected() {
		return connected;
	}

	public void addConnectionListener(EMConnectionListener listener) {
		connectionListeners.add(listener);
	}

	/**
	 * What the server pushes when the connection drops, e.g. -1014 when the account logged in on another
	 * device: the connection is closed and every listener hears the error.
	 */
	public void reportDisconnected(int error) {
		connected = false;
		for (EMConnectionListener listener : new ArrayList<>(connectionListeners)) listener.onDisconnected(error);
	}

	public EMChatOptions getChatOptions() {
		return chatOptions;
	}

	/** The conversations are kept in memory already: nothing to load. */
	public void loadAllConversations() {
	}

	/** The logged-in user's conversations by peer id. */
	public Map<String, EMConversation> getAllConversations() {
		return conversationsOf(currentUser);
	}

	private Map<String, EMConversation> conversationsOf(String user) {
		Map<String, EMConversation> map = conversations.get(user);
		if (map == null) conversations.put(user, map = new HashMap<>());
		return map;
	}

	public EMConversation getConversationByType(String username, EMConversation.EMConversationType type) {
		return conversationOf(currentUser, username, type);
	}

	private EMConversation conversationOf(String user, String peer, EMConversation.EMConversationType type) {
		EMConversation conversation = conversationsOf(user).get(peer);
		if (conversation == null) conversationsOf(user).put(peer, conversation = new EMConversation(peer, type));
		return conversation;
	}

	public int getUnreadMsgsCount() {
		int count = 0;
		for (EMConversation conversation : getAllConversations().values()) count += conversation.getUnreadMsgCount();
		return count;
	}

	public EMMessage getMessage(String msgId) {
		for (EMConversation conversation : getAllConversations().values()) {
			EMMessage message = conversation.getMessage(msgId);
			if (message != null) return message;
		}
		return null;
	}

	/** Stores a message in the logged-in user's conversation with its receiver, without sending it. */
	public void saveMessage(EMMessage message) {
		EMConversation.EMConversationType type = EMConversation.EMConversationType.valueOf(message.getChatType().name());
		conversationOf(currentUser, message.getTo(), type).getAllMessages().add(message);
		if (EMChat.getInstance().debugMode) Log.d("EMChatManager", currentUser + " -> " + message.getTo() + ": " + message.getBody());
	}

	/**
	 * Stores the message in the sender's conversation and, for a one-to-one chat, delivers an unread copy
	 * to the receiver's conversation with the sender; a chat-room message reaches, unread, every other user
	 * who has that room's conversation (has entered the room). Fails while not connected.
	 */
	public void sendMessage(EMMessage message, EMCallBack callback) {
		if (!connected) {
			if (callback != null) callback.onError(-1001, "not connected");
			return;
		}
		saveMessage(message);
		if (message.getChatType() == EMMessage.ChatType.Chat) {
			conversationOf(message.getTo(), currentUser, EMConversation.EMConversationType.Chat).getAllMessages()
					.add(message.receivedCopy());
		} else if (message.getChatType() == EMMessage.ChatType.ChatRoom) {
			for (Map.Entry<String, Map<String, EMConversation>> user : conversations.entrySet()) {
				EMConversation room = user.getValue().get(message.getTo());
				if (!user.getKey().equals(currentUser) && room != null && room.getType() == EMConversation.EMConversationType.ChatRoom)
					room.getAllMessages().add(message.receivedCopy());
			}
		}
		if (callback != null) callback.onSuccess();
	}
}
