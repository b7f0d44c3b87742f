/*
 * Robolectric tests of the Fresh grid on the main screen: paging through users, opening a user
 * page, greeting from a single cell, the daily greet-all popup and the daily greet limit. The
 * helpers wait on conditions rather than sleeping: cells waits for the first grid page and for the
 * Moments list, greet waits for a toast or a new dialog, and greeting and freshUsers read
 * ApiServer's lists while holding the Api object's lock. A greeting counts as sent when the
 * server's event text equals the last chat message in the chat SDK's conversation.
 */
package com.brarovia.love99.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.brarovia.love99.AppTest;
import com.brarovia.love99.FreshApplication;
import com.brarovia.love99.R;
import com.brarovia.love99.activities.LoginActivity;
import com.brarovia.love99.activities.MainActivity;
import com.brarovia.love99.activities.UserPageActivity;
import com.brarovia.love99.models.FreshRecommandUser;
import com.brarovia.love99.views.GreetAllPopupWindow;
import com.brarovia.love99.views.MemberPayPopupWindow;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import apistub.Api;
import apistub.ApiServer;
import apistub.Model;

public class FreshFragmentTest extends AppTest {

	/** Users the stand-in lists on the Fresh grid of a logged-out visitor. */
	private static long freshUsers() {
		Api api = ApiServer.start().api;
		synchronized (api) {
			// The xianrou flag picks the users the grid lists, so this count is the grid size once
			// every page has come.
			return api.users.stream().filter(u -> u.xianrou).count();
		}
	}

	/**
	 * The Fresh grid of the launched app, once its first page has come and been laid out, and the
	 * hidden Moments tab has shown the "no more" toast it shows of its own with its first page.
	 */
	private static GridView cells(MainActivity main) {
		GridView cells = ((PullToRefreshGridView) main.findViewById(R.id.fresh_pull_grid)).getRefreshableView();
		PullToRefreshListView moments = main.findViewById(R.id.dynamic_list_view);
		// Waiting for the Moments list as well means its own toast has already shown before a test
		// counts toasts, so that toast is not taken for one of the grid's.
		waitFor(() -> cells.getCount() > 0 && moments.getRefreshableView().getCount() > 1);
		// One frame of layout gives the grid its child views, which getChildAt needs.
		frame();
		return cells;
	}

	private static PopupWindow latestPopup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	private static void frame() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	/** Taps the greet button of the cell at this position and waits for the stand-in's answer. */
	private static FreshRecommandUser greet(GridView cells, int position) {
		int shown = ShadowToast.shownToastCount();
		Dialog before = ShadowDialog.getLatestDialog();
		// The grid has child views only for visible cells, so it scrolls to the position and
		// indexes children from the first visible one: position 5 with first visible 4 is child 1.
		cells.setSelection(position);
		frame();
		cells.getChildAt(position - cells.getFirstVisiblePosition()).findViewById(R.id.btn_chat_with).performClick();
		// A success answer shows a toast and the daily limit shows a dialog; either one ends the
		// wait.
		waitFor(() -> ShadowToast.shownToastCount() > shown || ShadowDialog.getLatestDialog() != before);
		return (FreshRecommandUser) cells.getItemAtPosition(position);
	}

	/** The text of the last chat message the logged-in user has in the conversation with this user. */
	private static String lastMessageTo(String id) {
		EMMessage message = EMChatManager.getInstance().getConversationByType(id, EMConversation.EMConversationType.Chat).getLastMessage();
		// Null when the conversation has no message yet.
		return message == null ? null : ((TextMessageBody) message.getBody()).getMessage();
	}

	/** What the stand-in stored of the last greeting of this kind ("greet" or "greet_all") from one user to another. */
	private static String greeting(String kind, String from, String to) {
		Api api = ApiServer.start().api;
		synchronized (api) {
			String text = null;
			for (Model.Event e : api.events)
				if (e.kind.equals(kind) && e.from.equals(from) && e.to.equals(to)) text = e.content;
			return text;
		}
	}

