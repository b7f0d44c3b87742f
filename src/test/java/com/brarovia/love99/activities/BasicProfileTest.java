package com.brarovia.love99.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.brarovia.love99.AppTest;
import com.brarovia.love99.R;
import com.brarovia.love99.Utils.MFGT;
import com.brarovia.love99.Utils.TimeUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;

import apistub.Model;

/** J13: the basic profile, from the Me page header: rows edited in place, the avatar; another user's is read-only. */
public class BasicProfileTest extends AppTest {

	@Test
	public void ownProfileEditsInPlaceOthersIsReadOnly() throws Exception {
		Model.User me = Steps.newUser("13901110013");
		MainActivity main = Steps.mePage(me.mobile);
		main.findViewById(R.id.perosonal).performClick();
		BasicProfileActivity profile = next(main, BasicProfileActivity.class);
		ListView rows = profile.findViewById(R.id.profile_list);
		waitFor(() -> rows.getAdapter().getCount() == 20); // the avatar header and 19 rows

		tap(rows, 6); // city: province and city wheels
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
		// The province wheel is turned with spin so that its change listener runs; a plain
		// setValue, as used for height below, does not notify listeners.
		spin(wheel(0), 3); // 重庆市
		pick();
		waitFor(() -> "重庆市".equals(me.city));
		tap(rows, 7); // height
		wheel(0).setValue(9); // 175cm
		pick();
		waitFor(() -> "175cm".equals(me.height));
		tap(rows, 16); // birthday, on the wheels' first date
		pick();
		waitFor(() -> "1990-01-01".equals(me.birth));
		// The expected age is worked out with the same TimeUtils.getAge the rules test covers,
		// from the wheels' first date.
		int age = TimeUtils.getAge(new SimpleDateFormat("yyyy-MM-dd").parse("1990-01-01"));
		assertEquals(String.valueOf(age), me.age);
		tap(rows, 11); // QQ, kept private: the ones digit of u_flag
		dialog(R.id.rb_private, "123456");
		waitFor(() -> "123456".equals(me.QQ));
		// QQ is the ones digit and WeChat the tens digit of u_flag, so a private QQ alone gives
		// 01, and a private WeChat after it gives 11.
		assertEquals("01", me.u_flag);
		waitFor(() -> "123456".equals(row(rows, 11))); // the answer is in: it closes the dialog the WeChat row opens next
		tap(rows, 12); // WeChat, kept private: the tens digit
		dialog(R.id.rb_private, "wx_mu");
		waitFor(() -> "wx_mu".equals(me.wechat));
		assertEquals("11", me.u_flag);
		waitFor(() -> "wx_mu".equals(row(rows, 12)));
		assertEquals("重庆市", row(rows, 6));
		assertEquals("175cm", row(rows, 7));
		assertEquals("女, " + age + "岁, 175cm, , 重庆市", ((TextView) view(rows, 0).findViewById(R.id.title_tv)).getText().toString());

		// avatar: gallery, square crop, user_avatar
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		profile.findViewById(R.id.avatar_iv).performClick();
		Steps.inPopup(R.id.btn_pick_photo).performClick();
		Intent pick = shadowOf(profile).getNextStartedActivityForResult().intent;
		File photo = jpeg(new File(RuntimeEnvironment.getApplication().getCacheDir(), "me.jpg"), 320, 240);
		shadowOf(profile).receiveResult(pick, Activity.RESULT_OK,
				new Intent().putStringArrayListExtra("photo_path", new ArrayList<>(Collections.singletonList(photo.getPath()))));
		Intent crop = shadowOf(profile).getNextStartedActivityForResult().intent;
		assertEquals(Uri.fromFile(photo), crop.getData());
		// A product of 1 holds for an aspect of 1 by 1, the square crop.
		assertEquals(1, crop.getIntExtra("aspect_x", 0) * crop.getIntExtra("aspect_y", 0));
		Uri cropped = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		jpeg(new File(cropped.getPath()), 240, 240);
		shadowOf(profile).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra(MediaStore.EXTRA_OUTPUT, cropped));
		waitFor(() -> me.avatar.startsWith("/uploads/"));
		waitFor(() -> ShadowToast.showedToast("头像上传成功"));

		// another user's profile: rows shown without arrows, and taps edit nothing
		MFGT.gotoBasicProfileActivity(main, "10002");
		BasicProfileActivity other = next(main, BasicProfileActivity.class);
		ListView otherRows = other.findViewById(R.id.profile_list);
		waitFor(() -> otherRows.getAdapter().getCount() == 20);
		assertEquals("178", row(otherRows, 7));
		assertEquals(View.GONE, view(otherRows, 7).findViewById(R.id.arrow_iv).getVisibility());
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		tap(otherRows, 7);
		// No new dialog is the sign that the read-only row ignored the tap.
		assertEquals(before, ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(false, other.findViewById(R.id.avatar_iv).hasOnClickListeners());
	}

	private static void tap(ListView rows, int row) {
		// Row indexes skip the list's first entry, the avatar header, so the position is row plus
		// one; idling the main looper runs what the click posted.
		rows.performItemClick(null, row + 1, row + 1);
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	/** The picker dialog's wheels, left to right. */
	private static NumberPicker wheel(int i) {
		ArrayList<NumberPicker> wheels = new ArrayList<>();
		collect(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView(), wheels);
		return wheels.get(i);
	}

	private static void collect(View v, ArrayList<NumberPicker> wheels) {
		// Children of a NumberPicker are not searched, and the depth-first walk yields the wheels
		// in view-tree order.
		if (v instanceof NumberPicker) wheels.add((NumberPicker) v);
		else if (v instanceof android.view.ViewGroup)
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) collect(((android.view.ViewGroup) v).getChildAt(i), wheels);
	}

	/** Turns the wheel to the value as a finger does, so its listener hears of it. */
	private static void spin(NumberPicker wheel, int value) {
		// setValueInternal with true is the NumberPicker path a finger drag takes, which calls the
		// value change listener; it is not public, hence the reflection.
		ReflectionHelpers.callInstanceMethod(wheel, "setValueInternal", ClassParameter.from(int.class, value),
				ClassParameter.from(boolean.class, true));
	}

	private static void pick() {
		// Confirms the latest alert dialog, whose wheels hold the chosen values.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	/** Fills the QQ / WeChat dialog, checks the privacy radio and confirms. */
	private static void dialog(int radio, String text) {
		((EditText) Steps.inPopup(R.id.et_qq)).setText(text);
		Steps.inPopup(radio).performClick();
		Steps.inPopup(R.id.bt_certain).performClick();
	}

	private static View view(ListView rows, int row) {
		// A fresh view with no convertView, so it shows the adapter's current data rather than
		// what was last drawn on screen.
		return rows.getAdapter().getView(row + 1, null, rows);
	}

	private static String row(ListView rows, int row) {
		return ((TextView) view(rows, row).findViewById(R.id.content_tv)).getText().toString();
	}
}
