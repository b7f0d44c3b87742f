/*
 * Covers MainActivity's tab bar, the login gate on Chat and Me, the back-key quit dialog, the
 * location upload and the version-update prompt. Tabs are driven by clicking the bar and then
 * reading which single fragment is visible after the main looper idles. The update tests set the
 * love99.api.version system property, which clearVersion removes after each test so no value
 * carries into the next one.
 */
package com.brarovia.love99.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.android.volley.RequestQueue;
import com.brarovia.love99.AppTest;
import com.brarovia.love99.FreshApplication;
import com.brarovia.love99.R;
import com.brarovia.love99.common.ConfirmDialog;
import com.brarovia.love99.fragments.FreshFragment;
import com.brarovia.love99.fragments.MomentsFragment;
import com.brarovia.love99.fragments.ShakeFragment;
import com.brarovia.love99.fragments.UserPageFragment;
import com.easemob.chatuidemo.ui.ConversationListFragment;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import apistub.ApiServer;

public class MainActivityTest extends AppTest {

	@After
	public void clearVersion() {
		System.clearProperty("love99.api.version");
	}

	/** J1: Fresh first; the bar switches tabs; Chat and Me need a login; then they show; back asks to quit; distance sent. */
	@Test
	public void homeShell() {
		Application app = RuntimeEnvironment.getApplication();
		// Both location permissions and a GPS fix at 31.2304, 121.4737, which the logged-in user's
		// server record must later hold exactly.
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(31.2304);
		fix.setLongitude(121.4737);
		fix.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);

		MainActivity main = launch();
		assertEquals(FreshFragment.class, shown(main));
		assertEquals(MomentsFragment.class, tab(main, R.id.navi_moments));
		assertEquals(ShakeFragment.class, tab(main, R.id.navi_shake));
		assertEquals(FreshFragment.class, tab(main, R.id.navi_fresh));
		// While logged out, Chat and Me each start LoginActivity instead of showing their tab.
		tab(main, R.id.navi_chat);
		assertStarted(main, LoginActivity.class);
		tab(main, R.id.navi_me);
		assertStarted(main, LoginActivity.class);

		// returnTo replays the lifecycle of the covering screen closing, after which Me is shown
		// and selected.
		main = loginAs("13800000012");
		returnTo(main);
		assertEquals(UserPageFragment.class, shown(main));
		assertTrue(main.findViewById(R.id.navi_me).isSelected());
		assertEquals(ConversationListFragment.class, tab(main, R.id.navi_chat));
		// Once logged in, the Chat tab starts no further login.
		assertNull(shadowOf(main).getNextStartedActivity());

		// Back shows the quit confirmation dialog instead of closing the activity.
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Dialog quit = ShadowDialog.getLatestDialog();
		assertTrue(quit.isShowing());
		assertEquals("是否退出久久爱交友?", ((TextView) quit.findViewById(android.R.id.message)).getText().toString());

