// Stand-in for EaseUI's custom-row hook (com.easemob.easeui.widget.chatrow.EaseCustomChatRowProvider).
package com.easemob.easeui.widget.chatrow;

import android.widget.BaseAdapter;

import com.easemob.chat.EMMessage;

public interface EaseCustomChatRowProvider {
	/** Number of custom row types; they are numbered from 1. */
	int getCustomChatRowTypeCount();

	/** 0 for a message the default row draws. */
	int getCustomChatRowType(EMMessage message);

	/** null for a message the default row draws. */
	EaseChatRow getCustomChatRow(EMMessage message, int position, BaseAdapter adapter);
}
