package com.brarovia.love99.activities;

import static com.brarovia.love99.AppTest.waitFor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.brarovia.love99.AppTest;
import com.brarovia.love99.R;

import com.brarovia.love99.models.NewsInfo;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import apistub.Api;
import apistub.ApiServer;
import apistub.Model;

/** What the post tests share: users and posts put into the API stand-in, the feed lists' rows and pulls, the detail's comment box. */
public final class Feeds {
	private Feeds() {
	}

	public static Api api() {
		return ApiServer.start().api;
	}

	/** A registered user (with a nickname), so logging in with its mobile skips registration. */
	public static Model.User user(String id, String mobile, String nickname) {
		Model.User u = AppTest.newUser(id, mobile, nickname, ""); // no gender, as the stand-in leaves it
		u.avatar = "/img/avatar/" + id + ".jpg";
		return u;
	}

	/** A post of the user with the given number of 600x600 photos. */
	public static Model.Post post(String id, String userId, String date, String content, int photos) {
		Model.Post s = new Model.Post();
		s.id = id;
		s.user_id = userId;
		s.createDate = date;
		s.content = content;
		for (int i = 0; i < photos; i++) {
			Model.Pic p = new Model.Pic();
			p.id = id + "-" + i;
			p.picurl = "/img/post/" + id + "_" + i + ".jpg";
			p.width = p.height = 600;
			s.photos.add(p);
		}
		synchronized (api()) {
			api().posts.add(s);
		}
		return s;
	}

	/** A post date the given number of seconds ago, so the post is among the feed's newest. */
	public static String ago(int seconds) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() - seconds * 1000L));
	}

	public static Model.Post stored(String id) {
		synchronized (api()) {
			return api().posts.stream().filter(s -> s.id.equals(id)).findFirst().orElse(null);
		}
	}

	/** The row view of adapter item i (the list's own header row comes first), scrolled into view. */
	public static View row(PullToRefreshListView ptr, int i) {
		ListView list = ptr.getRefreshableView();
		list.setSelection(i + 1);
		waitFor(() -> !list.isLayoutRequested() && list.getFirstVisiblePosition() <= i + 1 && list.getLastVisiblePosition() >= i + 1);
		return list.getChildAt(i + 1 - list.getFirstVisiblePosition());
	}

	/** The ids of the posts a feed list holds, in order. */
	public static List<String> ids(PullToRefreshListView ptr) {
		ListView list = ptr.getRefreshableView();
		List<String> ids = new ArrayList<>();
		if (list.getAdapter() == null) return ids;
		for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount(); i++) ids.add(((NewsInfo) list.getAdapter().getItem(i)).id);
		return ids;
	}

	/** Opens the edit zone from the comment bar (row < 0) or by tapping comment row `row`, types and sends. */
	public static void send(CommentDetailActivity detail, int row, String text) {
		if (row < 0) {
			detail.findViewById(R.id.comment_bar).performClick();
		} else {
			comments(detail).performItemClick(commentRow(detail, row), row, row);
		}
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		assertEquals(View.VISIBLE, detail.findViewById(R.id.edit_zone).getVisibility());
		((EditText) detail.findViewById(R.id.edit_comment)).setText(text);
		detail.findViewById(R.id.comment_send).performClick();
	}

	public static void back(CommentDetailActivity detail) {
		detail.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		detail.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	public static ListView comments(CommentDetailActivity detail) {
		return (ListView) detail.findViewById(R.id.lv_comment);
	}

	public static View commentRow(CommentDetailActivity detail, int i) {
		ListView list = comments(detail);
		waitFor(() -> !list.isLayoutRequested() && list.getChildCount() > i);
		return list.getChildAt(i - list.getFirstVisiblePosition());
	}
}