		final String id = FreshApplication.getsInstance().getId();
		// The upload arrives later, so latitude is polled, and longitude is then compared with
		// zero tolerance.
		waitFor(() -> ApiServer.start().api.user(id).latitude == 31.2304);
		assertEquals(121.4737, ApiServer.start().api.user(id).longitude, 0);
	}

	/** A start while logged in adds Me and Chat in onCreate but stays on Fresh; the tabs open them without a login. */
	@Test
	public void loggedInStartStaysOnFresh() {
		// Only the session from this login is used; a new MainActivity is launched after it.
		loginAs("13800000012");
		MainActivity main = launch();
		assertEquals(FreshFragment.class, shown(main));
		assertEquals(UserPageFragment.class, tab(main, R.id.navi_me));
		assertEquals(ConversationListFragment.class, tab(main, R.id.navi_chat));
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	/** J2: a newer version shows the change log; confirm downloads the APK from the server and starts its install. */
	@Test
	public void updatePrompt() throws Exception {
		// 3.4 is newer than the installed 3.3, so a ConfirmDialog with the change log appears once
		// the version check returns.
		System.setProperty("love99.api.version", "3.4");
		MainActivity main = launch();
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof ConfirmDialog);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("版本更新", ((TextView) dialog.findViewById(R.id.dialog_title)).getText().toString());
		assertEquals("1. 修复已知问题\n2. 优化聊天体验", ((TextView) dialog.findViewById(R.id.dialog_message)).getText().toString());

		// Confirming closes the dialog. The download then finishes in the background and ends with
		// an ACTION_VIEW intent of the APK type pointing at the saved file, whose bytes are
		// compared with the server's reply.
		dialog.findViewById(R.id.dialog_positive).performClick();
		assertFalse(dialog.isShowing());
		waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
		Intent install = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		File apk = new File(install.getData().getPath());
		assertEquals("love99 3.4 package (stand-in)\n", new String(Files.readAllBytes(apk.toPath()), StandardCharsets.UTF_8));
	}

	/** Versions compare part by part: 3.3.1 and 3.10 are newer than the installed 3.3. */
	@Test
	public void updatePromptForThreePartsAndTwoDigits() {
		// Worked cases: 3.3.1 matches 3.3 in two parts and has a third, and 3.10 has 10 above 3 in
		// the second part. Read as a decimal, 3.10 would rank below 3.3.
		for (String version : new String[] {"3.3.1", "3.10"}) {
			System.setProperty("love99.api.version", version);
			// The previous round's dialog is remembered, so each version must bring up a new
			// ConfirmDialog.
			Dialog before = ShadowDialog.getLatestDialog();
			launch();
			waitFor(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog() instanceof ConfirmDialog);
		}
	}

	/** The same version as installed (3.3) offers no update. */
	@Test
	public void sameVersionNoPrompt() {
		final List<String> done = new ArrayList<>();
		// Every finished request's URL is recorded, so the test can wait for the update_version
		// check itself. A missing dialog only proves something once that request has completed.
		FreshApplication.getsInstance().getRequestQueue().addRequestFinishedListener(
				(RequestQueue.RequestFinishedListener<Object>) request -> done.add(request.getUrl()));
		System.setProperty("love99.api.version", "3.3");
		launch();
		waitFor(() -> done.stream().anyMatch(url -> url.endsWith("update_version")));
		assertNull(ShadowDialog.getLatestDialog());
	}

	/** Clicks one of the bar's own tabs and returns the fragment class then shown. */
	private static Class<?> tab(MainActivity main, int tabId) {
		main.findViewById(tabId).performClick();
		return shown(main);
	}

	/**
	 * Idles the main looper so pending fragment transactions run, then returns the class of the
	 * one visible fragment, or null if none is visible; a second visible fragment fails the test.
	 */
	private static Class<?> shown(MainActivity main) {
		shadowOf(Looper.getMainLooper()).idle();
		Class<?> visible = null;
		for (Fragment f : main.getSupportFragmentManager().getFragments()) {
			if (f.isVisible()) {
				assertNull("two tabs shown", visible);
				visible = f.getClass();
			}
		}
		return visible;
	}

	private static void assertStarted(MainActivity main, Class<?> type) {
		// getNextStartedActivity removes the intent from the queue, so each call checks one start
		// and the next check sees only later ones.
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertNotNull(intent);
		assertEquals(type.getName(), intent.getComponent().getClassName());
	}

	/** What the host does when the screen on top of MainActivity finishes. */
	private static void returnTo(MainActivity main) {
		// Pause, stop, restart, start and resume run in the order Android uses when the activity
		// covering MainActivity finishes. The looper is then idled so posted work runs.
		Instrumentation host = InstrumentationRegistry.getInstrumentation();
		host.callActivityOnPause(main);
		host.callActivityOnStop(main);
		host.callActivityOnRestart(main);
		host.callActivityOnStart(main);
		host.callActivityOnResume(main);
		shadowOf(Looper.getMainLooper()).idle();
	}
}