	@Test
	public void gridLoadsEightThenTheRestThenSaysNoMoreAndOpensAUserPage() {
		MainActivity main = launch();
		PullToRefreshGridView grid = main.findViewById(R.id.fresh_pull_grid);
		GridView cells = cells(main);
		// The first page holds 8 users.
		assertEquals(8, cells.getCount());
		View right = cells.getChildAt(1);
		int[] gridAt = new int[2];
		cells.getLocationOnScreen(gridAt);
		// The right bound is the smaller of the grid's inner right edge and the screen width, so
		// the right-column cell and its button must lie wholly inside both.
		int edge = Math.min(gridAt[0] + cells.getWidth() - cells.getPaddingRight(), main.getResources().getDisplayMetrics().widthPixels);
		for (View v : new View[] {right, right.findViewById(R.id.btn_chat_with)}) {
			int[] at = new int[2];
			v.getLocationOnScreen(at);
			assertTrue(at[0] >= gridAt[0] + cells.getPaddingLeft() && at[0] + v.getWidth() <= edge);
		}
		int toasts = ShadowToast.shownToastCount();

		pull(grid, false);
		waitFor(() -> cells.getCount() == freshUsers());
		// One pull-up brings all the remaining users and exactly one toast, the one saying there
		// are no more.
		assertEquals(toasts + 1, ShadowToast.shownToastCount());
		assertEquals("没有更多了", ShadowToast.getTextOfLatestToast());

		frame();
		int at = cells.getLastVisiblePosition();
		View cell = cells.getChildAt(at - cells.getFirstVisiblePosition());
		String name = ((TextView) cell.findViewById(R.id.fresh_item_name)).getText().toString();
		// The cell's shown name must match both the intent's nickname extra and the server's
		// record for the cell's id.
		cells.performItemClick(cell, at, at);
		Intent page = shadowOf(main).getNextStartedActivity();
		assertEquals(UserPageActivity.class.getName(), page.getComponent().getClassName());
		assertEquals(name, page.getStringExtra("nickname"));
		assertEquals(name, ApiServer.start().api.user(page.getStringExtra("id")).nickname);
	}

	@Test
	public void greetButtonOfACellRecordsTheGreetingAndSendsItAsAChatMessage() {
		newUser("13910100001", "周一", "M");
		loginAs("13910100001");
		GridView cells = cells(launch());

		FreshRecommandUser to = greet(cells, 0);
		assertEquals("打招呼成功", ShadowToast.getTextOfLatestToast());
		String text = greeting("greet", "13910100001", to.id);
		assertTrue(text != null && !text.isEmpty());
		assertEquals(text, lastMessageTo(to.id));
	}

	@Test
	public void dailyGreetAllPopupGreetsTheChosenUsersOncePerDay() {
		newUser("13910100002", "周二", "F");
		MainActivity main = loginAs("13910100002");
		// Gaining window focus shows the greet-all popup to a logged-in user; the same call at the
		// end checks that the popup does not come twice in a day.
		main.onWindowFocusChanged(true);
		PopupWindow popup = latestPopup();
		assertTrue(popup instanceof GreetAllPopupWindow);
		// tapped before the first fetch has answered: nobody is chosen yet
		popup.getContentView().findViewById(R.id.btn_all_greet).performClick();
		assertEquals("请选择打招呼的人", ShadowToast.getTextOfLatestToast());
		assertTrue(popup.isShowing());
		GridView tiles = popup.getContentView().findViewById(R.id.greet_pull_grid);
		waitFor(() -> tiles.getCount() > 0);
		int n = tiles.getCount();
		// After tile 0 is tapped the label counts n - 1, so all tiles start chosen and the tap
		// unchose tile 0: 6 tiles would read 5.
		tiles.performItemClick(null, 0, 0);
		assertEquals("向" + (n - 1) + "位新人打招呼",
				((TextView) popup.getContentView().findViewById(R.id.tv_greet_number)).getText().toString());

		popup.getContentView().findViewById(R.id.btn_all_greet).performClick();
		waitFor(() -> !popup.isShowing());
		assertEquals("打招呼成功", ShadowToast.getTextOfLatestToast());
		for (int i = 0; i < n; i++) {
			String id = ((FreshRecommandUser) tiles.getItemAtPosition(i)).id;
			if (i > 0) { // the answers may come in any order; only the last user's closes the popup
				waitFor(() -> lastMessageTo(id) != null);
			}
			String text = greeting("greet_all", "13910100002", id);
			if (i == 0) {
				// Tile 0 was unchosen, so no greet_all event was stored for it.
				assertNull(text);
			} else {
				assertTrue(text != null && !text.isEmpty());
				assertEquals(text, lastMessageTo(id));
			}
		}

		main.onWindowFocusChanged(true);
		// No new popup appeared: the latest is still the one from the first focus change.
		assertTrue(latestPopup() == popup);
	}

