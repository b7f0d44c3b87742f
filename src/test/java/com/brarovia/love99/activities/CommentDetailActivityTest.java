/*
 * Drives the post detail screen against posts and comments seeded into the shared API model, then
 * reads both the screen's views and the model's lists to check that each action landed. Seeding
 * goes through the Feeds helpers and the local comment helper, each of which changes the model's
 * lists while holding the model's monitor, since the app reads the same lists from its request
 * threads. Every test logs in before calling open, and open waits until each comment row is laid
 * out, so later row lookups find their views. The result handed back on leaving carries the net
 * number of comments added during the visit.
 */
package com.brarovia.love99.activities;

import static com.brarovia.love99.activities.Feeds.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.brarovia.love99.AppTest;
import com.brarovia.love99.FreshApplication;
import com.brarovia.love99.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import apistub.Model;

/** J18: a post's detail with its likers and comments. */
public class CommentDetailActivityTest extends AppTest {

	@Test
	public void likesCommentsRepliesAndDeletesTheReply() {
		Model.User me = user("91218001", "13912180001", "晓风");
		Model.User friend = user("91218002", "13912180002", "大卫");
		Model.Post post = post("j18-a", me.id, "2025-04-01 09:00:00", "今天的晚霞", 2);
		comment(post, "j18-a-c1", friend.id, "真好看");
		loginAs(me.mobile);
		// open blocks until the comment list has an adapter and one child view per item; the
		// single seeded comment gives the count of 1 checked next.
		CommentDetailActivity detail = open(post.id);
		assertEquals("今天的晚霞", text(detail, R.id.message));
		assertEquals("1", text(detail, R.id.comment_num));

		detail.findViewById(R.id.like_bar).performClick();
		// The like is sent in the background, so both the model's praise list and the shown count
		// are polled rather than read once.
		waitFor(() -> post.praise.contains(me.id) && "1".equals(text(detail, R.id.like_num)));

		send(detail, -1, "谢谢夸奖");
		waitFor(() -> post.comments.size() == 2 && "2".equals(text(detail, R.id.comment_num)));
		assertEquals("谢谢夸奖", post.comments.get(1).content);
		// A comment sent from the comment bar is stored with type 0, unlike the reply below.
		assertEquals(0, post.comments.get(1).type);

		// a reply to the comment just added, on the same visit
		send(detail, 0, "下次一起去");
		// The list shows newest first, so row 0 is the comment sent just above; replying to it
		// stores type 1, with reply_id pointing at that comment and reply_uid at its writer, here
		// the same user.
		waitFor(() -> post.comments.size() == 3 && "3".equals(text(detail, R.id.comment_num)));
		Model.Comment reply = post.comments.get(2);
		assertEquals(1, reply.type);
		assertEquals(post.comments.get(1).id, reply.reply_id);
		assertEquals(me.id, reply.reply_uid);
		View replyRow = commentRow(detail, 0);
		assertEquals("下次一起去", ((TextView) replyRow.findViewById(R.id.comment)).getText().toString());
		// The replied-to user's name is shown with a trailing colon.
		assertEquals("晓风:", ((TextView) replyRow.findViewById(R.id.name_responsed)).getText().toString());

		replyRow.findViewById(R.id.delete_comment).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The post's owner sees the delete control; confirming the dialog removes the reply from
		// the model, and the list drops back to two rows.
		waitFor(() -> comments(detail).getAdapter().getCount() == 2);
		assertFalse(post.comments.contains(reply));
		assertEquals(2, post.comments.size());
		assertEquals("2", text(detail, R.id.comment_num));
		// 返回 in the title bar hands the feed the count added here, as the back key does
		detail.findViewById(R.id.tv_left).performClick();
		// Two comments were sent and one was deleted during the visit, so the reply extra is 1,
		// under result code 10086.
		assertEquals(10086, shadowOf(detail).getResultCode());
		assertEquals(1, shadowOf(detail).getResultIntent().getIntExtra("reply", 0));
	}

