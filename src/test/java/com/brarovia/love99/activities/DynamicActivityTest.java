/*
 * Checks the per-user post list, both when reached from another user's page and when opened
 * directly for the logged-in user. Posts are seeded into the shared API model with the Feeds
 * helpers, and rows are read through Feeds.row and Feeds.ids, which skip the pull list's own
 * header row. The second test also moves into the comment detail and the photo browser, and feeds
 * the detail's result back to the list by hand.
 */
package com.brarovia.love99.activities;

import static com.brarovia.love99.activities.Feeds.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.brarovia.love99.AppTest;
import com.brarovia.love99.R;
import com.brarovia.love99.models.NewsInfo;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import apistub.Model;

/** J19: one user's posts, page by page, with the feed's row actions. */
public class DynamicActivityTest extends AppTest {

	@Test
	public void theirPostsComePageByPageFromTheirUserPage() {
		Model.User me = user("91219001", "13912190001", "禾苗");
		Model.User author = user("91219002", "13912190002", "海棠");
		List<String> expected = new ArrayList<>();
		// Posts are listed newest first, and the loop below gives post i a time i seconds later,
		// so the expected order runs from 12 down to 0.
		for (int i = 12; i >= 0; i--) expected.add("j19-" + i);
		for (int i = 0; i < 13; i++) post("j19-" + i, author.id, String.format("2025-05-01 10:00:%02d", i), "第" + i + "篇", 0);
		loginAs(me.mobile);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserPageActivity.class)
				.putExtra("id", author.id).putExtra("nickname", author.nickname).putExtra("url", author.avatar);
		UserPageActivity page = Robolectric.buildActivity(UserPageActivity.class, intent).setup().get();
		page.findViewById(R.id.dynamic).performClick();
		DynamicActivity dynamic = next(page, DynamicActivity.class);
		assertEquals("TA的动态", ((TextView) dynamic.findViewById(R.id.tv_title)).getText().toString());
		PullToRefreshListView list = (PullToRefreshListView) dynamic.findViewById(R.id.dynamic_list_view);
		// The first page holds 10 of the 13 posts; pulling up loads the remaining three, and a
		// second pull only toasts that nothing is left.
		waitFor(() -> ids(list).size() == 10);
		pull(list, false);
		waitFor(() -> ids(list).size() > 10);
		assertEquals(expected, ids(list));
		pull(list, false);
		waitFor(() -> "没有更多了".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(13, ids(list).size());
	}

	@Test
	public void myPostsShowMyLikeAndLetMeLikeOpenAndDelete() {
		Model.User me = user("91219003", "13912190003", "松果");
		Model.Post liked = post("j19-liked", me.id, "2025-05-02 10:00:00", "两张图", 2);
		liked.praise.add(me.id);
		liked.praise.add("10002");
		Model.Post plain = post("j19-plain", me.id, "2025-05-02 11:00:00", "一句话", 0);
		loginAs(me.mobile);
		DynamicActivity dynamic = open(me.id);
		assertEquals("我的动态", ((TextView) dynamic.findViewById(R.id.tv_title)).getText().toString());
		PullToRefreshListView list = (PullToRefreshListView) dynamic.findViewById(R.id.dynamic_list_view);
		waitFor(() -> ids(list).size() == 2);

		// I liked it, though not last: the icon shows my like.
		ImageView icon = (ImageView) row(list, 1).findViewById(R.id.iv_like);
		assertEquals(R.drawable.like, shadowOf(icon.getDrawable()).getCreatedFromResId());

		row(list, 0).findViewById(R.id.like_bar).performClick();
		waitFor(() -> plain.praise.contains(me.id) && "1".equals(((TextView) row(list, 0).findViewById(R.id.like_num)).getText().toString()));

		row(list, 1).findViewById(R.id.comment_bar).performClick();
		CommentDetailActivity detail = next(dynamic, CommentDetailActivity.class);
		assertEquals(liked.id, detail.getIntent().getStringExtra("id"));
		waitFor(() -> comments(detail).getAdapter() != null);
		send(detail, -1, "补一张");
		waitFor(() -> liked.comments.size() == 1 && comments(detail).getAdapter().getCount() == 1);
		back(detail);
		// Robolectric does not deliver activity results by itself, so the detail's result is
		// passed to the list by hand, which then raises the row's comment count.
		shadowOf(dynamic).receiveResult(detail.getIntent(), shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
		assertEquals("1", ((TextView) row(list, 1).findViewById(R.id.comment_num)).getText().toString());
		((ViewGroup) ((ViewGroup) row(list, 1).findViewById(R.id.pic_container)).getChildAt(0)).getChildAt(1).performClick();
		Intent photos = shadowOf(dynamic).getNextStartedActivity();
		assertEquals(PhotoBrowseActivity.class.getName(), photos.getComponent().getClassName());
		assertEquals(2, photos.getStringArrayExtra("urls").length);
		assertEquals(1, photos.getIntExtra("position", -1));
		assertTrue(photos.getBooleanExtra("self", false));
		// my post's photos are no album photos: the browser offers no delete
		assertEquals(View.GONE, Robolectric.buildActivity(PhotoBrowseActivity.class, photos).setup().get().findViewById(R.id.delete).getVisibility());

		row(list, 0).findViewById(R.id.tvDelete).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> stored(plain.id) == null && ids(list).size() == 1);

		// Someone with no posts: the notice takes the list's place.
		user("91219004", "13912190004", "空空");
		DynamicActivity empty = open("91219004");
		waitFor(() -> empty.findViewById(R.id.tv_notice).getVisibility() == View.VISIBLE);
		// The list is made invisible, not gone, while the notice shows.
		assertEquals(View.INVISIBLE, empty.findViewById(R.id.dynamic_list_view).getVisibility());
	}

	/**
	 * Opens the list for a user id without waiting; callers poll for the rows they expect.
	 */
	private static DynamicActivity open(String userId) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), DynamicActivity.class).putExtra("id", userId);
		return Robolectric.buildActivity(DynamicActivity.class, intent).setup().get();
	}
}
