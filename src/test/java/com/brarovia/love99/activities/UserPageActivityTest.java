/*
 * Robolectric tests of the profile page of one user, driven as a tapping user would drive it. open
 * starts UserPageActivity with the id, nickname and avatar extras, waits until the data list has
 * an adapter, then idles the main looper, so each test reads a loaded page. Each check pairs what
 * the screen shows (toasts, started intents, popups, dialogs, list rows) with what ApiServer
 * recorded, read while holding the Api object's lock. The second test runs its logins in order on
 * shared state: logged out, then an ordinary user, then a logout and a user with user_type 5, so
 * each step changes what later steps see.
 */
package com.brarovia.love99.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.brarovia.love99.AppTest;
import com.brarovia.love99.FreshApplication;
import com.brarovia.love99.R;
import com.brarovia.love99.views.MemberPayPopupWindow;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.TextMessageBody;
import com.easemob.chatuidemo.ui.ChatActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import apistub.Api;
import apistub.ApiServer;
import apistub.Model;

public class UserPageActivityTest extends AppTest {

	/** The page of this user, opened as the app's screens open it, once its profile has come. */
	private static UserPageActivity open(String id) {
		// Nickname and avatar come from the server's own record for the id, so the header checks
		// compare the page against server data.
		Model.User u = ApiServer.start().api.user(id);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserPageActivity.class)
				.putExtra("id", id).putExtra("nickname", u.nickname).putExtra("url", u.avatar);
		UserPageActivity page = Robolectric.buildActivity(UserPageActivity.class, intent).setup().get();
		// The profile answer arrives asynchronously; the test waits for the list adapter to appear
		// before it reads any view.
		waitFor(() -> ((ListView) page.findViewById(R.id.lv_userdata)).getAdapter() != null);
		// Idling 100 ms of main-looper time runs the tasks posted or briefly delayed after that,
		// before the caller reads views.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		return page;
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** What the data row at this position shows. */
	private static String row(UserPageActivity page, int position) {
		ListView rows = page.findViewById(R.id.lv_userdata);
		// Passing null as convertView inflates and binds a fresh row, so the text can be read even
		// for a row that is not laid out on screen.
		return text(rows.getAdapter().getView(position, null, rows), R.id.content_tv);
	}

	private static boolean follows(String from, String to) {
		Api api = ApiServer.start().api;
		synchronized (api) {
			// user_id is the follower and follow_id the user being followed.
			return api.follows.stream().anyMatch(f -> f.user_id.equals(from) && f.follow_id.equals(to));
		}
	}

	private static PopupWindow latestPopup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	private static void tapAndWaitForToast(View view) {
		// Counting toasts, rather than comparing text, lets the wait see a new toast even when it
		// repeats the last one's text.
		int shown = ShadowToast.shownToastCount();
		view.performClick();
		waitFor(() -> ShadowToast.shownToastCount() > shown);
	}

	@Test
	public void pageShowsTheProfileAndFollowsGreetsChatsAndOpensPhotosAndPosts() {
		newUser("13910100011", "吴一", "M");
		loginAs("13910100011");
		UserPageActivity page = open("10001");
		assertEquals("林小雨", text(page.getWindow().getDecorView(), R.id.details_nickname));
		assertEquals("24岁", text(page.getWindow().getDecorView(), R.id.details_age_text));
		assertEquals("  距离未知", text(page.getWindow().getDecorView(), R.id.details_distance_text)); // no location fix here
		ViewPager banner = (ViewPager) ((android.view.ViewGroup) page.findViewById(R.id.banner)).getChildAt(0);
		// The banner has one page more than the album has photos: a 3-photo album gives 4 pages,
		// and the photo browser must get the same 4 urls.
		assertEquals(1 + ApiServer.start().api.user("10001").album.size(), banner.getAdapter().getCount());
		banner.getChildAt(0).performClick();
		// getNextStartedActivity also consumes the intent, so later checks see only activities
		// started after this one.
		Intent photos = shadowOf(page).getNextStartedActivity();
		assertEquals(PhotoBrowseActivity.class.getName(), photos.getComponent().getClassName());
		assertEquals(banner.getAdapter().getCount(), photos.getStringArrayExtra("urls").length);

		tapAndWaitForToast(page.findViewById(R.id.iv_follow));
		assertEquals("关注成功", ShadowToast.getTextOfLatestToast());
		assertTrue(follows("13910100011", "10001"));
		// A second tap on the same button undoes the follow, and the server's record goes with it.
		tapAndWaitForToast(page.findViewById(R.id.iv_follow));
		assertEquals("取消关注成功", ShadowToast.getTextOfLatestToast());
		assertFalse(follows("13910100011", "10001"));

		tapAndWaitForToast(page.findViewById(R.id.details_greet_btn));
		assertEquals("打招呼成功", ShadowToast.getTextOfLatestToast());
		// The greeting goes out as a chat message; its text must equal the content of the greet
		// event the server stored.
		String sent = ((TextMessageBody) EMChatManager.getInstance()
				.getConversationByType("10001", EMConversation.EMConversationType.Chat).getLastMessage().getBody()).getMessage();
		Api api = ApiServer.start().api;
		synchronized (api) {
			assertTrue(api.events.stream().anyMatch(e -> e.kind.equals("greet") && e.from.equals("13910100011")
					&& e.to.equals("10001") && e.content.equals(sent)));
		}

		page.findViewById(R.id.details_chat_btn).performClick();
		// Unlike the posts button below, the chat start is waited for before it is read.
		waitFor(() -> shadowOf(page).peekNextStartedActivity() != null);
		Intent chat = shadowOf(page).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals("10001", chat.getStringExtra("userId"));

		page.findViewById(R.id.dynamic).performClick();
		Intent posts = shadowOf(page).getNextStartedActivity();
		assertEquals(DynamicActivity.class.getName(), posts.getComponent().getClassName());
		assertEquals("10001", posts.getStringExtra("id"));
	}

