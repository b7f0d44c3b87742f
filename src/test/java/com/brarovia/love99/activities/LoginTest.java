/*
 * Drives the phone login and registration screens end to end under Robolectric, against the API
 * server from apistub. Each journey starts at MainActivity and taps the Me tab through openLogin
 * to reach LoginActivity. It then types into the real views and checks toasts, button states, the
 * server's records and the saved session. Background work is awaited with waitFor, and the main
 * looper is idled by hand so countdowns and posted callbacks run. The helpers openLogin, loggedIn
 * and shown are static and package-visible so other tests can call them.
 */
package com.brarovia.love99.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import com.brarovia.love99.AppTest;
import com.brarovia.love99.FreshApplication;
import com.brarovia.love99.R;
import com.brarovia.love99.Utils.Helper;
import com.brarovia.love99.Utils.SharePrefUtils;
import com.brarovia.love99.fragments.UserPageFragment;
import com.easemob.chat.EMChatManager;
import com.easemob.chatuidemo.ui.ConversationListFragment;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import apistub.ApiServer;
import apistub.Model;

/** J3 SMS-code login and J4 registration of a new number, from the Me tab of the launcher activity. */
public class LoginTest extends AppTest {

	/**
	 * Runs before every test in this class, because each journey below expects tapping Me to lead
	 * to LoginActivity.
	 */
	@Before
	public void loggedOut() {
		// The chat stand-in lives as long as the JVM: start each test with no chat session.
		FreshApplication.getsInstance().logout();
	}

	@Test
	public void smsCodeLoginStoresTheSessionAndShowsMeAndChat() {
		Context app = RuntimeEnvironment.getApplication();
		// Fine location is granted and the GPS fix is set at 31.23, 121.47, and the new user's
		// server record must later hold exactly these coordinates.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(31.23);
		fix.setLongitude(121.47);
		fix.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
		ActivityController<MainActivity> main = launchController();
		LoginActivity login = openLogin(main);

		EditText phone = login.findViewById(R.id.phone_input);
		Button getCode = login.findViewById(R.id.psw_btn);
		// Seven digits fail the phone check, so this tap only gives the valid_phone toast.
		phone.setText("1380000");
		getCode.performClick();
		assertEquals(login.getString(R.string.valid_phone), ShadowToast.getTextOfLatestToast());
		String mobile = "13800000003";
		phone.setText(mobile);
		getCode.performClick();
		// Each poll moves the main looper clock on by one second and stops once the code button
		// turns off, which is when the countdown has begun.
		waitFor(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			return !getCode.isEnabled();
		});
		// The label is 60 followed by the count_code text.
		assertEquals("60" + login.getString(R.string.count_code), getCode.getText().toString());

		EditText code = login.findViewById(R.id.psw_input);
		// The code is chosen to be wrong whatever the server issued: if the last code was 000000
		// the test types 111111, otherwise 000000.
		code.setText("000000".equals(ApiServer.lastCode(mobile)) ? "111111" : "000000");
		login.findViewById(R.id.login_btn).performClick();
		// A wrong code only shows the error toast and leaves LoginActivity open.
		waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(login.isFinishing());
		// The server's last issued code for this number is the right one, and logging in with it
		// finishes LoginActivity.
		code.setText(ApiServer.lastCode(mobile));
		login.findViewById(R.id.login_btn).performClick();
		waitFor(login::isFinishing);

		// The login is checked in every place that keeps it: the in-memory session, the server's
		// token table, the saved login info, the getui_push alias preference and the chat
		// connection.
		FreshApplication session = FreshApplication.getsInstance();
		assertEquals("10003", session.getId());
		assertEquals("10003", ApiServer.start().api.tokens.get(session.getToken()));
		assertTrue(SharePrefUtils.getLoginInfo(app).contains(session.getToken()));
		assertEquals("10003", app.getSharedPreferences("getui_push", Context.MODE_PRIVATE).getString("alias", null));
		assertTrue(EMChatManager.getInstance().isConnected());
		Model.User user = ApiServer.start().api.user("10003");
		// The location upload and the data-complete flag arrive after the login returns, so both
		// are polled; the coordinates match exactly because they are the values put on the GPS
		// fix.
		waitFor(() -> user.latitude == 31.23 && user.longitude == 121.47);
		waitFor(() -> SharePrefUtils.getIsDataComplete(app));

