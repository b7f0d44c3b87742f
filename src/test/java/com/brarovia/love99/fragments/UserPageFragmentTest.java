/*
 * Drives the Me tab of MainActivity against the apistub server: a user is seeded with newUser,
 * logged in, and the tab opened through myPage. myPage holds the api monitor so that the server's
 * answers wait until the tap is done. The tests then read the profile header and album, tap menu
 * rows found by their title through tapRow and rowContent, and check which activity or popup each
 * tap brings. One test counts finished Volley requests to see a profile answer arrive after
 * MainActivity is destroyed. Another checks that a member's menu lacks the membership offer row.
 */
package com.brarovia.love99.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.brarovia.love99.AppTest;
import com.brarovia.love99.FreshApplication;
import com.brarovia.love99.R;
import com.brarovia.love99.activities.DynamicActivity;
import com.brarovia.love99.activities.FansActivity;
import com.brarovia.love99.activities.MainActivity;
import com.brarovia.love99.activities.PhotoBrowseActivity;
import com.brarovia.love99.activities.PrivacyActivity;
import com.brarovia.love99.activities.SettingsActivity;
import com.brarovia.love99.activities.UserPageActivity;
import com.brarovia.love99.views.MemberPayPopupWindow;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import apistub.Model;

public class UserPageFragmentTest extends AppTest {

	/**
	 * The app started again after this user's login, its Me tab tapped before the profile's first answer has
	 * come (the stand-in answers nothing until then); returns once the page has loaded, with one profile header.
	 */
	private static MainActivity myPage(String mobile) {
		loginAs(mobile);
		MainActivity main;
		apistub.Api api = apistub.ApiServer.start().api;
		// Holding the api monitor across the launch and the tap keeps the server from answering
		// either profile request until both have been made, so the tap comes before the first
		// answer.
		synchronized (api) {
			main = launch();
			main.findViewById(R.id.navi_me).performClick();
		}
		ListView list = rows(main);
		// Two headers means the profile header is in, but a later answer could still add another;
		// the fixed pause gives it time, so the equality check below would see a duplicate.
		waitFor(() -> list.getHeaderViewsCount() >= 2);
		long shown = System.currentTimeMillis();
		waitFor(() -> System.currentTimeMillis() - shown > 300); // both loads answered
		// Idling the main looper runs any UI work a late answer posted before the headers are
		// counted.
		frame();
		assertEquals(2, list.getHeaderViewsCount()); // the list's own and the profile's
		return main;
	}

	private static void frame() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	/**
	 * The pull-to-refresh wrapper holds the real ListView, whose positions count the header views
	 * first.
	 */
	private static ListView rows(MainActivity main) {
		return ((PullToRefreshListView) main.findViewById(R.id.user_list_view)).getRefreshableView();
	}

	/** Taps the menu row with this title and returns the screen it started. */
	private static Intent tapRow(MainActivity main, int title) {
		ListView rows = rows(main);
		String text = main.getString(title);
		// Rows start after the headers; getView with no recycled view inflates a fresh row, so
		// rows scrolled off screen are found too.
		for (int i = rows.getHeaderViewsCount(); i < rows.getCount(); i++) {
			View row = rows.getAdapter().getView(i, null, rows);
			TextView t = row.findViewById(R.id.personal_title);
			if (t != null && text.equals(t.getText().toString())) {
				// The position is passed as the id as well; the started intent is read from the
				// shadow, so a row that starts nothing gives null.
				rows.performItemClick(row, i, i);
				return shadowOf(main).getNextStartedActivity();
			}
		}
		throw new AssertionError("no row " + text);
	}

	/** The content shown on the menu row with this title. */
	private static String rowContent(MainActivity main, int title) {
		ListView rows = rows(main);
		// Same search as tapRow, but the content text is read instead of clicking the row.
		for (int i = rows.getHeaderViewsCount(); i < rows.getCount(); i++) {
			View row = rows.getAdapter().getView(i, null, rows);
			TextView t = row.findViewById(R.id.personal_title);
			if (t != null && main.getString(title).equals(t.getText().toString()))
				return ((TextView) row.findViewById(R.id.personal_content)).getText().toString();
		}
		throw new AssertionError("no row " + main.getString(title));
	}

	private static String text(MainActivity main, int id) {
		return ((TextView) main.findViewById(id)).getText().toString();
	}

