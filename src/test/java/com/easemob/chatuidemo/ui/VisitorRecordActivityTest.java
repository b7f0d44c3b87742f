/*
 * Checks VisitorRecordActivity, which lists who opened the logged-in user's page, against visits
 * kept as events in the apistub server. Tests seed visit events, sometimes add one by opening a
 * UserPageActivity as another user, then log in as the visited user and read the rows drawn by the
 * pull-to-refresh list. Members see every visitor and can open their pages. An ordinary user sees
 * two rows, a notice and MemberPayPopupWindow on taps, and a member without visitors gets the
 * empty view.
 */
package com.easemob.chatuidemo.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.brarovia.love99.AppTest;
import com.brarovia.love99.FreshApplication;
import com.brarovia.love99.R;
import com.brarovia.love99.activities.UserPageActivity;
import com.brarovia.love99.views.MemberPayPopupWindow;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import apistub.Api;
import apistub.ApiServer;
import apistub.Model;

public class VisitorRecordActivityTest extends AppTest {

	private static VisitorRecordActivity open() {
		return Robolectric.buildActivity(VisitorRecordActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), VisitorRecordActivity.class)).setup().get();
	}

	private static ListView rows(VisitorRecordActivity visitors) {
		// The pull-to-refresh wrapper holds the ListView that carries the header views.
		return ((PullToRefreshListView) visitors.findViewById(R.id.visitor_pull_list)).getRefreshableView();
	}

	/** The row (counted without the list's header) as the list draws it. */
	private static View row(VisitorRecordActivity visitors, int position) {
		ListView rows = rows(visitors);
		// Adding the header count turns a visitor index into an adapter position, e.g. index 0
		// with one header is position 1.
		return rows.getAdapter().getView(position + rows.getHeaderViewsCount(), null, rows);
	}

	private static PopupWindow latestPopup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	@Test
	public void aMemberSeesWhoOpenedTheirPageAndOpensTheVisitorsPage() {
		// user_type 5 makes the visited user a member, and eight visits from ids 10001 to 10008
		// are seeded before anyone logs in.
		newUser("13910100071", "李一", "F").user_type = 5;
		newUser("13910100072", "李二", "M");
		Api api = ApiServer.start().api;
		synchronized (api) {
			for (int visitor = 10001; visitor <= 10008; visitor++)
				api.events.add(new Model.Event("visit", "" + visitor, "13910100071", null, "2024-06-01 10:00:00"));
		}
		loginAs("13910100072");
		// The second user opening the member's page adds a ninth visit, the one the list then
		// shows first.
		UserPageActivity page = Robolectric.buildActivity(UserPageActivity.class, new Intent(RuntimeEnvironment.getApplication(),
				UserPageActivity.class).putExtra("id", "13910100071").putExtra("nickname", "李一")).setup().get();
		waitFor(() -> "李一".equals(((TextView) page.findViewById(R.id.details_nickname)).getText().toString()));
		// Logging out before the next login switches the session to the visited member.
		FreshApplication.getsInstance().logout();

		loginAs("13910100071");
		VisitorRecordActivity visitors = open();
		waitFor(() -> rows(visitors).getCount() > rows(visitors).getHeaderViewsCount());
		// The notice stays hidden for members.
		assertEquals(View.INVISIBLE, visitors.findViewById(R.id.tv_notice).getVisibility());
		View first = row(visitors, 0);
		assertEquals("李二", ((TextView) first.findViewById(R.id.name_tv)).getText().toString());
		// Only the prefix of the visit time is checked.
		assertTrue(((TextView) first.findViewById(R.id.time_tv)).getText().toString().startsWith("访问时间： 20"));
		first.findViewById(R.id.avatar_iv).performClick();
		Intent opened = shadowOf(visitors).getNextStartedActivity();
		assertEquals(UserPageActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals("13910100072", opened.getStringExtra("id"));

		synchronized (api) { // a pull down starts afresh, and the list is scrolled before the answer comes
			pull((PullToRefreshListView) visitors.findViewById(R.id.visitor_pull_list), true);
			// The scroll happens before the refreshed page arrives.
			rows(visitors).scrollListBy(rows(visitors).getHeight() / 2);
		}
		// Waiting for exactly 9 rows, 8 seeded visits plus the page visit, checks that the refresh
		// neither drops nor repeats rows.
		waitFor(() -> rows(visitors).getCount() - rows(visitors).getHeaderViewsCount() == 9);
	}

	@Test
	public void ordinaryUsersSeeTwoVisitorsAndTheOfferWhileMembersWithoutVisitorsAreToldSo() {
		newUser("13910100073", "李三", "M");
		Api api = ApiServer.start().api;
		synchronized (api) {
			for (String visitor : new String[] {"10001", "10003", "10005"})
				api.events.add(new Model.Event("visit", visitor, "13910100073", null, "2024-06-01 10:00:00"));
		}
		loginAs("13910100073");
		VisitorRecordActivity visitors = open();
		waitFor(() -> rows(visitors).getCount() > rows(visitors).getHeaderViewsCount());
		// Three visits are seeded, but a non-member sees only two rows, with the notice shown.
		assertEquals(2, rows(visitors).getCount() - rows(visitors).getHeaderViewsCount());
		assertEquals(View.VISIBLE, visitors.findViewById(R.id.tv_notice).getVisibility());
		row(visitors, 0).findViewById(R.id.avatar_iv).performClick();
		// A non-member tapping an avatar starts no activity; the member popup appears instead.
		assertEquals(null, shadowOf(visitors).getNextStartedActivity());
		assertTrue(latestPopup() instanceof MemberPayPopupWindow);
		latestPopup().dismiss();
		visitors.findViewById(R.id.tv_notice).performClick();
		// Tapping the notice shows the popup again after it was dismissed.
		assertTrue(latestPopup() instanceof MemberPayPopupWindow && latestPopup().isShowing());

		FreshApplication.getsInstance().logout();
		// user_type 25 is a member with no visits, so the empty view appears instead of rows.
		newUser("13910100074", "李四", "F").user_type = 25;
		loginAs("13910100074");
		VisitorRecordActivity none = open();
		waitFor(() -> none.findViewById(R.id.tv_no_visitor).getVisibility() == View.VISIBLE);
	}
}