		// Restart and resume stand for MainActivity returning to the front once LoginActivity has
		// finished. The Me tab is then selected and shows UserPageFragment.
		main.restart().resume();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(shown(main.get(), UserPageFragment.class));
		assertTrue(main.get().findViewById(R.id.navi_me).isSelected());
		// Switching to Chat must hide the user page as well as show the conversation list.
		main.get().findViewById(R.id.navi_chat).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(shown(main.get(), ConversationListFragment.class));
		assertFalse(shown(main.get(), UserPageFragment.class));
	}

	@Test
	public void newNumberRegistersWithPhotoGenderBirthdayAndNickname() throws IOException {
		// Only storage is granted here, and no location fix is set.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		ActivityController<MainActivity> main = launchController();
		LoginActivity login = openLogin(main);
		String mobile = "13909040001";
		// For an unknown number, the login starts another activity instead of finishing, and that
		// intent carries the new server user's id as userId.
		logIn(login, mobile);
		waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
		// The intent is peeked, not taken, so next can still launch RegisterActivity from it, and
		// it can later carry the register result back to LoginActivity.
		Intent toRegister = shadowOf(login).peekNextStartedActivity();
		RegisterActivity register = next(login, RegisterActivity.class);
		Model.User user = ApiServer.start().api.user(toRegister.getStringExtra("userId"));
		assertEquals(mobile, user.mobile);

		// The close button checks the nickname first and the photo second. With neither set it
		// toasts the nickname hint, and with only the name set it asks for a photo.
		// RegisterActivity stays open in both cases.
		register.findViewById(R.id.close_btn).performClick();
		assertEquals(register.getString(R.string.nickname_hint), ShadowToast.getTextOfLatestToast());
		((EditText) register.findViewById(R.id.name_et)).setText("小雨点");
		register.findViewById(R.id.close_btn).performClick();
		assertEquals("请上传您的照片", ShadowToast.getTextOfLatestToast());
		assertFalse(register.isFinishing());

		// Avatar: the gallery hands back a photo, the crop screen writes its square copy.
		register.findViewById(R.id.avatar_iv).performClick();
		// mPopupWindow is the avatar picker, and choosing the gallery must start
		// ChoosePhotoActivity.
		register.mPopupWindow.getContentView().findViewById(R.id.btn_pick_photo).performClick();
		Intent toGallery = shadowOf(register).getNextStartedActivity();
		assertEquals(ChoosePhotoActivity.class.getName(), toGallery.getComponent().getClassName());
		ArrayList<String> picked = new ArrayList<>();
		// A real 64 by 48 JPEG in the cache dir is returned as the photo_path list. The activity
		// then starts the crop with that path as data and an EXTRA_OUTPUT Uri as target.
		picked.add(jpeg(new File(register.getCacheDir(), "picked.jpg"), 64, 48).getPath());
		shadowOf(register).receiveResult(toGallery, Activity.RESULT_OK, new Intent().putStringArrayListExtra("photo_path", picked));
		Intent toCrop = shadowOf(register).getNextStartedActivity();
		assertEquals(picked.get(0), toCrop.getData().getPath());
		Uri cropped = toCrop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// The test acts as the crop screen: it writes a 48 by 48 image at the requested output
		// path and returns that Uri. Then the upload toast is awaited and the server's avatar path
		// is expected to start with /uploads/.
		jpeg(new File(cropped.getPath()), 48, 48);
		shadowOf(register).receiveResult(toCrop, Activity.RESULT_OK, new Intent().putExtra(MediaStore.EXTRA_OUTPUT, cropped));
		waitFor(() -> "头像上传成功".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(user.avatar.startsWith("/uploads/"));

		// One tap on the gender button yields F on the server record after registering.
		register.findViewById(R.id.gender_btn).performClick();
		register.findViewById(R.id.birth_text).performClick();
		// Peeked for the same reason as the login intent: next launches BirthdayActivity from it,
		// and it later routes the result back.
		Intent toBirthday = shadowOf(register).peekNextStartedActivity();
		assertEquals("199", toBirthday.getStringExtra("index"));
		BirthdayActivity birthday = next(register, BirthdayActivity.class);
		((DatePicker) birthday.findViewById(R.id.datePicker)).updateDate(1995, 5, 20);
		birthday.findViewById(R.id.tv_right).performClick();
		assertTrue(birthday.isFinishing());
		// The two activities are not linked by Robolectric, so BirthdayActivity's result code and
		// intent are handed to RegisterActivity with receiveResult.
		shadowOf(register).receiveResult(toBirthday, shadowOf(birthday).getResultCode(), shadowOf(birthday).getResultIntent());
		assertEquals("1995-6-20", ((TextView) register.findViewById(R.id.birth_text)).getText().toString());

		// Registering must save nickname, gender and birthday, log the new user in under a token
		// the server maps to that id, and connect chat before RegisterActivity finishes with
		// RESULT_OK.
		register.findViewById(R.id.regeist_btn).performClick();
		waitFor(register::isFinishing);
		assertEquals("小雨点", user.nickname);
		assertEquals("F", user.gender);
		assertEquals("1995-6-20", user.birth);
		assertEquals(Activity.RESULT_OK, shadowOf(register).getResultCode());
		assertEquals(user.id, FreshApplication.getsInstance().getId());
		assertEquals(user.id, ApiServer.start().api.tokens.get(FreshApplication.getsInstance().getToken()));
		assertTrue(EMChatManager.getInstance().isConnected());
		// RESULT_OK for the register request makes LoginActivity finish too.
		shadowOf(login).receiveResult(toRegister, Activity.RESULT_OK, null);
		assertTrue(login.isFinishing());
		// The nickname reaches the saved login info only later, so it is polled.
		waitFor(() -> SharePrefUtils.getLoginInfo(register).contains("小雨点"));
	}

	@Test
	public void phoneNumbersCodeCountdownAndNicknameRules() {
		// The cases accept an 11-digit number starting with 1 and refuse ten digits, twelve
		// digits, a leading 2, a trailing letter and null.
		assertTrue(Helper.isValidPhone("13912345678"));
		assertFalse(Helper.isValidPhone("1391234567"));
		assertFalse(Helper.isValidPhone("139123456789"));
		assertFalse(Helper.isValidPhone("23912345678"));
		assertFalse(Helper.isValidPhone("1391234567a"));
		assertFalse(Helper.isValidPhone(null));

		// The code button stays off for 60 s, then offers a new code.
		LoginActivity login = openLogin(launchController());
		((EditText) login.findViewById(R.id.phone_input)).setText("13909040002");
		Button getCode = login.findViewById(R.id.psw_btn);
		getCode.performClick();
		waitFor(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			return !getCode.isEnabled();
		});
		// About 51 seconds have now passed, still under 60, so the button stays off and shows the
		// countdown suffix.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(50));
		assertFalse(getCode.isEnabled());
		assertTrue(getCode.getText().toString().endsWith(login.getString(R.string.count_code)));
		// Eleven more seconds bring it to about 62, past 60, so the button turns on again with the
		// retry_code label.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
		assertTrue(getCode.isEnabled());
		assertEquals(login.getString(R.string.retry_code), getCode.getText().toString());

		// Nickname: at most 16, a Chinese character counting 2; a space empties the field.
		RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class,
				new Intent().putExtra("userId", "1").putExtra("userToken", "t")).setup().get();
		// RegisterActivity is built directly with userId 1 and token t, and the field rules need
		// no server login.
		EditText name = register.findViewById(R.id.name_et);
		// Eight Chinese characters count 2 each, 16 in all, which is the limit. Appending a would
		// make 17, so it is refused, the text is kept and a toast is shown.
		name.setText("小雨点小雨点小雨");
		name.append("a");
		assertEquals("小雨点小雨点小雨", name.getText().toString());
		assertEquals("您的昵称太长喽", ShadowToast.getTextOfLatestToast());
		// Sixteen letters also reach 16, and q would make 17.
		name.setText("abcdefghijklmnop");
		name.append("q");
		assertEquals("abcdefghijklmnop", name.getText().toString());
		name.getText().replace(0, 16, "小雨点"); // the full name replaced: only what stays counts
		// Three Chinese characters count 6, so the replacement is kept whole.
		assertEquals("小雨点", name.getText().toString());
		name.setText("a b");
		assertEquals("", name.getText().toString());
		assertEquals("昵称中不可以有空格哦", ShadowToast.getTextOfLatestToast());

		// No birthday yet: the register button asks for one; back stays blocked without name and photo.
		name.setText("小雨");
		// With a name but no birthday, registering asks for the birthday first. The back key is
		// then refused: onKeyDown returns false and the activity stays open.
		register.findViewById(R.id.regeist_btn).performClick();
		assertEquals("请选择出生日期", ShadowToast.getTextOfLatestToast());
		assertFalse(register.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertFalse(register.isFinishing());

		// A birthday screen left untouched gives the default date.
		register.findViewById(R.id.birth_text).performClick();
		// The intent is peeked, not taken, so next can launch BirthdayActivity from it and the
		// result can be routed back by hand.
		Intent toBirthday = shadowOf(register).peekNextStartedActivity();
		BirthdayActivity birthday = next(register, BirthdayActivity.class);
		birthday.findViewById(R.id.tv_right).performClick();
		shadowOf(register).receiveResult(toBirthday, shadowOf(birthday).getResultCode(), shadowOf(birthday).getResultIntent());
		// Confirming without touching the picker returns 1990-2-1.
		assertEquals("1990-2-1", ((TextView) register.findViewById(R.id.birth_text)).getText().toString());

		// Take photo with only the camera allowed asks for storage too (the shot is written there) before the camera.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
		// External storage is reported as mounted, so the storage permission is the only thing
		// withheld.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		register.findViewById(R.id.avatar_iv).performClick();
		register.mPopupWindow.getContentView().findViewById(R.id.btn_take_photo).performClick();
		// The camera capture must not be started yet, and the last permission request must include
		// storage.
		assertNotEquals(MediaStore.ACTION_IMAGE_CAPTURE, shadowOf(register).getNextStartedActivity().getAction());
		assertTrue(Arrays.asList(shadowOf(register).getLastRequestedPermission().requestedPermissions)
				.contains(Manifest.permission.WRITE_EXTERNAL_STORAGE));
	}

	/** Taps the Me tab while logged out; MainActivity goes to the back behind LoginActivity. */
	static LoginActivity openLogin(ActivityController<MainActivity> main) {
		// Pausing and stopping MainActivity mirrors it being covered, and next returns the
		// LoginActivity that the Me tap started.
		main.get().findViewById(R.id.navi_me).performClick();
		main.pause().stop();
		return next(main.get(), LoginActivity.class);
	}

	/** The launcher activity with the user of this mobile logged in, back at the front after the login. */
	static ActivityController<MainActivity> loggedIn(String mobile) {
		// Follows the first-login path: open LoginActivity from Me, log in, wait for it to finish,
		// then bring MainActivity back to the front and run pending main-looper work.
		ActivityController<MainActivity> main = launchController();
		LoginActivity login = openLogin(main);
		logIn(login, mobile);
		waitFor(login::isFinishing);
		main.restart().resume();
		shadowOf(Looper.getMainLooper()).idle();
		return main;
	}

	/** Whether a fragment of this type is on the screen: added and not hidden. */
	static boolean shown(MainActivity main, Class<?> type) {
		// Walks every fragment the support manager holds. Because isInstance is used, a subclass
		// of the given type also counts.
		for (Fragment f : main.getSupportFragmentManager().getFragments())
			if (type.isInstance(f) && f.isAdded() && !f.isHidden()) return true;
		return false;
	}
}