	@Test
	public void likersPageReportAndTheCountGoingBack() {
		Model.User me = user("91218003", "13912180003", "青禾");
		Model.User owner = user("91218004", "13912180004", "远山");
		owner.sign = "爱爬山";
		Model.Post post = post("j18-b", owner.id, "2025-04-02 09:00:00", "山顶的云", 1);
		post.praise.add(me.id);
		post.praise.add(owner.id);
		comment(post, "j18-b-c1", owner.id, "沙发");
		loginAs(me.mobile);
		CommentDetailActivity detail = open(post.id);

		// I liked it, though not last: the icon shows my like.
		assertEquals(R.drawable.like, shadowOf(((ImageView) detail.findViewById(R.id.iv_like)).getDrawable()).getCreatedFromResId());
		// The likers strip shows because the post has likes; its arrow opens PraiseActivity.
		assertEquals(View.VISIBLE, detail.findViewById(R.id.horizontal_rl).getVisibility());
		detail.findViewById(R.id.arrow_iv).performClick();
		PraiseActivity likers = next(detail, PraiseActivity.class);
		ListView list = (ListView) likers.findViewById(R.id.praise_list);
		waitFor(() -> list.getChildCount() == 2);
		// Likers appear in the order they were added to praise, so the owner, added second, is
		// child 1 and shows the sign set above.
		assertEquals("远山", ((TextView) list.getChildAt(1).findViewById(R.id.praise_name)).getText().toString());
		assertEquals("爱爬山", ((TextView) list.getChildAt(1).findViewById(R.id.praise_sign)).getText().toString());

		detail.findViewById(R.id.dynamic_more).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		// Report sits in the popup opened from the more button; the popup closing marks the
		// request as made, and the newest report in the model names the post and the reporting
		// user.
		popup.getContentView().findViewById(R.id.report).performClick();
		waitFor(() -> !popup.isShowing());
		Map<String, Object> report = api().reports.get(api().reports.size() - 1);
		assertEquals(post.id, report.get("target"));
		assertEquals(me.id, report.get("from"));

		// Not my post: the reply rows have no delete.
		send(detail, 0, "我也想去");
		waitFor(() -> post.comments.size() == 2 && comments(detail).getAdapter().getCount() == 2);
		// The viewer does not own the post, so the reply row's delete control is hidden.
		assertEquals(View.GONE, commentRow(detail, 0).findViewById(R.id.delete_comment).getVisibility());

		// A refused word and an empty reply add no comment, so only the one reply counts on return.
		send(detail, -1, "来裸聊吗");
		// A refused word is answered with a toast, and the comment count stays at 2, as checked
		// below.
		waitFor(() -> ShadowToast.showedToast(detail.getString(R.string.sensitive_word)));
		// A reply of only a space stores nothing and leaves the edit zone open, which the first
		// back below then closes.
		send(detail, 1, " ");
		assertEquals(2, post.comments.size());
		assertEquals("2", text(detail, R.id.comment_num));
		// The first back only closes the edit zone the empty reply left open.
		back(detail);
		assertEquals(View.GONE, detail.findViewById(R.id.edit_zone).getVisibility());
		assertFalse(detail.isFinishing());
		back(detail);
		assertTrue(detail.isFinishing());
		assertEquals(10086, shadowOf(detail).getResultCode());
		// Only the one reply was stored, so the extra is 1 here too; the default of -1 would show
		// if the extra were absent.
		assertEquals(1, shadowOf(detail).getResultIntent().getIntExtra("reply", -1));
	}

	/** A like the server refuses (the post was deleted meanwhile) counts nothing; once it is gone, the like bar does nothing. */
	@Test
	public void refusedLikeAndAPostThatIsGone() {
		Model.User me = user("91218005", "13912180005", "秋水");
		Model.User owner = user("91218006", "13912180006", "长天");
		Model.Post post = post("j18-c", owner.id, "2025-04-04 09:00:00", "落霞", 1);
		loginAs(me.mobile);
		CommentDetailActivity detail = open(post.id);
		// The post is removed under the model's lock so the app's request threads never see the
		// list mid-change.
		synchronized (api()) {
			api().posts.remove(post);
		}
		boolean[] answered = {false};
		// A refused like changes nothing on screen, so the test waits on the request queue's
		// finished listener instead of on a view.
		FreshApplication.getsInstance().getRequestQueue().addRequestFinishedListener(r -> answered[0] = true);
		detail.findViewById(R.id.like_bar).performClick();
		waitFor(() -> answered[0]);
		assertEquals("0", text(detail, R.id.like_num));
		assertEquals(R.drawable.like_white, shadowOf(((ImageView) detail.findViewById(R.id.iv_like)).getDrawable()).getCreatedFromResId());
		assertFalse(ShadowToast.showedToast("点赞成功"));

		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommentDetailActivity.class).putExtra("id", post.id);
		CommentDetailActivity gone = Robolectric.buildActivity(CommentDetailActivity.class, intent).setup().get();
		// The loading dialog is captured right after setup and awaited, so the tap below comes
		// after loading the missing post has ended.
		Dialog loading = ShadowDialog.getLatestDialog();
		waitFor(() -> !loading.isShowing());
		tap(gone.findViewById(R.id.like_bar));
		// Tapping the like bar of the missing post leaves the screen open.
		assertFalse(gone.isFinishing());
	}

	static CommentDetailActivity open(String postId) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommentDetailActivity.class).putExtra("id", postId);
		CommentDetailActivity detail = Robolectric.buildActivity(CommentDetailActivity.class, intent).setup().get();
		// Comparing child count with adapter count waits for layout, not only for the data to
		// arrive.
		waitFor(() -> comments(detail).getAdapter() != null && comments(detail).getChildCount() == comments(detail).getAdapter().getCount());
		return detail;
	}

	static String text(CommentDetailActivity detail, int id) {
		return ((TextView) detail.findViewById(id)).getText().toString();
	}

	/**
	 * Adds a comment straight to the post's list in the model with a fixed creation time; a detail
	 * screen shows it only when loaded afterwards.
	 */
	static Model.Comment comment(Model.Post post, String id, String userId, String text) {
		Model.Comment c = new Model.Comment();
		c.id = id;
		c.square_id = post.id;
		c.user_id = userId;
		c.content = text;
		c.createdate = "2025-04-03 10:00:00";
		synchronized (api()) {
			post.comments.add(c);
		}
		return c;
	}
}
