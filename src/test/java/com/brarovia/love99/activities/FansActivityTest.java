/*
 * Tests the fans and follows list screen, where one intent extra chooses which list, with follow
 * relations written straight into the shared API model. Helpers add and query follow records under
 * the model's lock, open the screen and wait for its loading dialog to close, and build row views
 * from the adapter. Follow state is read from the follow button's background resource, fans_follow
 * or fans_unfollow, and checked against the model after each tap.
 */
package com.brarovia.love99.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.brarovia.love99.AppTest;
import com.brarovia.love99.R;
import com.brarovia.love99.models.FanData;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import apistub.Api;
import apistub.ApiServer;
import apistub.Model;

public class FansActivityTest extends AppTest {

	/** Stores on the stand-in that one user follows another. */
	private static void follow(String from, String to) {
		Api api = ApiServer.start().api;
		Model.Follow f = new Model.Follow();
		// The record id joins both user ids, so each ordered pair gets its own id.
		f.id = from + ">" + to;
		f.user_id = from;
		f.follow_id = to;
		f.createdate = "2024-06-01 10:00:00";
		synchronized (api) {
			api.follows.add(f);
		}
	}

	private static boolean follows(String from, String to) {
		Api api = ApiServer.start().api;
		synchronized (api) {
			// Matching is directional: a follow from one user to another says nothing about the
			// reverse.
			return api.follows.stream().anyMatch(f -> f.user_id.equals(from) && f.follow_id.equals(to));
		}
	}

	/** The list of this user's fans (or follows), opened as the Me tab opens it, once its first page has come. */
	private static FansActivity open(String id, boolean fans) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), FansActivity.class).putExtra("id", id).putExtra("is_fan", fans);
		FansActivity list = Robolectric.buildActivity(FansActivity.class, intent).setup().get();
		// The dialog is taken right after setup, while the first page is loading; its closing
		// marks the page as in.
		Dialog loading = ShadowDialog.getLatestDialog();
		waitFor(() -> !loading.isShowing());
		return list;
	}

	private static ListView rows(FansActivity list) {
		return ((PullToRefreshListView) list.findViewById(R.id.fans_list)).getRefreshableView();
	}

	/** The row (position counted without the list's header) as the list draws it. */
	private static View row(FansActivity list, int position) {
		ListView rows = rows(list);
		// The view is built fresh from the adapter, shifted past the header rows, so no scrolling
		// or layout is needed to read it.
		return rows.getAdapter().getView(position + rows.getHeaderViewsCount(), null, rows);
	}

	private static int background(View row) {
		return shadowOf(row.findViewById(R.id.follow_btn).getBackground()).getCreatedFromResId();
	}

	@Test
	public void fansListPagesTogglesFollowAndOpensAFan() {
		newUser("13910100031", "冯一", "M");
		for (int i = 0; i < 21; i++) {
			// %02d on 40 + i gives the 21 numbers ending 40 to 60, all distinct from the followed
			// user's mobile.
			String mobile = String.format("139101003%02d", 40 + i);
			newUser(mobile, "冯粉" + i, "F");
			follow(mobile, "13910100031");
		}
		loginAs("13910100031");
		FansActivity list = open("13910100031", true);
		assertEquals(list.getString(R.string.fans_list), ((TextView) list.findViewById(R.id.tv_title)).getText().toString());
		ListView rows = rows(list);
		// Pages hold 20, so the first shows 20 of the 21 fans and pulling up brings the 21st.
		assertEquals(20, rows.getCount() - rows.getHeaderViewsCount());
		pull((PullToRefreshListView) list.findViewById(R.id.fans_list), false);
		waitFor(() -> rows.getCount() - rows.getHeaderViewsCount() == 21);

		View first = row(list, 0);
		FanData fan = (FanData) rows.getAdapter().getItem(rows.getHeaderViewsCount());
		assertEquals(fan.nickname, ((TextView) first.findViewById(R.id.name_tv)).getText().toString());
		// The user has not followed this fan back, so the button starts unfollowed; the tap stores
		// a follow and the row is redrawn as followed.
		assertEquals(R.drawable.fans_unfollow, background(first));
		first.findViewById(R.id.follow_btn).performClick();
		waitFor(() -> follows("13910100031", fan.user_id));
		waitFor(() -> background(row(list, 0)) == R.drawable.fans_follow);

		row(list, 0).findViewById(R.id.avatar_iv).performClick();
		// Tapping the avatar starts the user page with the fan's id and nickname as extras.
		Intent page = shadowOf(list).getNextStartedActivity();
		assertEquals(UserPageActivity.class.getName(), page.getComponent().getClassName());
		assertEquals(fan.user_id, page.getStringExtra("id"));
		assertEquals(fan.nickname, page.getStringExtra("nickname"));
	}

	@Test
	public void emptyListsSayWhatToDoAndAFollowedUserCanBeUnfollowed() {
		newUser("13910100032", "冯二", "F");
		newUser("13910100033", "冯三", "M");
		loginAs("13910100032");
		FansActivity fans = open("13910100032", true);
		assertEquals(View.VISIBLE, fans.findViewById(R.id.tv_notice).getVisibility());
		assertEquals("还没有人关注你 快去看看别人吧", ((TextView) fans.findViewById(R.id.tv_notice)).getText().toString());
		// With the flag false the same screen lists follows, with its own empty notice.
		FansActivity none = open("13910100032", false);
		assertEquals("你还没有关注任何人 快去聊聊吧", ((TextView) none.findViewById(R.id.tv_notice)).getText().toString());

		follow("13910100032", "13910100033");
		follow("13910100033", "13910100032");
		FansActivity follows = open("13910100032", false);
		assertEquals(View.INVISIBLE, follows.findViewById(R.id.tv_notice).getVisibility());
		assertEquals(R.drawable.fans_follow, background(row(follows, 0)));
		row(follows, 0).findViewById(R.id.follow_btn).performClick();
		waitFor(() -> !follows("13910100032", "13910100033"));
		waitFor(() -> background(row(follows, 0)) == R.drawable.fans_unfollow);
		// Unfollowing removes only the user's own follow; the other user's follow back is kept.
		assertTrue(follows("13910100033", "13910100032"));
		assertFalse(follows("13910100032", "13910100033"));
	}

	/** Pulling down a filled list reloads it in place, from its first page. */
	@Test
	public void pullDownReloadsAFilledList() {
		newUser("13910100034", "冯四", "M");
		newUser("13910100035", "冯五", "F");
		follow("13910100035", "13910100034");
		loginAs("13910100034");
		FansActivity list = open("13910100034", true);
		ListView rows = rows(list);
		assertEquals(1, rows.getCount() - rows.getHeaderViewsCount());
		newUser("13910100036", "冯六", "F");
		follow("13910100036", "13910100034");
		// true pulls down, reloading from the first page rather than loading the next one.
		pull((PullToRefreshListView) list.findViewById(R.id.fans_list), true);
		// the listed row stays while its first page is on its way
		assertEquals(1, rows.getAdapter().getCount() - rows.getHeaderViewsCount());
		waitFor(() -> rows.getCount() - rows.getHeaderViewsCount() == 2);
		// The reload lists the newer follower first.
		assertEquals("冯六", ((TextView) row(list, 0).findViewById(R.id.name_tv)).getText().toString());
		assertEquals("冯五", ((TextView) row(list, 1).findViewById(R.id.name_tv)).getText().toString());
	}
}
