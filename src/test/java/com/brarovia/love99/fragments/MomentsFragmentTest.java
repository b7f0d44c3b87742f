/*
 * Robolectric tests of the Moments feed on the camera tab, built on the Feeds helpers. Posts are
 * put straight into ApiServer's list, the tab's feed is pulled down to load them, and each action
 * is checked both on the rows and in the server's stored posts. Posts are dated with ago, so tests
 * that add many posts control where those posts sort in the newest-first feed.
 */
package com.brarovia.love99.fragments;

import static com.brarovia.love99.activities.Feeds.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brarovia.love99.AppTest;
import com.brarovia.love99.R;
import com.brarovia.love99.activities.CommentDetailActivity;
import com.brarovia.love99.activities.LoginActivity;
import com.brarovia.love99.activities.MainActivity;
import com.brarovia.love99.activities.PhotoBrowseActivity;
import com.brarovia.love99.activities.UserPageActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import apistub.ApiServer;
import apistub.Model;

/** J16: the Moments feed on the camera tab. */
public class MomentsFragmentTest extends AppTest {

	@Test
	public void feedPagesLikesDeletesAndBringsTheCommentCountBack() {
		Model.User me = user("91216001", "13912160001", "小雨点");
		user("91216002", "13912160002", "阿明");
		// Sixteen posts by the other user, each newer than the one before, so j16-15 is the newest
		// of them; the last post argument is the photo count, as the 3 and 1 in the next test
		// show.
		for (int i = 0; i < 16; i++) post("j16-" + i, "91216002", ago(100 - i), "第" + i + "条", 1);
		MainActivity main = loginAs(me.mobile);
		// This post is added after login but before the tab opens, so the pull-down in moments
		// brings it in as the newest post.
		post("j16-mine", me.id, ago(1), "我的动态", 0);
		PullToRefreshListView feed = moments(main);
		waitFor(() -> ids(feed).contains("j16-mine"));
		assertEquals(8, ids(feed).size());
		pull(feed, false);
		waitFor(() -> ids(feed).size() > 8);
		// After one pull-up the feed holds the 16 newest posts the server has, in the server's
		// order.
		assertEquals(expected(16), ids(feed));

		int other = ids(feed).indexOf("j16-15");
		row(feed, other).findViewById(R.id.like_bar).performClick();
		// The like counts only once the server's praise list and the row's label agree; the second
		// tap must undo both.
		waitFor(() -> stored("j16-15").praise.contains(me.id)
				&& "1".equals(((TextView) row(feed, other).findViewById(R.id.like_num)).getText().toString()));
		row(feed, other).findViewById(R.id.like_bar).performClick();
		waitFor(() -> !stored("j16-15").praise.contains(me.id)
				&& "0".equals(((TextView) row(feed, other).findViewById(R.id.like_num)).getText().toString()));

		row(feed, other).findViewById(R.id.comment_bar).performClick();
		CommentDetailActivity detail = next(main, CommentDetailActivity.class);
		waitFor(() -> comments(detail).getAdapter() != null);
		send(detail, -1, "拍得真好");
		waitFor(() -> stored("j16-15").comments.size() == 1 && comments(detail).getAdapter().getCount() == 1);
		back(detail);
		assertTrue(detail.isFinishing());
		// Robolectric does not hand a finished activity's result back by itself, so the test
		// passes the result code and intent to main, after which the row's comment count turns to
		// 1.
		shadowOf(main).receiveResult(detail.getIntent(), shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
		assertEquals("1", ((TextView) row(feed, other).findViewById(R.id.comment_num)).getText().toString());

		View mine = row(feed, ids(feed).indexOf("j16-mine"));
		assertEquals(View.VISIBLE, mine.findViewById(R.id.tvDelete).getVisibility());
		mine.findViewById(R.id.tvDelete).performClick();
		// Confirming the delete dialog removes the post from the server and from the feed.
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> stored("j16-mine") == null && !ids(feed).contains("j16-mine"));
	}

