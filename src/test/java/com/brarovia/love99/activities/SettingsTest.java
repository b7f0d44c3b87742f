/*
 * Covers the settings screen reached from the Me page's settings row: logout by the exit row or by
 * a forced disconnect, the notification switch, cache clearing, the pages the other rows open, and
 * feedback. Each test logs in through LoginTest.loggedIn, and openSettings finds the settings row
 * and stops MainActivity as the app would. assertLoggedOut checks that the server's token, the
 * stored preferences, the chat connection and the tab fragments all reflect a logout. Rows are
 * clicked by their position in settings_list: 0 the switch, 1 cache, 2 feedback, 3 privacy, 4
 * about, 5 exit.
 */
package com.brarovia.love99.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.brarovia.love99.AppTest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.cache.DiskLruCacheWrapper;
import com.brarovia.love99.FreshApplication;
import com.brarovia.love99.R;
import com.brarovia.love99.Utils.SharePrefUtils;
import com.brarovia.love99.common.SuperProfileItem;
import com.brarovia.love99.fragments.FreshFragment;
import com.brarovia.love99.fragments.UserPageFragment;
import com.brarovia.love99.views.SwitchButton;
import com.easemob.chat.EMChatManager;
import com.easemob.chatuidemo.ui.ConversationListFragment;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.igexin.sdk.PushManager;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;

import apistub.ApiServer;
import apistub.Model;

/** J5 logout, J6 the settings rows and J7 feedback, from the Me tab's settings row. */
public class SettingsTest extends AppTest {

	/**
	 * Logs out before each test, so no session is left over from an earlier one.
	 */
	@Before
	public void loggedOut() {
		// The chat stand-in lives as long as the JVM: start each test with no chat session.
		FreshApplication.getsInstance().logout();
	}

	@Test
	public void exitLogsOutAndTheAppReturnsToFresh() {
		// The token is kept so that assertLoggedOut can check the server has dropped it.
		ActivityController<MainActivity> main = LoginTest.loggedIn("13800000004");
		String token = FreshApplication.getsInstance().getToken();
		SettingsActivity settings = openSettings(main);
		// Position 5 is the exit row.
		row(settings, 5);
		assertTrue(settings.isFinishing());
		// Brings MainActivity back in front, as it would be once the settings screen closes.
		main.restart().resume();
		waitFor(() -> shadowOf(settings).peekNextStartedActivity() != null);
		// The intent the settings screen started is delivered to MainActivity as a new intent,
		// which completes the logout there.
		main.newIntent(started(settings));
		assertLoggedOut(main, token);
	}