	@Test
	public void loginMembershipAndLimitsDecideWhatThePageAllows() {
		Model.User owner = newUser("13910100012", "吴二", "F");
		owner.wechat = "wu_er";
		owner.QQ = "123456";
		owner.last_login_date = "2024-06-01 10:00:00";
		owner.u_flag = "01"; // WeChat public (first digit), QQ only for herself (last digit), as the profile editor writes them

		// No login has happened yet in this test, so this page is seen by a logged-out visitor.
		UserPageActivity visitor = open("13910100012");
		tapAndWaitForToast(visitor.findViewById(R.id.iv_follow));
		assertEquals("亲,登录后才可关注哦", ShadowToast.getTextOfLatestToast());
		visitor.findViewById(R.id.details_greet_btn).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(visitor).getNextStartedActivity().getComponent().getClassName());

		newUser("13910100013", "吴三", "M");
		loginAs("13910100013");
		UserPageActivity page = open("13910100012");
		// Rows 0, 2 and 3 hold the last login time, the wechat value and the QQ value, as the
		// later user's view confirms; this ordinary user sees notices in their place.
		assertEquals(page.getString(R.string.only_vip_can_see), row(page, 0));
		assertEquals(page.getString(R.string.set_vip_see), row(page, 2));
		assertEquals(page.getString(R.string.set_vip_see), row(page, 3));
		ListView rows = page.findViewById(R.id.lv_userdata);
		// Tapping row 0 as an ordinary user opens an upgrade popup; its confirm button closes that
		// popup and opens the pay popup.
		rows.performItemClick(rows.getChildAt(0), 0, 0);
		PopupWindow upgrade = latestPopup();
		upgrade.getContentView().findViewById(R.id.bt_certain).performClick();
		assertFalse(upgrade.isShowing());
		assertTrue(latestPopup() instanceof MemberPayPopupWindow);
		// Five different users can be chatted with; for the sixth, the daily limit dialog appears
		// and no activity starts.
		for (String id : new String[] {"10002", "10003", "10004", "10005", "10006"}) {
			UserPageActivity other = open(id);
			other.findViewById(R.id.details_chat_btn).performClick();
			waitFor(() -> shadowOf(other).peekNextStartedActivity() != null);
			assertEquals(id, shadowOf(other).getNextStartedActivity().getStringExtra("userId"));
		}
		UserPageActivity sixth = open("10007");
		// The dialog shown before the tap, which may be null, lets the wait tell when a new one
		// has appeared.
		Dialog none = ShadowDialog.getLatestDialog();
		sixth.findViewById(R.id.details_chat_btn).performClick();
		waitFor(() -> ShadowDialog.getLatestDialog() != none);
		Dialog limit = ShadowDialog.getLatestDialog();
		assertEquals("普通会员每天只能私聊5位美女哦", ((TextView) limit.findViewById(R.id.dialog_message)).getText().toString());
		assertEquals(null, shadowOf(sixth).getNextStartedActivity());

		// Logging out first lets the next login replace the ordinary user's session.
		FreshApplication.getsInstance().logout();
		newUser("13910100014", "吴四", "M").user_type = 5;
		loginAs("13910100014");
		page = open("13910100012");
		// With u_flag "01", the first digit lets wechat show, while the last digit keeps QQ
		// visible only to its owner.
		assertEquals(ApiServer.start().api.user("13910100012").last_login_date, row(page, 0));
		assertEquals("wu_er", row(page, 2));
		assertEquals(page.getString(R.string.set_self_see), row(page, 3));
		rows = page.findViewById(R.id.lv_userdata);
		PopupWindow before = latestPopup();
		rows.performItemClick(rows.getChildAt(0), 0, 0);
		// The latest popup is the same object as before the tap, so row 0 opened nothing for this
		// user.
		assertTrue(latestPopup() == before);

		UserPageActivity own = open("13910100014");
		// On one's own page the chat and greet buttons are hidden.
		assertEquals(View.GONE, own.findViewById(R.id.details_chat_btn).getVisibility());
		assertEquals(View.GONE, own.findViewById(R.id.details_greet_btn).getVisibility());
	}
}
