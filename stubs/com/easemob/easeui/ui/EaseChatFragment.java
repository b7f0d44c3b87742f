// Stand-in for the project's modified EaseUI chat screen (com.easemob.easeui.ui.EaseChatFragment): title
// bar, the peer's WeChat/QQ buttons, the message list and the input menu. Every send goes through
// sendMessage, which lets the listener stamp the attributes first.
package com.easemob.easeui.ui;

import android.content.ClipboardManager;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.brarovia.love99.R;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.easemob.easeui.widget.EaseChatInputMenu;
import com.easemob.easeui.widget.EaseChatMessageList;
import com.easemob.easeui.widget.chatrow.EaseCustomChatRowProvider;

public class EaseChatFragment extends Fragment {
	public interface EaseChatFragmentListener {
		/** Called on every message before it is sent. */
		void onSetMessageAttributes(EMMessage message);

		EaseCustomChatRowProvider onSetCustomChatRowProvider();

		void onEnterToChatDetails();

		void onAvatarClick(String username);

		boolean onMessageBubbleClick(EMMessage message);

		void onMessageBubbleLongClick(EMMessage message);

		boolean onExtendMenuItemClick(int itemId, View view);
	}

	/** Arguments: "userId", "chatType" (1 single, 2 group, 3 chat room; default 1), the peer's "nickname"
	 * and "avatar", and "forward_msg_id" to send that text message here. */
	protected Bundle fragmentArgs;
	protected String toChatUsername;
	protected int chatType;
	protected String nickname, avatar, host_avatar, host_nickname;
	protected String user_qq, user_weix, user_gender, user_flag;
	protected Toolbar titleBar;
	protected Button btn_see_weix, btn_see_qq;
	protected EaseChatMessageList messageList;
	protected EaseChatInputMenu inputMenu;
	protected EaseChatInputMenu.EaseChatExtendMenuItemClickListener extendMenuItemClickListener;
	protected ClipboardManager clipboard;
	protected EMConversation conversation;
	protected EMMessage contextMenuMessage;
	private EaseChatFragmentListener chatFragmentListener;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.ease_fragment_chat, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		fragmentArgs = getArguments();
		toChatUsername = fragmentArgs.getString("userId");
		chatType = fragmentArgs.getInt("chatType", 1);
		nickname = fragmentArgs.getString("nickname");
		avatar = fragmentArgs.getString("avatar");
		View view = getView();
		titleBar = view.findViewById(R.id.ease_title_bar);
		btn_see_weix = view.findViewById(R.id.btn_see_weix);
		btn_see_qq = view.findViewById(R.id.btn_see_qq);
		messageList = view.findViewById(R.id.ease_message_list);
		inputMenu = view.findViewById(R.id.ease_input_menu);
		clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
		titleBar.setTitle(toChatUsername);
		titleBar.setNavigationOnClickListener(v -> getActivity().finish());
		extendMenuItemClickListener = (itemId, v) -> chatFragmentListener.onExtendMenuItemClick(itemId, v);
		registerExtendMenuItem();
		inputMenu.setChatInputMenuListener(this::sendTextMessage);
		setUpView();
		String forwardMsgId = fragmentArgs.getString("forward_msg_id");
		if (forwardMsgId != null) {
			// Only a text message can be forwarded here, since the body is cast to TextMessageBody
			// and anything else throws.
			sendTextMessage(((TextMessageBody) EMChatManager.getInstance().getMessage(forwardMsgId).getBody()).getMessage());
		}
	}

	/** Runs once the views and the arguments are in place; subclasses set the listener first. */
	protected void setUpView() {
		if (chatType != 1) {
			titleBar.getMenu().add(R.string.ease_details).setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS)
					.setOnMenuItemClickListener(item -> {
						chatFragmentListener.onEnterToChatDetails();
						return true;
					});
		}
		conversation = EMChatManager.getInstance().getConversationByType(toChatUsername,
				EMConversation.EMConversationType.values()[chatType - 1]);
		messageList.init(conversation, chatFragmentListener.onSetCustomChatRowProvider());
		messageList.setInfo(avatar, nickname, host_avatar, host_nickname);
		messageList.setItemClickListener(new EaseChatMessageList.MessageListItemClickListener() {
			@Override
			public void onBubbleClick(EMMessage message) {
				chatFragmentListener.onMessageBubbleClick(message);
			}

			@Override
			public void onBubbleLongClick(EMMessage message) {
				contextMenuMessage = message;
				chatFragmentListener.onMessageBubbleLongClick(message);
			}

			@Override
			public void onUserAvatarClick(String username) {
				chatFragmentListener.onAvatarClick(username);
			}
		});
	}

	/** The extend menu's own items: this stand-in has none; subclasses add theirs. */
	protected void registerExtendMenuItem() {
	}

	public void setChatFragmentListener(EaseChatFragmentListener listener) {
		chatFragmentListener = listener;
	}

	@Override
	public void onResume() {
		super.onResume();
		conversation.markAllMessagesAsRead();
		messageList.refresh();
	}

	protected void sendTextMessage(String content) {
		sendMessage(EMMessage.createTxtSendMessage(content, toChatUsername));
	}

	/**
	 * thumbPath is ignored in this stub, because the stub's createVideoSendMessage has no
	 * thumbnail argument.
	 */
	protected void sendVideoMessage(String videoPath, String thumbPath, int videoLength) {
		sendMessage(EMMessage.createVideoSendMessage(videoPath, videoLength, toChatUsername));
	}

	protected void sendFileByUri(Uri uri) {
		String path = uri.getPath();
		Cursor cursor = getActivity().getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) path = cursor.getString(0);
			cursor.close();
		}
		sendMessage(EMMessage.createFileSendMessage(path, toChatUsername));
	}

	protected void sendMessage(EMMessage message) {
		chatFragmentListener.onSetMessageAttributes(message);
		message.setChatType(EMMessage.ChatType.values()[chatType - 1]);
		EMChatManager.getInstance().sendMessage(message, null);
		messageList.refresh();
	}
}