	@Test
	public void loginElsewhereForcesLogout() {
		ActivityController<MainActivity> main = LoginTest.loggedIn("13800000005");
		String token = FreshApplication.getsInstance().getToken();
		// Reports a disconnect with the code the app answers with the forced-logout dialog checked
		// below.
		EMChatManager.getInstance().reportDisconnected(-1014);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals("您有账号在其他设备上登录了,您被迫下线",
				((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
		// Here MainActivity itself started the intent, and it is handed back to it as a new
		// intent.
		main.newIntent(started(main.get()));
		assertLoggedOut(main, token);
	}

	@Test
	public void settingsRowsSwitchNotificationsClearCacheAndOpenPages() throws IOException {
		ActivityController<MainActivity> main = LoginTest.loggedIn("13800000006");
		// The server's user record for this login, whose notify field is polled below.
		Model.User user = ApiServer.start().api.user("10006");
		Context app = RuntimeEnvironment.getApplication();
		SettingsActivity settings = openSettings(main);

		SwitchButton notifications = ((ListView) settings.findViewById(R.id.settings_list)).getChildAt(0)
				.findViewById(R.id.switch_button);
		// A fresh login has notifications on.
		assertTrue(notifications.isChecked());
		notifications.performClick();
		// One tap sends notify 0 to the server, then turns off both push and chat notifications.
		waitFor(() -> user.notify == 0);
		assertFalse(PushManager.getInstance().isPushTurnedOn(app));
		assertFalse(chatNotifications());
		// Settings opened again shows the switch off, and one tap turns it on.
		SettingsActivity again = org.robolectric.Robolectric.buildActivity(SettingsActivity.class).setup().get();
		// The new settings screen reads the stored state, so the switch starts off.
		notifications = ((ListView) again.findViewById(R.id.settings_list)).getChildAt(0).findViewById(R.id.switch_button);
		assertFalse(notifications.isChecked());
		notifications.performClick();
		waitFor(() -> user.notify == 1);
		assertTrue(PushManager.getInstance().isPushTurnedOn(app));
		assertTrue(chatNotifications());

		// Glide keeps the first application and cache folder it saw for the life of the JVM; each test has its own.
		ReflectionHelpers.callStaticMethod(Glide.class, "tearDown");
		ReflectionHelpers.setStaticField(DiskLruCacheWrapper.class, "wrapper", null);
		// A file in Glide's disk cache folder that the clear action must remove.
		File cached = new File(app.getCacheDir(), "image_manager_disk_cache/photo.0");
		cached.getParentFile().mkdirs();
		assertTrue(cached.createNewFile());
		row(settings, 1);
		assertEquals(settings.getString(R.string.clean_success), ShadowToast.getTextOfLatestToast());
		// The file is removed asynchronously, hence the wait after the toast.
		waitFor(() -> !cached.exists());

		row(settings, 2);
		// Row 2 only starts FeedbackActivity here; the started intent is checked by class name.
		assertEquals(FeedbackActivity.class.getName(), started(settings).getComponent().getClassName());
		row(settings, 3);
		PrivacyActivity privacy = next(settings, PrivacyActivity.class);
		assertEquals(settings.getString(R.string.privacy_statement), ((TextView) privacy.findViewById(R.id.tv_title)).getText().toString());
		row(settings, 4);
		AboutActivity about = next(settings, AboutActivity.class);
		// The about page body must contain "3.3".
		assertTrue(((TextView) about.findViewById(R.id.text_page_body)).getText().toString().contains("3.3"));
	}

	@Test
	public void feedbackIsSentAndEmptyTextIsRefused() {
		ActivityController<MainActivity> main = LoginTest.loggedIn("13800000007");
		SettingsActivity settings = openSettings(main);
		row(settings, 2);
		FeedbackActivity feedback = next(settings, FeedbackActivity.class);
		// The number of entries before the submit, so the new entry is found at index before.
		int before = ApiServer.start().api.feedback.size();

		// Empty text: nothing is sent (no progress dialog), the screen stays.
		int dialogs = ShadowDialog.getShownDialogs().size();
		feedback.findViewById(R.id.submit).performClick();
		assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
		assertFalse(feedback.isFinishing());

		// Blank text passes the screen's check; the server refuses it with its info text.
		((EditText) feedback.findViewById(R.id.feedback_et)).setText("   ");
		feedback.findViewById(R.id.submit).performClick();
		waitFor(() -> "请输入反馈内容".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(feedback.isFinishing());

		((EditText) feedback.findViewById(R.id.feedback_et)).setText("希望增加语音聊天");
		feedback.findViewById(R.id.submit).performClick();
		waitFor(feedback::isFinishing);
		assertEquals(feedback.getString(R.string.submit_success), ShadowToast.getTextOfLatestToast());
		// The successful submit is appended at index before with the sender's id and the text.
		assertEquals("10007", ApiServer.start().api.feedback.get(before).get("user_id"));
		assertEquals("希望增加语音聊天", ApiServer.start().api.feedback.get(before).get("content"));
	}

	/** Taps the settings row of the Me page (shown after the login) once it has loaded; MainActivity goes to the back. */
	private static SettingsActivity openSettings(ActivityController<MainActivity> main) {
		// The Me page list sits inside a PullToRefreshListView; clicks go to its inner ListView.
		ListView list = ((PullToRefreshListView) main.get().findViewById(R.id.user_list_view)).getRefreshableView();
		// Waits until the adapter has loaded more than two rows, so the settings row can be found.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 2);
		ListAdapter rows = list.getAdapter();
		for (int i = 0; i < rows.getCount(); i++) {
			// Clicks every SuperProfileItem whose title resource is app_setting; other item types
			// are skipped.
			if (rows.getItem(i) instanceof SuperProfileItem && ((SuperProfileItem) rows.getItem(i)).GetTitle() == R.string.app_setting) {
				list.performItemClick(rows.getView(i, null, list), i, i);
			}
		}
		// Pausing and stopping MainActivity mirrors it going behind the settings screen.
		main.pause().stop();
		return next(main.get(), SettingsActivity.class);
	}

	private static void row(SettingsActivity settings, int position) {
		ListView list = settings.findViewById(R.id.settings_list);
		// getChildAt takes an index among the visible children, which matches the list position
		// only while the list is scrolled to the top.
		list.performItemClick(list.getChildAt(position), position, 0);
	}

	/** The intent the activity started last. */
	private static Intent started(android.app.Activity from) {
		// getNextStartedActivity removes the intent from the shadow's queue, so a second call
		// returns the next one.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull(intent);
		return intent;
	}

	private static boolean chatNotifications() {
		// Reads the chat options' private field by its name as spelled there.
		return ReflectionHelpers.getField(EMChatManager.getInstance().getChatOptions(), "showNotificationInBackgroud");
	}

	/** "logout" reached the stand-in and the app: session gone, Me and Chat removed, Fresh shown. */
	private static void assertLoggedOut(ActivityController<MainActivity> main, String token) {
		// Logout reaches the server asynchronously; the wait ends once the old token is gone.
		waitFor(() -> !ApiServer.start().api.tokens.containsKey(token));
		Context app = RuntimeEnvironment.getApplication();
		assertEquals("", FreshApplication.getsInstance().getToken());
		assertEquals("", app.getSharedPreferences("fresh", Context.MODE_PRIVATE).getString("id", ""));
		// A null login info counts as empty.
		assertEquals("", SharePrefUtils.getLoginInfo(app) == null ? "" : SharePrefUtils.getLoginInfo(app));
		assertFalse(EMChatManager.getInstance().isConnected());
		// Running the main looper's pending tasks first lets fragment transactions finish before
		// the fragments are inspected.
		shadowOf(Looper.getMainLooper()).idle();
		for (Object f : main.get().getSupportFragmentManager().getFragments()) {
			assertFalse(f instanceof UserPageFragment || f instanceof ConversationListFragment);
		}
		// After a logout the Fresh tab is shown and selected.
		assertTrue(LoginTest.shown(main.get(), FreshFragment.class));
		assertTrue(main.get().findViewById(R.id.navi_fresh).isSelected());
	}
}
