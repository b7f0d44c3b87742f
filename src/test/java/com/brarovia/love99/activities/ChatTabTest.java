package com.brarovia.love99.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.brarovia.love99.AppTest;
import com.brarovia.love99.FreshApplication;
import com.brarovia.love99.R;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.easemob.chatuidemo.ui.ChatActivity;
import com.easemob.chatuidemo.ui.ConversationListFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import apistub.Model.User;

/** J23: the Chat tab (ConversationListFragment) and MainActivity's unread badge, on the chat stand-in. */
public class ChatTabTest extends AppTest {

	@Test
	public void chatTabListsConversationAndBadgeCountsUnread() {
		User me = user("13913000021");
		User peer = user("13913000022");
		// the peer greets me from my page, as the app sends a greeting
		loginAs(peer.mobile);
		UserPageActivity page = Robolectric.buildActivity(UserPageActivity.class, new Intent(RuntimeEnvironment.getApplication(),
				UserPageActivity.class).putExtra("id", me.id).putExtra("nickname", me.nickname)).setup().get();
		waitFor(() -> me.nickname.equals(((TextView) page.findViewById(R.id.details_nickname)).getText().toString()));
		page.findViewById(R.id.details_greet_btn).performClick();
		waitFor(() -> "打招呼成功".equals(ShadowToast.getTextOfLatestToast()));
		// The text the app sent as a greeting, read back from the peer's conversation with me, so
		// that the list row can be compared with it.
		String greeting = ((TextMessageBody) EMChatManager.getInstance()
				.getConversationByType(me.id, EMConversation.EMConversationType.Chat).getLastMessage().getBody()).getMessage();
		FreshApplication.getsInstance().logout();
		loginAs(me.mobile);
		// loginAs already started one MainActivity; a second one is launched with its controller
		// so it can be paused and resumed below.
		ActivityController<MainActivity> started = launchController();
		MainActivity main = started.get();
		TextView badge = (TextView) main.findViewById(R.id.unread_msg_num);
		assertEquals(View.VISIBLE, badge.getVisibility());
		assertEquals("1", badge.getText().toString());

		main.findViewById(R.id.navi_chat).performClick();
		// The fragment appears only once the tab switch has run, so the lookup is retried until it
		// is visible.
		waitFor(() -> conversationList(main) != null);
		ListView list = (ListView) conversationList(main).getView();
		assertEquals(1, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals(peer.nickname, ((TextView) row.findViewById(R.id.chat_name)).getText().toString());
		assertEquals(greeting, ((TextView) row.findViewById(R.id.chat_message)).getText().toString());
		assertEquals("1", ((TextView) row.findViewById(R.id.chat_unread)).getText().toString());

		list.performItemClick(row, 0, 0);
		ChatActivity chat = next(main, ChatActivity.class);
		assertEquals(peer.id, chat.getIntent().getStringExtra("userId"));
		assertEquals(peer.nickname, chat.getIntent().getStringExtra("nickname"));
		// The badge is recounted on resume; once the chat screen has been set up, no unread
		// message is counted, so the badge hides.
		started.pause().resume();
		assertEquals(View.INVISIBLE, badge.getVisibility());
	}

	/** The badge counts one-to-one unread messages only (chat rooms left out) and shows 99+ above 99. */
	@Test
	public void badgeLeavesOutChatRoomsAndShows99PlusAbove99() {
		User me = user("13913000023");
		User peer = user("13913000024");
		String room = "room13913000023";
		EMChatManager.getInstance().login(me.id, me.id, NO_CALLBACK);
		EMChatManager.getInstance().getConversationByType(room, EMConversation.EMConversationType.ChatRoom);
		sendAs(peer, room, EMMessage.ChatType.ChatRoom, "大家好", "有人吗", "晚安");
		String[] texts = new String[99];
		java.util.Arrays.fill(texts, "你好");
		sendAs(peer, me.id, EMMessage.ChatType.Chat, texts);
		loginAs(me.mobile);
		// 3 room messages plus 99 one-to-one ones give the 102 the chat manager counts, while the
		// badge shows only the 99.
		assertEquals(102, EMChatManager.getInstance().getUnreadMsgsCount());

		ActivityController<MainActivity> started = launchController();
		TextView badge = (TextView) started.get().findViewById(R.id.unread_msg_num);
		assertEquals("99", badge.getText().toString());
		sendAs(peer, me.id, EMMessage.ChatType.Chat, "再见");
		// sendAs left the peer logged in, so the user logs in again before the badge is recounted.
		EMChatManager.getInstance().login(me.id, me.id, NO_CALLBACK);
		started.pause().resume();
		assertEquals("99+", badge.getText().toString());
		assertEquals(View.VISIBLE, badge.getVisibility());
	}

	/** Messages from the user's other device, stamped with their name as the app's chat screen does. */
	private static void sendAs(User from, String to, EMMessage.ChatType type, String... texts) {
		// Logging in as the sender makes it the current chat user until someone logs in again.
		EMChatManager.getInstance().login(from.id, from.id, NO_CALLBACK);
		for (String text : texts) {
			EMMessage message = EMMessage.createTxtSendMessage(text, to);
			message.setChatType(type);
			message.setAttribute("host_nickname", from.nickname);
			EMChatManager.getInstance().sendMessage(message, null);
		}
	}

	/** The conversation list MainActivity shows, or null. */
	private static ConversationListFragment conversationList(MainActivity main) {
		for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
			// Only a visible ConversationListFragment counts, so null is returned until the Chat
			// tab shows.
			if (fragment instanceof ConversationListFragment && fragment.isVisible()) return (ConversationListFragment) fragment;
		}
		return null;
	}

	/** A registered user of the API stand-in with a nickname and a complete profile. */
	private static User user(String mobile) {
		// substring(7) keeps the last four digits, so 13913000021 gives the nickname 用户0021, and
		// the same suffix builds the QQ and WeChat ids.
		User u = newUser(mobile, "用户" + mobile.substring(7), "M");
		u.QQ = "qq" + mobile.substring(7);
		u.wechat = "wx" + mobile.substring(7);
		u.city = "深圳";
		return u;
	}
}
