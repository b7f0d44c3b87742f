/*
 * Robolectric tests of the Shake tab. shakeTab adds an accelerometer to the shadow SensorManager
 * and opens the tab, and accelerate then sends readings to the registered listeners. A hard enough
 * shake shows a random user's card, or sends a logged-out user to log in; a shake while the tab is
 * hidden does nothing.
 */
package com.brarovia.love99.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.brarovia.love99.AppTest;
import com.brarovia.love99.R;
import com.brarovia.love99.activities.LoginActivity;
import com.brarovia.love99.activities.MainActivity;
import com.brarovia.love99.activities.UserPageActivity;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import apistub.Model;
import apistub.ApiServer;

public class ShakeFragmentTest extends AppTest {

	/**
	 * Set by shakeTab and read by accelerate, so shakeTab must run first in each test.
	 */
	private Sensor accelerometer;

	/** The launched app switched to its Shake tab, on a phone with an accelerometer. */
	private MainActivity shakeTab(MainActivity main) {
		// The sensor is added before the tab opens, so it is already present when the tab starts
		// listening.
		accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf((SensorManager) main.getSystemService(Context.SENSOR_SERVICE)).addSensor(accelerometer);
		main.findViewById(R.id.navi_shake).performClick();
		waitFor(() -> main.findViewById(R.id.shake_user) != null);
		return main;
	}

	/** The accelerometer reads these values (m/s², gravity included). */
	private void accelerate(MainActivity main, float x, float y, float z) {
		shadowOf((SensorManager) main.getSystemService(Context.SENSOR_SERVICE)).sendSensorEventToListeners(
				SensorEventBuilder.newBuilder().setSensor(accelerometer).setValues(new float[] {x, y, z}).build());
	}

	@Test
	public void shakeShowsARandomUserOfTheOtherGenderWhoseCardOpensTheirPage() {
		newUser("13910100051", "钱一", "M");
		loginAs("13910100051");
		MainActivity main = shakeTab(launch());
		View card = main.findViewById(R.id.shake_user);
		// The strong x reading is a hard shake; the card becomes visible once a user has come.
		accelerate(main, 22f, 3f, 9.8f);
		waitFor(() -> card.getVisibility() == View.VISIBLE);

		String name = ((TextView) main.findViewById(R.id.shake_nickname)).getText().toString();
		card.performClick();
		Intent page = shadowOf(main).getNextStartedActivity();
		assertEquals(UserPageActivity.class.getName(), page.getComponent().getClassName());
		Model.User shown = ApiServer.start().api.user(page.getStringExtra("id"));
		assertEquals(name, shown.nickname);
		// The user shown is not of the viewer's gender, M.
		assertNotEquals("M", shown.gender);
		assertEquals(shown.age + "岁", ((TextView) main.findViewById(R.id.shake_text_desc)).getText().toString());
	}

	@Test
	public void onlyAHardShakeCountsAndItAsksALoggedOutUserToLogIn() {
		MainActivity main = shakeTab(launch());
		// (10, 5, 9.8) is not a hard enough shake, so nothing starts; (3, -18, 9.8) below is, and
		// it sends the logged-out user to log in.
		accelerate(main, 10f, 5f, 9.8f);
		assertNull(shadowOf(main).getNextStartedActivity());
		accelerate(main, 3f, -18f, 9.8f);
		assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aShakeTabHiddenBehindAnotherIgnoresShakesAfterTheAppComesBack() {
		ActivityController<MainActivity> app = launchController();
		MainActivity main = shakeTab(app.get());
		main.findViewById(R.id.navi_fresh).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		app.pause().stop().restart().resume(); // the app goes to the background and comes back
		// After switching to Fresh and coming back to the foreground, a hard shake starts nothing;
		// choosing the Shake tab again makes shakes count.
		accelerate(main, 3f, -18f, 9.8f);
		assertNull(shadowOf(main).getNextStartedActivity());
		main.findViewById(R.id.navi_shake).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		accelerate(main, 3f, -18f, 9.8f);
		assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}
}