	@Test
	public void myPageShowsHeaderAlbumAndMenuAndRefreshesOnPullDown() {
		// Three album pictures give the album adapter three items and let the tap on the second
		// one be checked by its URL.
		Model.User me = newUser("13910100021", "郑一", "F");
		me.height = "165cm";
		me.work = "教师";
		for (int i = 0; i < 3; i++) {
			Model.Pic pic = new Model.Pic();
			pic.id = "9910002" + i;
			pic.picurl = "/album/zheng" + i + ".jpg";
			me.album.add(pic);
		}
		MainActivity main = myPage("13910100021");
		assertEquals("郑一", text(main, R.id.name));
		assertEquals("25岁", text(main, R.id.tv_age));
		assertEquals("身高：165cm", text(main, R.id.tv_height));
		assertEquals("职业：教师", text(main, R.id.tv_job));

		RecyclerView album = main.findViewById(R.id.recyclerView);
		assertEquals(3, album.getAdapter().getItemCount());
		// Tapping the second album item opens PhotoBrowseActivity at position 1 with the whole URL
		// list and self set, since this is the user's own page.
		album.getChildAt(1).performClick();
		Intent photo = shadowOf(main).getNextStartedActivity();
		assertEquals(PhotoBrowseActivity.class.getName(), photo.getComponent().getClassName());
		assertEquals(1, photo.getIntExtra("position", -1));
		assertTrue(photo.getStringArrayExtra("urls")[1].endsWith("/album/zheng1.jpg"));
		assertTrue(photo.getBooleanExtra("self", false));

		// A null view still reaches the item listener; the result is a popup rather than a started
		// activity, so it is checked through the application shadow.
		rows(main).performItemClick(null, 2, 2); // the first row: the membership offer
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() instanceof MemberPayPopupWindow);
		Intent posts = tapRow(main, R.string.my_dynamic);
		assertEquals(DynamicActivity.class.getName(), posts.getComponent().getClassName());
		assertEquals("13910100021", posts.getStringExtra("id"));
		Intent fans = tapRow(main, R.string.love_me);
		assertEquals(FansActivity.class.getName(), fans.getComponent().getClassName());
		assertTrue(fans.getBooleanExtra("is_fan", false));
		Intent follows = tapRow(main, R.string.my_love);
		assertEquals(FansActivity.class.getName(), follows.getComponent().getClassName());
		assertEquals(false, follows.getBooleanExtra("is_fan", true));
		assertEquals("13910100021", follows.getStringExtra("id"));
		assertEquals(PrivacyActivity.class.getName(), tapRow(main, R.string.privacy_protect).getComponent().getClassName());
		assertEquals(SettingsActivity.class.getName(), tapRow(main, R.string.app_setting).getComponent().getClassName());

		// The follow count is read before following anyone, so the later "1" can only come from a
		// refreshed profile.
		assertEquals("0", rowContent(main, R.string.my_love));
		// The follow is made from another user's page in a separate activity, while MainActivity
		// keeps its old header until it reloads.
		UserPageActivity other = Robolectric.buildActivity(UserPageActivity.class,
				new Intent(main, UserPageActivity.class).putExtra("id", "10003").putExtra("nickname", "王思琪")).setup().get();
		waitFor(() -> "王思琪".equals(((TextView) other.findViewById(R.id.details_nickname)).getText().toString()));
		int shown = ShadowToast.shownToastCount();
		other.findViewById(R.id.iv_follow).performClick();
		// A new toast marks the follow request as answered.
		waitFor(() -> ShadowToast.shownToastCount() > shown);
		pull((PullToRefreshListView) main.findViewById(R.id.user_list_view), false); // ends at once: no posts listed here
		// The pull with true is the one after which the follow row shows the new count; waitFor
		// polls until it does.
		pull((PullToRefreshListView) main.findViewById(R.id.user_list_view), true);
		waitFor(() -> "1".equals(rowContent(main, R.string.my_love)));
	}

	@Test
	public void aProfileAnsweredAfterTheAppClosedIsDropped() {
		newUser("13910100023", "郑三", "F");
		loginAs("13910100023");
		RequestQueue queue = FreshApplication.getsInstance().getRequestQueue();
		int[] answered = {0};
		// Counts finished requests whose URL ends with /xianrou; an array cell is used because the
		// lambda cannot reassign a captured local.
		queue.addRequestFinishedListener(request -> answered[0] += request.getUrl().endsWith("/xianrou") ? 1 : 0);
		apistub.Api api = apistub.ApiServer.start().api;
		synchronized (api) { // the profile is asked for on start, and the app is closed before it comes
			ActivityController<MainActivity> app = launchController();
			frame();
			// The activity goes through pause, stop and destroy while the server is still blocked,
			// so the answer can only come after it is gone.
			app.pause().stop().destroy();
		}
		// The wait lasts until the profile request has finished, so the app's handling of that
		// late answer runs after the activity is destroyed.
		waitFor(() -> answered[0] > 0);
	}

	@Test
	public void membersHaveNoMembershipOfferRow() {
		// user_type 20 puts this user on the member path.
		newUser("13910100022", "郑二", "M").user_type = 20;
		MainActivity main = myPage("13910100022");
		ListView rows = rows(main);
		// A member gets five rows after the headers, with no offer row, so position 2 is the posts
		// row and starts DynamicActivity.
		assertEquals(rows.getHeaderViewsCount() + 5, rows.getCount());
		rows.performItemClick(null, 2, 2);
		assertEquals(DynamicActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}
}
