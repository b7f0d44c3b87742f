// Stand-in for EaseUI's message list (com.easemob.easeui.widget.EaseChatMessageList): the conversation's
// messages in rows, with the peer's and the user's own names and avatars (setInfo, added by this project).
package com.easemob.easeui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.easeui.widget.chatrow.EaseChatRow;
import com.easemob.easeui.widget.chatrow.EaseCustomChatRowProvider;

public class EaseChatMessageList extends ListView {
	public interface MessageListItemClickListener {
		void onBubbleClick(EMMessage message);

		void onBubbleLongClick(EMMessage message);

		void onUserAvatarClick(String username);
	}

	private EMConversation conversation;
	private EaseCustomChatRowProvider rowProvider;
	private MessageListItemClickListener itemClickListener;
	private String avatar, nickname, hostAvatar, hostNickname;

	private final BaseAdapter adapter = new BaseAdapter() {
		@Override
		public int getCount() {
			return conversation.getAllMessages().size();
		}

		@Override
		public EMMessage getItem(int position) {
			return conversation.getAllMessages().get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getViewTypeCount() {
			return rowProvider == null ? 1 : rowProvider.getCustomChatRowTypeCount() + 1;
		}

		@Override
		public int getItemViewType(int position) {
			return rowProvider == null ? 0 : rowProvider.getCustomChatRowType(getItem(position));
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			EMMessage message = getItem(position);
			EaseChatRow row = (EaseChatRow) convertView;
			if (row == null && rowProvider != null) row = rowProvider.getCustomChatRow(message, position, this);
			if (row == null) row = new EaseChatRow(getContext(), message, position, this);
			// A received message names its sender in host_*; a sent one is the user's own.
			boolean sent = message.direct == EMMessage.Direct.SEND;
			row.setUpView(message, sent ? hostNickname : message.getStringAttribute("host_nickname", nickname),
					sent ? hostAvatar : message.getStringAttribute("host_avatar", avatar), itemClickListener);
			return row;
		}
	};

	public EaseChatMessageList(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void init(EMConversation conversation, EaseCustomChatRowProvider rowProvider) {
		this.conversation = conversation;
		this.rowProvider = rowProvider;
		setAdapter(adapter);
	}

	public void setItemClickListener(MessageListItemClickListener listener) {
		itemClickListener = listener;
	}

	/** The peer's and the user's own avatar and nickname, shown in the rows. */
	public void setInfo(String avatar, String nickname, String hostAvatar, String hostNickname) {
		this.avatar = avatar;
		this.nickname = nickname;
		this.hostAvatar = hostAvatar;
		this.hostNickname = hostNickname;
		adapter.notifyDataSetChanged();
	}

	/** Shows the conversation as it is now, scrolled to the last message. */
	public void refresh() {
		adapter.notifyDataSetChanged();
		setSelection(adapter.getCount() - 1);
	}
}
