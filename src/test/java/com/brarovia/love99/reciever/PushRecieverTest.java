/*
 * Feeds push payloads to the app through PushManager.deliver and follows each into the
 * notification it raises, the unread counters in SharePrefUtils and the inbox activity the
 * notification's intent opens. deliver reads back the text of notification id 1, and open starts
 * the activity named by that notification's content intent, so each check reads whichever notice
 * last took that id. A @Before step lists a separate push-service process next to the app's, and
 * one test replaces that list with the app's own process alone. The comment test also replies
 * through the apistub server, fails a reply with the server stopped, and swipes the row away to
 * delete it from InteractDao.
 */
package com.brarovia.love99.reciever;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.brarovia.love99.AppTest;
import com.brarovia.love99.FreshApplication;
import com.brarovia.love99.R;
import com.brarovia.love99.Utils.SharePrefUtils;
import com.brarovia.love99.db.dao.InteractDao;
import com.easemob.chatuidemo.ui.PersonalSmsActivity;
import com.easemob.chatuidemo.ui.SystemSmsActivity;
import com.igexin.sdk.PushManager;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Arrays;

import apistub.Api;
import apistub.ApiServer;
import apistub.Model.Comment;
import apistub.Model.Post;
import apistub.Model.User;

/** J25: push payloads through PushReciever into the two inboxes, with the push and API stand-ins. */
public class PushRecieverTest extends AppTest {
	/**
	 * The Robolectric application, used by the helpers for system services, preferences and
	 * strings.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	/** As on a phone, the push service runs in its own process next to the app's. */
	@Before
	public void pushServiceProcess() {
		// Both processes carry the app's package name; the push one has the :pushservice suffix
		// and the next pid.
		ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
		shadowOf(am).setProcesses(Arrays.asList(new RunningAppProcessInfo(app.getPackageName(), Process.myPid(), null),
				new RunningAppProcessInfo(app.getPackageName() + ":pushservice", Process.myPid() + 1, null)));
	}

