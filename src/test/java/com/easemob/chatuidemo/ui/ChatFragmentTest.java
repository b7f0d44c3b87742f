/*
 * Exercises ChatActivity and its ChatFragment with users seeded in the apistub server and messages
 * kept in EMChatManager conversations. Each test builds users through user, logs one in, opens the
 * chat with openChat or from a user page, and types through send. It then checks the
 * conversation's message count, the rows the message list draws, the popups and dialogs shown, and
 * the activities started. Sending can be refused for an incomplete profile or a message limit, and
 * the server records each relayed message as a msg event. longPress runs the message context menu
 * as a separate activity and feeds its result code back to the chat.
 */
package com.easemob.chatuidemo.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.brarovia.love99.AppTest;
import com.brarovia.love99.R;
import com.brarovia.love99.activities.BasicProfileActivity;
import com.brarovia.love99.activities.UserPageActivity;
import com.brarovia.love99.common.CustomDialog;
import com.brarovia.love99.views.MemberPayPopupWindow;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import apistub.Api;
import apistub.ApiServer;
import apistub.Model.User;

/** J22: the chat screen (ChatActivity with ChatFragment) on the chat and API stand-ins. */
public class ChatFragmentTest extends AppTest {

	@Test
	public void chatFromUserPageSendsRecordedMessage() {
		User me = user("13913000001", "M", "00");
		User peer = user("13913000002", "F", "00");
		loginAs(me.mobile);
		UserPageActivity page = Robolectric.buildActivity(UserPageActivity.class, new Intent(app(), UserPageActivity.class)
				.putExtra("id", peer.id).putExtra("nickname", peer.nickname).putExtra("url", peer.avatar)).setup().get();
		// The chat button is tapped only after the page has loaded the profile, signalled by a
		// non-empty nickname.
		waitFor(() -> ((TextView) page.findViewById(R.id.details_nickname)).getText().length() > 0);
		page.findViewById(R.id.details_chat_btn).performClick();
		// The chat is started asynchronously, so the test waits for a started intent before next
		// turns it into a ChatActivity.
		waitFor(() -> shadowOf(page).peekNextStartedActivity() != null);
		ChatActivity chat = next(page, ChatActivity.class);
		assertEquals(peer.nickname, ((Toolbar) chat.findViewById(R.id.ease_title_bar)).getTitle());

		send(chat, "你好");
		// The conversation is looked up by the peer's id as a one-to-one chat; its size tells how
		// many messages were stored.
		EMConversation conversation = conversation(peer.id);
		waitFor(() -> conversation.getAllMessages().size() == 1);
		assertEquals("你好", conversation.getLastMessage().getBody().toString());
		assertEquals("你好", ((TextView) row(chat, 0).findViewById(R.id.ease_bubble)).getText().toString());
		Api api = ApiServer.start().api;
		// The server's events are searched under the api monitor for a msg from this user to the
		// peer with the sent text.
		synchronized (api) {
			assertTrue(api.events.stream().anyMatch(e -> e.kind.equals("msg") && e.from.equals(me.id) && e.to.equals(peer.id)
					&& e.content.equals("你好")));
		}

		// sent, and the chat closed before the server's answer: the message still goes out
		ActivityController<ChatActivity> closed = Robolectric.buildActivity(ChatActivity.class, chat.getIntent()).setup();
		send(closed.get(), "再见");
		// The activity is destroyed right after the send, so the answer arrives with no live chat;
		// the count reaching 2 shows the message was stored anyway.
		closed.pause().stop().destroy();
		waitFor(() -> conversation.getAllMessages().size() == 2);

		ApiServer.stop(); // the network is down: the message is not sent, and the user is told so
		try {
			send(chat, "还在吗");
			waitFor(() -> chat.getString(R.string.check_net).equals(ShadowToast.getTextOfLatestToast()));
			// The failed send leaves the count at 2, so nothing was stored for it.
			assertEquals(2, conversation.getAllMessages().size());
		} finally {
			ApiServer.start();
		}
	}