	@Test
	public void pagingEndsUntilAPullDownReloadsTheFirstEight() {
		MainActivity main = launch();
		PullToRefreshGridView grid = main.findViewById(R.id.fresh_pull_grid);
		GridView cells = cells(main);
		pull(grid, false);
		waitFor(() -> cells.getCount() == freshUsers());

		int toasts = ShadowToast.shownToastCount();
		pull(grid, false);
		long until = System.currentTimeMillis() + 2000; // time for an answer, if anything was asked
		waitFor(() -> System.currentTimeMillis() > until);
		// Past the end, a further pull-up asks for nothing: no cells are added and no toast shows.
		assertEquals(freshUsers(), cells.getCount());
		assertEquals(toasts, ShadowToast.shownToastCount());

		// A pull-down starts again from the first 8, and paging then reaches the end once more, so
		// a refresh clears the end state.
		pull(grid, true);
		waitFor(() -> cells.getCount() == 8);
		pull(grid, false);
		waitFor(() -> cells.getCount() == freshUsers());
	}

	@Test
	public void aPullUpLostToTheNetworkIsAskedForAgainByTheNextOne() {
		MainActivity main = launch();
		PullToRefreshGridView grid = main.findViewById(R.id.fresh_pull_grid);
		GridView cells = cells(main);
		ApiServer.stop(); // the network is down
		pull(grid, false);
		waitFor(() -> grid.getChildAt(2).getVisibility() == View.GONE); // the pull ended with the error
		ApiServer.start();
		// The retry brings all the remaining users, so the failed request did not move paging past
		// the page it lost.
		pull(grid, false);
		waitFor(() -> cells.getCount() == freshUsers());
	}

	@Test
	public void turningThePhoneWhileTheLastPageLoadsLeavesTheAppRunning() {
		org.robolectric.android.controller.ActivityController<MainActivity> controller = launchController();
		PullToRefreshGridView grid = controller.get().findViewById(R.id.fresh_pull_grid);
		cells(controller.get());
		pull(grid, false); // the last page, with its "no more" toast, is on its way
		controller.recreate(); // as turning the phone does: the tab it was asked for is gone
		waitFor(() -> grid.getChildAt(2).getVisibility() == View.GONE); // its pull ended: the answer came
		// The recreated activity has a new grid, which loads its own first 8.
		assertEquals(8, cells(controller.get()).getCount());
	}

	@Test
	public void greetingNeedsALoginAndOrdinaryUsersMeetTheDailyLimitButMembersDoNot() {
		MainActivity visitor = launch();
		cells(visitor).getChildAt(0).findViewById(R.id.btn_chat_with).performClick();
		// A logged-out user's greet tap opens the login screen instead.
		assertEquals(LoginActivity.class.getName(), shadowOf(visitor).getNextStartedActivity().getComponent().getClassName());

		newUser("13910100003", "周三", "M");
		loginAs("13910100003");
		MainActivity main = launch();
		// The notice shows for this ordinary user and is hidden for the user_type 20 user below.
		assertEquals(View.VISIBLE, main.findViewById(R.id.fresh_vip_text).getVisibility());
		GridView cells = cells(main);
		for (int i = 0; i < 5; i++) {
			greet(cells, i);
			assertEquals("打招呼成功", ShadowToast.getTextOfLatestToast());
		}
		// The sixth greeting hits the daily limit: the dialog appears and the server stores no
		// greeting.
		FreshRecommandUser sixth = greet(cells, 5);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("普通会员每天只能向5位美女打招呼哦", ((TextView) dialog.findViewById(R.id.dialog_message)).getText().toString());
		assertNull(greeting("greet", "13910100003", sixth.id));
		// The dialog's negative button leads to the pay popup.
		dialog.findViewById(R.id.dialog_negative).performClick();
		assertTrue(latestPopup() instanceof MemberPayPopupWindow);

		FreshApplication.getsInstance().logout();
		newUser("13910100004", "周四", "M").user_type = 20;
		loginAs("13910100004");
		main = launch();
		assertEquals(View.INVISIBLE, main.findViewById(R.id.fresh_vip_text).getVisibility());
		cells = cells(main);
		// Six greetings, one past the ordinary limit, all succeed for this user.
		for (int i = 0; i < 6; i++) {
			FreshRecommandUser to = greet(cells, i);
			assertEquals("打招呼成功", ShadowToast.getTextOfLatestToast());
			assertEquals(greeting("greet", "13910100004", to.id), lastMessageTo(to.id));
		}
	}
}