	@Test
	public void commentPushIsStoredListedRepliedToAndSwipedAway() {
		Api api = ApiServer.start().api;
		User me = newUser("13913000031", "13913000031", "用户000031", ""); // no gender, as the stand-in leaves it
		// The post belongs to the logged-in user and carries one comment by user 10002, so the
		// push below points at a real post and comment that a reply can target.
		Post post = new Post();
		post.id = "p13913000031";
		post.user_id = me.id;
		post.createDate = "2000-01-01 00:00:00";
		Comment comment = new Comment();
		comment.id = "c13913000031";
		comment.square_id = post.id;
		comment.user_id = "10002";
		comment.content = "好看";
		post.comments.add(comment);
		// Posts are added under the api monitor, as the server also reads them.
		synchronized (api) {
			api.posts.add(post);
		}
		// The finally block restarts the server and removes the post whether the assertions pass
		// or fail, so the server state is restored.
		try {
			loginAs(me.mobile);
			// Logging in must have produced a push client id and stored it on the server's user
			// record before any push is sent.
			assertNotNull(FreshApplication.getsInstance().getClientId());
			synchronized (api) {
				assertEquals(FreshApplication.getsInstance().getClientId(), api.user(me.id).client_id);
			}

			assertEquals("陈浩刚刚评论您", deliver("{\"sender\":\"陈浩\",\"senderid\":\"10002\",\"id\":\"" + post.id
					+ "\",\"content\":\"好看\",\"pid\":\"" + comment.id + "\",\"pushType\":\"1\"}"));
			// One personal push raises the personal unread count to 1; opening the inbox from the
			// notification resets it to 0.
			assertEquals(1, SharePrefUtils.getPersonalSmsNum(app));
			PersonalSmsActivity inbox = open(PersonalSmsActivity.class);
			assertEquals(0, SharePrefUtils.getPersonalSmsNum(app));
			ListView list = (ListView) inbox.findViewById(R.id.personal_sms_listview);
			View row = list.getChildAt(0);
			assertEquals("陈浩评论了您：", text(row, R.id.tv_name));
			assertEquals("好看", text(row, R.id.content));

			// The reply dialog is the latest dialog; its send button posts a reply that the server
			// stores as the post's second comment.
			row.findViewById(R.id.tv_response).performClick();
			((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.et_comment)).setText("谢谢");
			ShadowDialog.getLatestDialog().findViewById(R.id.btn_send).performClick();
			waitFor(() -> "回复成功".equals(ShadowToast.getTextOfLatestToast()));
			synchronized (api) {
				Comment reply = post.comments.get(1);
				// The reply is type 1, points at the original comment and its author 10002, and is
				// written by the logged-in user with the entered text.
				assertEquals(Arrays.asList(1, comment.id, "10002", me.id, "谢谢"),
						Arrays.asList(reply.type, reply.reply_id, reply.reply_uid, reply.user_id, reply.content));
			}

			ApiServer.stop(); // the network is down: the reply that cannot go out says so
			row.findViewById(R.id.tv_response).performClick();
			((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.et_comment)).setText("在吗");
			ShadowDialog.getLatestDialog().findViewById(R.id.btn_send).performClick();
			waitFor(() -> app.getString(R.string.check_net).equals(ShadowToast.getTextOfLatestToast()));

			// Swiping opens the row: the delete button gets a width and the content child moves
			// left by that width, e.g. a 200-pixel button leaves the content at left -200.
			swipeLeft(row);
			View delete = row.findViewById(R.id.item_delete);
			assertTrue(delete.getWidth() > 0);
			assertEquals(-delete.getWidth(), ((ViewGroup) row).getChildAt(1).getLeft());
			// Deleting removes the row from the adapter and the interaction record from the local
			// database.
			delete.performClick();
			assertEquals(0, list.getAdapter().getCount());
			assertEquals(0, new InteractDao(app).queryInteract().size());
		} finally {
			ApiServer.start();
			synchronized (api) {
				api.posts.remove(post);
			}
		}
	}

	/** System payload types 1, 12 and 13 and personal push types 1 (comment) and 2 (reply): notice, count and row. */
	@Test
	public void payloadTypesAreNotifiedCountedAndListed() {
		// MainActivity is launched first, so the pushes arrive with the app running.
		launch();
		// System type 1 raises a notice with no content text, yet it still counts toward the three
		// system unreads checked below.
		assertEquals(null, deliver("{\"type\":\"1\",\"content\":\"系统维护通知\"}"));
		assertEquals("您有一条购买商品通知", deliver("{\"type\":\"12\",\"nickname\":\"小美\",\"uid\":\"10003\",\"id\":\"501\","
				+ "\"pro_name\":\"口红\",\"createdate\":\"2026-01-01\",\"cover\":\"/c.jpg\"}"));
		assertEquals("您有一条退款通知", deliver("{\"type\":\"13\",\"nickname\":\"小美\",\"uid\":\"10003\",\"proid\":\"502\","
				+ "\"pro_name\":\"香水\",\"createdate\":\"2026-01-02\"}"));
		// Types 1, 12 and 13 each add one system unread; opening the system inbox clears them.
		assertEquals(3, SharePrefUtils.getSystemSmsNum(app));
		SystemSmsActivity system = open(SystemSmsActivity.class);
		ListView list = (ListView) system.findViewById(R.id.system_sms_listview);
		// Each row gives title, detail, goods image visibility and bottom bar visibility: type 1
		// hides both, 12 shows both, 13 shows only the bottom bar.
		assertEquals(Arrays.asList("系统通知", "系统维护通知", View.GONE, View.GONE), systemRow(list, 0));
		assertEquals(Arrays.asList("购买通知", "您购买了小美店的[口红]", View.VISIBLE, View.VISIBLE), systemRow(list, 1));
		assertEquals(Arrays.asList("退款通知", "您购买的商品：[香水]的退款已经退回至您的账户", View.GONE, View.VISIBLE), systemRow(list, 2));
		assertEquals(0, SharePrefUtils.getSystemSmsNum(app));

		assertEquals("小明刚刚评论您", deliver("{\"sender\":\"小明\",\"senderid\":\"10004\",\"id\":\"601\",\"content\":\"好看\","
				+ "\"pid\":\"701\",\"pushType\":\"1\"}"));
		assertEquals("小红刚刚回复了您", deliver("{\"sender\":\"小红\",\"senderid\":\"10005\",\"id\":\"602\",\"content\":\"谢谢\","
				+ "\"pid\":\"702\",\"pushType\":\"2\"}"));
		// pushType 1 and 2 both count as personal unreads and are listed in the order they
		// arrived.
		assertEquals(2, SharePrefUtils.getPersonalSmsNum(app));
		ListView personal = (ListView) open(PersonalSmsActivity.class).findViewById(R.id.personal_sms_listview);
		assertEquals("小明评论了您：", text(personal.getChildAt(0), R.id.tv_name));
		assertEquals("小红回复了您：", text(personal.getChildAt(1), R.id.tv_name));
	}

