package com.brarovia.love99;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.brarovia.love99.activities.LoginActivity;
import com.brarovia.love99.activities.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Set;
import java.util.concurrent.Callable;

import apistub.ApiServer;

/** Runs the app under Robolectric as its host, with the API stand-in of stubs/ on this machine. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	private Set<Thread> threadsBefore;

	@BeforeClass
	public static void startApiServer() {
		ApiServer.start();
	}

	@Before
	public void noteThreads() {
		threadsBefore = Thread.getAllStackTraces().keySet();
	}

	/**
	 * Ends the work a test leaves running, so that none of it lands in a later test: the app's request
	 * queue drops what it holds, and the plain threads the test started (a shake's delayed fetch, say)
	 * are interrupted.
	 */
	@After
	public void endBackgroundWork() throws InterruptedException {
		com.android.volley.RequestQueue queue = FreshApplication.getsInstance().getRequestQueue();
		queue.cancelAll(request -> true);
		queue.stop();
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (!threadsBefore.contains(thread) && thread.getName().startsWith("Thread-")) {
				thread.interrupt();
				thread.join(500);
			}
		}
	}

	/** Runs the main looper until the condition holds: the stand-in's answers arrive through Volley's threads. */
	public static void waitFor(Callable<Boolean> condition) {
		long end = System.currentTimeMillis() + 10000;
		Exception last = null;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				if (condition.call()) return;
			} catch (Exception e) { // the screen is not there yet
				last = e;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		throw new AssertionError("condition not met in 10 s", last);
	}

	/** The launcher activity of the manifest, started as a phone starts it. */
	public static MainActivity launch() {
		return launchController().get();
	}

	/** The launcher activity started as a phone starts it, with its controller (to pause, stop or restart it). */
	public static ActivityController<MainActivity> launchController() {
		Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		return Robolectric.buildActivity(MainActivity.class, intent).setup();
	}

	/** Starts the activity that the given one started last, with the intent it used. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T next(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		if (intent == null || !type.getName().equals(intent.getComponent().getClassName())) {
			fail("expected " + type.getSimpleName() + " to be started, got " + intent);
		}
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Launches the app and logs in on its Me tab with the SMS code the stand-in made. */
	public static MainActivity loginAs(String mobile) {
		MainActivity main = launch();
		main.onMeClick();
		final LoginActivity login = next(main, LoginActivity.class);
		logIn(login, mobile);
		waitFor(login::isFinishing);
		return main;
	}

	/** On the login screen: asks for a code for this number and logs in with the code the stand-in made. */
	public static void logIn(LoginActivity login, String mobile) {
		((EditText) login.findViewById(R.id.phone_input)).setText(mobile);
		apistub.Api api = ApiServer.start().api;
		synchronized (api) {
			api.sentCodes.remove(mobile); // a code sent in an earlier test is not the one to wait for
		}
		login.findViewById(R.id.psw_btn).performClick();
		waitFor(() -> ApiServer.lastCode(mobile) != null);
		((EditText) login.findViewById(R.id.psw_input)).setText(ApiServer.lastCode(mobile));
		login.findViewById(R.id.login_btn).performClick();
	}

	/** Stores a registered user (with a nickname, so login needs no registration) in the API stand-in. */
	public static apistub.Model.User newUser(String mobile, String nickname, String gender) {
		apistub.Model.User u = newUser(mobile, mobile, nickname, gender);
		u.age = "25";
		return u;
	}

	/** Stores a registered user under the given id, with only these fields set; callers set what else they need. */
	public static apistub.Model.User newUser(String id, String mobile, String nickname, String gender) {
		apistub.Api api = ApiServer.start().api;
		apistub.Model.User u = new apistub.Model.User();
		u.id = id;
		u.mobile = mobile;
		u.nickname = nickname;
		u.gender = gender;
		synchronized (api) {
			api.users.add(u);
		}
		return u;
	}

	/** Drags a pull-to-refresh view down from its list's top, or up from its list's end, and lets go. */
	public static void pull(com.handmark.pulltorefresh.library.PullToRefreshBase<?> view, boolean down) {
		android.widget.AbsListView list = view.getRefreshableView();
		if (!down) list.setSelection(list.getCount() - 1);
		else while (list.getChildCount() > 0 && (list.getFirstVisiblePosition() > 0 || list.getChildAt(0).getTop() < list.getPaddingTop()))
			list.scrollListBy(-list.getHeight() / 2); // scrolled, not selected: a selection would skip a header
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
		float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
		float dy = (down ? 1 : -1) * 300 * view.getResources().getDisplayMetrics().density;
		long t = android.os.SystemClock.uptimeMillis();
		view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 5; i++)
			view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + i * 20, android.view.MotionEvent.ACTION_MOVE, x, y + dy * i / 5, 0));
		view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 120, android.view.MotionEvent.ACTION_UP, x, y + dy, 0));
	}

	/** Taps the screen at the view's centre as a finger does: the view drawn on top there takes the tap. */
	public static void tap(android.view.View view) {
		waitFor(() -> !view.isLayoutRequested() && view.getWidth() > 0);
		int[] at = new int[2];
		view.getLocationInWindow(at);
		float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
		long t = android.os.SystemClock.uptimeMillis();
		view.getRootView().dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
		view.getRootView().dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Writes a real w x h JPEG to the file, as a camera, the gallery or the crop screen leaves one. */
	public static java.io.File jpeg(java.io.File file, int width, int height) throws java.io.IOException {
		file.getParentFile().mkdirs();
		java.awt.image.BufferedImage picture = new java.awt.image.BufferedImage(width, height, java.awt.image.BufferedImage.TYPE_INT_RGB);
		if (!javax.imageio.ImageIO.write(picture, "jpg", file)) throw new java.io.IOException("no JPEG writer");
		return file;
	}

	/** A chat callback that ignores the outcome (the chat stand-in answers at once). */
	public static final com.easemob.EMCallBack NO_CALLBACK = new com.easemob.EMCallBack() {
		@Override
		public void onSuccess() {
		}

		@Override
		public void onError(int code, String message) {
		}

		@Override
		public void onProgress(int progress, String status) {
		}
	};
}