	@Test
	public void rowsOpenPhotosAndOthersPagesButNotMine() {
		Model.User me = user("91216003", "13912160003", "小满");
		Model.User other = user("91216004", "13912160004", "阿杰");
		post("j16-three", other.id, ago(3), "三张图", 3);
		post("j16-one", other.id, ago(2), "一张图", 1);
		post("j16-own", me.id, ago(1), "我的", 0);
		MainActivity main = loginAs(me.mobile);
		PullToRefreshListView feed = moments(main);
		waitFor(() -> ids(feed).containsAll(Arrays.asList("j16-three", "j16-one", "j16-own")));

		// Photo 1 of three shows as 2/3, and the self extra is false for another user's post.
		photo(row(feed, ids(feed).indexOf("j16-three")), 1).performClick();
		PhotoBrowseActivity three = next(main, PhotoBrowseActivity.class);
		assertEquals("2/3", ((TextView) three.findViewById(R.id.tv_pos)).getText().toString());
		assertFalse(three.getIntent().getBooleanExtra("self", true));
		photo(row(feed, ids(feed).indexOf("j16-one")), 0).performClick();
		PhotoBrowseActivity one = next(main, PhotoBrowseActivity.class);
		assertEquals("1/1", ((TextView) one.findViewById(R.id.tv_pos)).getText().toString());

		row(feed, ids(feed).indexOf("j16-one")).findViewById(R.id.avatar).performClick();
		UserPageActivity page = next(main, UserPageActivity.class);
		waitFor(() -> "阿杰".equals(((TextView) page.findViewById(R.id.details_nickname)).getText().toString()));
		assertEquals(other.id, page.getIntent().getStringExtra("id"));
		row(feed, ids(feed).indexOf("j16-own")).findViewById(R.id.avatar).performClick();
		// Tapping one's own avatar starts nothing.
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void aProductGoesByItsProductIdAndCancelKeepsThePost() {
		Model.User me = user("91216005", "13912160005", "青柠");
		Model.Post product = post("j16-product", me.id, ago(2), "手工皂", 0);
		// A set pro_id makes the row a product: it shows the buy button, and its delete dialog
		// asks about a product.
		product.pro_id = "p-91216005";
		post("j16-keep", me.id, ago(1), "留着", 0);
		MainActivity main = loginAs(me.mobile);
		PullToRefreshListView feed = moments(main);
		waitFor(() -> ids(feed).contains("j16-product"));
		View row = row(feed, ids(feed).indexOf("j16-product"));
		assertEquals(View.VISIBLE, row.findViewById(R.id.buy).getVisibility());

		row(feed, ids(feed).indexOf("j16-keep")).findViewById(R.id.tvDelete).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		row(feed, ids(feed).indexOf("j16-product")).findViewById(R.id.tvDelete).performClick();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("是否删除该商品?", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> stored("j16-product") == null && !ids(feed).contains("j16-product"));
		assertNotNull(stored("j16-keep"));
		assertTrue(ids(feed).contains("j16-keep"));
	}

	@Test
	public void withoutLoginTheLikeAndTheCameraAskToLogIn() {
		MainActivity main = launch();
		PullToRefreshListView feed = moments(main);
		waitFor(() -> ids(feed).size() > 0);
		String first = ids(feed).get(0);
		int likes = stored(first).praise.size();
		row(feed, 0).findViewById(R.id.like_bar).performClick();
		next(main, LoginActivity.class);
		main.findViewById(R.id.camera).performClick();
		next(main, LoginActivity.class);
		// The refused like changed nothing on the server.
		assertEquals(likes, stored(first).praise.size());
	}

	@Test
	public void aPullUpLostToTheNetworkIsAskedForAgainByTheNextOne() {
		ApiServer.stop(); // the stand-in holds only its seed's posts, older than these
		ApiServer.start();
		List<Model.Post> posts = new ArrayList<>(); // older than the posts that other tests add
		for (int i = 0; i < 16; i++) posts.add(post("j16-net-" + i, "10002", ago(1000 - i), "第" + i + "条", 0));
		PullToRefreshListView feed = moments(launch());
		assertEquals(expected(8), ids(feed));

		ApiServer.stop(); // the network is down
		pull(feed, false);
		waitFor(() -> feed.getChildAt(2).getVisibility() == View.GONE); // the pull ended with the error
		ApiServer.start();
		// The restarted server is back to its seed, as the note above says, so the 16 posts are
		// put back before the retry.
		synchronized (api()) {
			api().posts.addAll(posts);
		}
		pull(feed, false);
		// The retry picks up the page the failed pull lost, which gives the 16 newest posts.
		waitFor(() -> ids(feed).size() > 8);
		assertEquals(expected(16), ids(feed));
	}

	/** The camera tab, its feed pulled down to load what the stand-in holds now. */
	private static PullToRefreshListView moments(MainActivity main) {
		main.findViewById(R.id.navi_moments).performClick();
		PullToRefreshListView feed = (PullToRefreshListView) main.findViewById(R.id.dynamic_list_view);
		pull(feed, true);
		waitFor(() -> feed.getChildAt(0).getVisibility() == View.GONE); // its "refreshing" label: rows now show the reload's posts
		return feed;
	}

	private static View photo(View row, int i) {
		// The pictures sit in rows of three: picture i is column i % 3 of row i / 3, so picture 4
		// is row 1, column 1.
		return ((ViewGroup) ((ViewGroup) row.findViewById(R.id.pic_container)).getChildAt(i / 3)).getChildAt(i % 3);
	}

	/** The first n posts as the stand-in orders the feed: newest first. */
	private static List<String> expected(int n) {
		synchronized (api()) {
			// createDate is compared as a string, newest first, matching the order the feed shows.
			return api().posts.stream().sorted((a, b) -> b.createDate.compareTo(a.createDate)).limit(n).map(s -> s.id).collect(Collectors.toList());
		}
	}
}
