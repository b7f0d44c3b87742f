// Stand-in for EaseUI's message row (com.easemob.easeui.widget.chatrow.EaseChatRow): avatar, name and a
// bubble with the message text; sent messages on the right, received ones on the left.
package com.easemob.easeui.widget.chatrow;

import android.content.Context;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brarovia.love99.R;
import com.bumptech.glide.Glide;
import com.easemob.chat.EMMessage;
import com.easemob.easeui.widget.EaseChatMessageList;

/**
 * position and adapter are ignored. The message is only kept once setUpView runs, whereas EaseUI's
 * row stores all three in its constructor.
 */
public class EaseChatRow extends LinearLayout {
	protected EMMessage message;
	protected final ImageView avatarView;
	protected final TextView nicknameView, bubble;

	public EaseChatRow(Context context, EMMessage message, int position, BaseAdapter adapter) {
		super(context);
		inflate(context, R.layout.ease_row_message, this);
		avatarView = findViewById(R.id.ease_avatar);
		nicknameView = findViewById(R.id.ease_nickname);
		bubble = findViewById(R.id.ease_bubble);
	}

	public void setUpView(final EMMessage message, String nickname, String avatar,
			final EaseChatMessageList.MessageListItemClickListener listener) {
		this.message = message;
		boolean sent = message.direct == EMMessage.Direct.SEND;
		setLayoutDirection(sent ? LAYOUT_DIRECTION_RTL : LAYOUT_DIRECTION_LTR);
		nicknameView.setText(nickname);
		Glide.with(getContext().getApplicationContext()).load(avatar).into(avatarView);
		bubble.setBackgroundResource(sent ? R.color.ease_bubble_send : R.color.ease_bubble_receive);
		onSetUpView();
		avatarView.setOnClickListener(v -> listener.onUserAvatarClick(message.getFrom()));
		bubble.setOnClickListener(v -> listener.onBubbleClick(message));
		bubble.setOnLongClickListener(v -> {
			listener.onBubbleLongClick(message);
			return true;
		});
	}

	/** Fills the bubble; subclasses draw their kind of message here. */
	protected void onSetUpView() {
		bubble.setText(message.getBody().toString());
	}
}