	/** On a current system the app sees only its own process: a push still brings its notification. */
	@Test
	public void aPushIsNotifiedWhenOnlyTheAppsOwnProcessIsListed() {
		// Only the app's own process is listed here, replacing the two set before each test.
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
				.setProcesses(Arrays.asList(new RunningAppProcessInfo(app.getPackageName(), Process.myPid(), null)));
		launch();
		assertEquals("您有一条退款通知", deliver("{\"type\":\"13\",\"nickname\":\"小美\",\"uid\":\"10003\",\"proid\":\"503\","
				+ "\"pro_name\":\"香水\",\"createdate\":\"2026-01-03\"}"));
	}

	/** Sends the payload as the push service does; returns the text of the notification it brought. */
	private String deliver(String payload) {
		// The payload goes in as UTF-8 bytes, and idling the main looper runs the work the
		// receiver posts before the notification is read.
		PushManager.deliver(app, payload.getBytes(StandardCharsets.UTF_8));
		shadowOf(Looper.getMainLooper()).idle();
		// All pushes here are read back from notification id 1, so this returns the text of the
		// last one posted there; a null result means it had no content text.
		Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
		CharSequence text = shadowOf(notification).getContentText();
		return text == null ? null : text.toString();
	}

	/** Taps the latest notification: starts the inbox its intent names. */
	private <T extends Activity> T open(Class<T> type) {
		Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
		// The saved intent of the content PendingIntent is what a tap would send; its component
		// must be the expected inbox.
		Intent intent = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		T activity = Robolectric.buildActivity(type, intent).setup().get();
		// Idling lets the inbox load its rows and reset its unread count before the caller checks
		// them.
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	private static java.util.List<Object> systemRow(ListView list, int i) {
		View row = list.getChildAt(i);
		return Arrays.asList(text(row, R.id.system_sms_info), text(row, R.id.goods_detail),
				row.findViewById(R.id.goods_image).getVisibility(), row.findViewById(R.id.bottom_bar).getVisibility());
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** A finger dragging the row from its right edge to the left. */
	private static void swipeLeft(View row) {
		long t = SystemClock.uptimeMillis();
		// The finger starts 5 pixels in from the right edge at mid height and moves width/12 per
		// step; for a 1200-pixel row that is ten 100-pixel moves from 1195 to 195.
		float y = row.getHeight() / 2f, x = row.getWidth() - 5, step = row.getWidth() / 12f;
		row.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 10; i++) {
			// Moves are 10 ms apart, and the up event lands at the last position 10 ms after the
			// final move.
			row.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x - i * step, y, 0));
		}
		row.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, x - 10 * step, y, 0));
		// A second of idle time lets the row settle in its opened position before it is measured.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}
}