	/** record_conversation: incomplete profile → fill-data popup; allowed → sent; over the limit → upgrade dialog. */
	@Test
	public void recordConversationBranches() {
		User peer = user("13913000003", "F", "00");
		User me = user("13913000004", "M", "00");
		// Blanking QQ leaves the profile incomplete, which turns the first message into the
		// fill-data popup.
		me.QQ = "";
		loginAs(me.mobile);
		ChatActivity chat = openChat(peer, peer.nickname);
		EMConversation conversation = conversation(peer.id);

		send(chat, "在吗");
		// The wait checks the confirm button's text, not just that some popup exists.
		waitFor(() -> latestPopup() != null && latestPopup().getContentView().findViewById(R.id.bt_certain) instanceof TextView
				&& "去完善资料".equals(((TextView) latestPopup().getContentView().findViewById(R.id.bt_certain)).getText().toString()));
		assertEquals(0, conversation.getAllMessages().size());
		latestPopup().getContentView().findViewById(R.id.bt_certain).performClick();
		// The confirm button opens BasicProfileActivity for the logged-in user's own id.
		Intent profile = shadowOf(chat).getNextStartedActivity();
		assertEquals(BasicProfileActivity.class.getName(), profile.getComponent().getClassName());
		assertEquals(me.id, profile.getStringExtra("id"));

		// The server counted the first try too: 9 more reach the daily limit of 10 for a non-member.
		for (int i = 1; i <= 9; i++) {
			send(chat, "消息" + i);
			// The index is copied into an effectively final local for the lambda; each send waits
			// for its message to be stored, so the count climbs from 1 to 9.
			int sent = i;
			waitFor(() -> conversation.getAllMessages().size() == sent);
		}
		// One refused try plus 9 stored makes 10 counted, so this eleventh try is refused with
		// CustomDialog and the count stays at 9.
		send(chat, "消息10");
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof CustomDialog);
		assertEquals("普通会员对同一个美女只能发10条消息哦",
				((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_message)).getText().toString());
		assertEquals(9, conversation.getAllMessages().size());
	}

	/** Opened without a nickname, the chat loads the peer's profile; a non-member tapping WeChat gets the member popup. */
	@Test
	public void peerProfileLoadsAndNonMemberGetsMemberPopup() {
		User peer = user("13913000005", "F", "00");
		loginAs(user("13913000006", "M", "00").mobile);
		// With a null nickname the chat fetches the peer's profile, and the toolbar title changes
		// once it arrives.
		ChatActivity chat = openChat(peer, null);
		waitFor(() -> peer.nickname.equals(((Toolbar) chat.findViewById(R.id.ease_title_bar)).getTitle()));
		chat.findViewById(R.id.btn_see_weix).performClick();
		// A non-member's tap shows a two-button popup, and its confirm button replaces it with
		// MemberPayPopupWindow.
		assertTrue(latestPopup().getContentView().findViewById(R.id.bt_cancel) != null);
		latestPopup().getContentView().findViewById(R.id.bt_certain).performClick();
		assertTrue(latestPopup() instanceof MemberPayPopupWindow);
	}

	/** A member opening the chat from a user page (nickname passed) sees WeChat and QQ under the peer's flags. */
	@Test
	public void memberSeesContactsUnderPrivacyFlags() {
		// With flags "10" on the peer, WeChat comes out hidden and QQ shown in the checks below.
		User peer = user("13913000012", "F", "10");
		User member = user("13913000007", "M", "00");
		// user_type 1 makes this user a member, so the contact buttons show text instead of the
		// member popup.
		member.user_type = 1;
		loginAs(member.mobile);
		ChatActivity chat = openChat(peer, peer.nickname);
		// ChatActivity puts its ChatFragment in android.R.id.content; the test reads the
		// fragment's userInfo and popup fields directly.
		ChatFragment fragment = (ChatFragment) chat.getSupportFragmentManager().findFragmentById(android.R.id.content);
		// The contact buttons need the peer's profile, so the test waits for userInfo first.
		waitFor(() -> fragment.userInfo != null);
		chat.findViewById(R.id.btn_see_weix).performClick();
		assertEquals("美女设置微信号仅自己可见", contactText(fragment));
		fragment.mDiaPopupWindow.dismiss();
		chat.findViewById(R.id.btn_see_qq).performClick();
		assertEquals("美女QQ: " + peer.QQ, contactText(fragment));
	}

	/** The "+" menu opens the video picker and the voice and video call screens. */
	@Test
	public void extendMenuOpensVideoAndCallScreens() {
		User peer = user("13913000008", "F", "00");
		loginAs(user("13913000009", "M", "00").mobile);
		ChatActivity chat = openChat(peer, peer.nickname);
		// The more button reveals the extend-menu grid, whose three items are the video picker,
		// the voice call and the video call.
		chat.findViewById(R.id.ease_btn_more).performClick();
		GridView menu = (GridView) chat.findViewById(R.id.ease_extend_menu);
		assertEquals(3, menu.getAdapter().getCount());

		// A null view still reaches the grid's item listener; item 0 starts ImageGridActivity for
		// a result, so it is read from the for-result queue.
		menu.performItemClick(null, 0, 0);
		assertEquals(ImageGridActivity.class.getName(), shadowOf(chat).getNextStartedActivityForResult().intent.getComponent().getClassName());
		menu.performItemClick(null, 1, 0);
		Intent voice = shadowOf(chat).getNextStartedActivity();
		assertEquals(VoiceCallActivity.class.getName(), voice.getComponent().getClassName());
		assertEquals(peer.id, voice.getStringExtra("username"));
		assertEquals(peer.nickname, voice.getStringExtra("nickname"));
		menu.performItemClick(null, 2, 0);
		Intent video = shadowOf(chat).getNextStartedActivity();
		assertEquals(VideoCallActivity.class.getName(), video.getComponent().getClassName());
		assertEquals(peer.id, video.getStringExtra("username"));
	}

	/** Long-press copies, deletes or forwards a message; an avatar opens the sender's page or one's own profile. */
	@Test
	public void longPressMenuAndAvatarTap() {
		User peer = user("13913000010", "F", "00");
		User me = user("13913000011", "M", "00");
		// Logging in as the peer first lets the peer send a message to this user, so the
		// conversation starts with a received message.
		EMChatManager.getInstance().login(peer.id, peer.id, NO_CALLBACK);
		EMMessage received = EMMessage.createTxtSendMessage("在吗", me.id);
		received.setAttribute("nickname", me.nickname);
		received.setAttribute("host_nickname", peer.nickname);
		EMChatManager.getInstance().sendMessage(received, null);
		// Logging in as this user then makes row 0 the peer's message and row 1 this user's own.
		loginAs(me.mobile);
		ChatActivity chat = openChat(peer, peer.nickname);
		send(chat, "你好");
		EMConversation conversation = conversation(peer.id);
		waitFor(() -> conversation.getAllMessages().size() == 2);

		row(chat, 0).findViewById(R.id.ease_avatar).performClick();
		Intent page = shadowOf(chat).getNextStartedActivity();
		assertEquals(UserPageActivity.class.getName(), page.getComponent().getClassName());
		assertEquals(peer.id, page.getStringExtra("id"));
		row(chat, 1).findViewById(R.id.ease_avatar).performClick();
		Intent own = shadowOf(chat).getNextStartedActivity();
		assertEquals(BasicProfileActivity.class.getName(), own.getComponent().getClassName());
		assertEquals(me.id, own.getStringExtra("id"));

		// Result codes come from ContextMenuActivity: in these checks copy returns 1, delete 2 and
		// forward 3.
		assertEquals(1, longPress(chat, 1, R.id.chat_copy));
		ClipboardManager clipboard = (ClipboardManager) chat.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("你好", clipboard.getText().toString());
		// Forwarding row 0 passes that message's id to ForwardMessageActivity.
		assertEquals(3, longPress(chat, 0, R.id.chat_forward));
		Intent forward = shadowOf(chat).getNextStartedActivity();
		assertEquals(ForwardMessageActivity.class.getName(), forward.getComponent().getClassName());
		assertEquals(conversation.getAllMessages().get(0).getMsgId(), forward.getStringExtra("forward_msg_id"));
		// Deleting row 1 removes this user's message, leaving only the received one.
		assertEquals(2, longPress(chat, 1, R.id.chat_delete));
		assertEquals(1, conversation.getAllMessages().size());
		assertEquals("在吗", conversation.getLastMessage().getBody().toString());
	}

	/** Long-presses row i, picks the item in ContextMenuActivity and hands its answer back; returns the answer. */
	private static int longPress(ChatActivity chat, int i, int item) {
		row(chat, i).findViewById(R.id.ease_bubble).performLongClick();
		// The long press starts ContextMenuActivity for a result, and the test builds that
		// activity from the same intent.
		ShadowActivity.IntentForResult request = shadowOf(chat).getNextStartedActivityForResult();
		ContextMenuActivity menu = Robolectric.buildActivity(ContextMenuActivity.class, request.intent).setup().get();
		menu.findViewById(item).performClick();
		int code = shadowOf(menu).getResultCode();
		// The code goes back to the chat as the menu's result, with no data intent.
		shadowOf(chat).receiveResult(request.intent, code, null);
		return code;
	}

	private static String contactText(ChatFragment fragment) {
		return ((TextView) fragment.mDiaPopupWindow.getContentView().findViewById(R.id.tv_qq_wechat)).getText().toString();
	}

	/** Opens the chat as MFGT.gotoChatActivity does (nickname null as when none is known). */
	private static ChatActivity openChat(User peer, String nickname) {
		Intent intent = new Intent(app(), ChatActivity.class).putExtra("userId", peer.id).putExtra("nickname", nickname)
				.putExtra("avatar", peer.avatar);
		return Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
	}

	private static void send(Activity chat, String text) {
		((EditText) chat.findViewById(R.id.ease_edit)).setText(text);
		chat.findViewById(R.id.ease_btn_send).performClick();
	}

	private static View row(Activity chat, int i) {
		ListView list = (ListView) chat.findViewById(R.id.ease_message_list);
		// getView with no recycled view inflates the row at position i without needing layout;
		// these positions have no header offset.
		return list.getAdapter().getView(i, null, list);
	}

	private static EMConversation conversation(String peer) {
		// Conversations are keyed by the peer's id as one-to-one chats.
		return EMChatManager.getInstance().getConversationByType(peer, EMConversation.EMConversationType.Chat);
	}

	private static PopupWindow latestPopup() {
		return shadowOf(app()).getLatestPopupWindow();
	}

	private static android.app.Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** A registered user of the API stand-in with a nickname and a complete profile (QQ, WeChat, city, age). */
	private static User user(String mobile, String gender, String uFlag) {
		// The nickname, QQ and WeChat ids use the mobile from index 7, e.g. 13913000001 gives
		// 用户0001, qq0001 and wx0001; the avatar path uses the whole mobile.
		User u = newUser(mobile, "用户" + mobile.substring(7), gender);
		u.QQ = "qq" + mobile.substring(7);
		u.wechat = "wx" + mobile.substring(7);
		u.city = "深圳";
		// u_flag holds the privacy flags checked in memberSeesContactsUnderPrivacyFlags.
		u.u_flag = uFlag;
		u.avatar = "/img/avatar/" + mobile + ".jpg";
		return u;
	}
}
