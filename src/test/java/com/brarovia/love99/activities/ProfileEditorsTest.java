/*
 * Drives each profile editor activity the way the app opens it and checks what it hands back and
 * what the server keeps on the user. The editors are reached either by tapping a row of
 * ApplyFreshDetailActivity through edit, or by a direct intent through open and byIntent. Both
 * paths feed the editor input through a lambda, wait for it to finish and read the "content" extra
 * of its result. The user object from Steps.newUser is the same one the API keeps, so its fields
 * show the saved state after each step.
 */
package com.brarovia.love99.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.brarovia.love99.AppTest;
import com.brarovia.love99.R;
import com.brarovia.love99.Utils.TimeUtils;
import com.brarovia.love99.common.ProfileIndex;
import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.function.Consumer;

import apistub.Model;

/** J14: the profile editors, from ApplyFreshDetailActivity's rows and by their own intents. */
public class ProfileEditorsTest extends AppTest {

	/**
	 * The edits run in sequence on one user, so each assertion also depends on the saves before
	 * it.
	 */
	@Test
	public void editorsSaveWithUserEditAndReturnContent() throws Exception {
		Model.User me = Steps.newUser("13901110014");
		loginAs(me.mobile);
		// setup() runs the activity from onCreate through onResume before Steps.applyDetail taps
		// its button.
		ApplyFreshActivity apply = Robolectric.buildActivity(ApplyFreshActivity.class).setup().get();
		ApplyFreshDetailActivity detail = Steps.applyDetail(apply);
		ListView rows = detail.findViewById(R.id.apply_list);

		// Row 0 here is list position 1, because position 0 of apply_list holds the avatar header;
		// edit and row both add one.
		assertEquals("阿木", edit(detail, 0, NicknameActivity.class, e -> save(e, R.id.nickname_et, "阿木")));
		// Steps.newUser registers the user as "F", so a single tap on gender_btn switches it to
		// "M".
		assertEquals("M", edit(detail, 1, GenderActivity.class, e -> {
			e.findViewById(R.id.gender_btn).performClick(); // F -> M
			e.findViewById(R.id.tv_right).performClick();
		}));
		// edit skips the row check for rows 1 and 8, because the row shows a label ("男") and not
		// the returned content ("M").
		assertEquals("男", row(rows, 1));
		assertEquals("成都", edit(detail, 2, CityActivity.class,
				e -> ((ListView) e.findViewById(R.id.city_list)).performItemClick(null, 11, 11)));
		assertEquals("爱笑", edit(detail, 3, SignActivity.class, e -> save(e, R.id.sign_et, "爱笑")));
		assertEquals("178cm", edit(detail, 4, HeightActivity.class, e -> save(e, R.id.height_et, "178")));
		assertEquals("60kg", edit(detail, 5, WeightActivity.class, e -> save(e, R.id.weight_et, "60")));
		assertEquals("教师", edit(detail, 6, JobActivity.class, e -> save(e, R.id.job_et, "教师")));
		assertEquals("本科", edit(detail, 7, SchoolActivity.class, e -> save(e, R.id.school_et, "本科")));
		// The constellation editor returns a date as its content, while the row shows the sign's
		// name, checked on the next line.
		assertEquals("1990-4-22", edit(detail, 8, ConstellationActivity.class,
				e -> ((ListView) e.findViewById(R.id.constellation_list)).performItemClick(null, 1, 1)));
		assertEquals("金牛座", row(rows, 8));
		// Later saves leave earlier rows alone: the height row still reads "178cm".
		assertEquals("178cm", row(rows, 4));
		// Saving row 7 a second time replaces "本科", as the joined fields below confirm.
		assertEquals("硕士", edit(detail, 7, SchoolActivity.class, e -> save(e, R.id.school_et, "硕士")));
		// what the stand-in keeps after the last save: every edit, none undone by a later one
		assertEquals("阿木|M|成都|爱笑|178cm|60kg|教师|硕士|1990-4-22", String.join("|", me.nickname, me.gender, me.city,
				me.sign, me.height, me.weight, me.work, me.school, me.purpose));

		// Birthday, marriage and the numeric input by their own intents
		assertEquals("2000-1-2", byIntent(BirthdayActivity.class, ProfileIndex.birthday, me, e -> {
			((DatePicker) e.findViewById(R.id.datePicker)).updateDate(2000, 0, 2);
			e.findViewById(R.id.tv_right).performClick();
		}));
		// The birthday is kept in the same "yyyy-M-d" form the editor returns, with no zero
		// padding.
		assertEquals("2000-1-2", me.birth);
		// The expected age is computed with the same TimeUtils call, so the check holds on any day
		// the test runs.
		assertEquals(String.valueOf(TimeUtils.getAge(new SimpleDateFormat("yyyy-MM-dd").parse("2000-1-2"))), me.age);
		assertEquals("已婚", byIntent(MarrigeActivity.class, ProfileIndex.marrige, me, e -> {
			assertEquals(e.getString(R.string.marrige), ((TextView) e.findViewById(R.id.tv_title)).getText().toString());
			e.findViewById(R.id.radio_married).performClick();
			e.findViewById(R.id.tv_right).performClick();
		}));
		assertEquals("已婚", me.marrige);
		assertEquals("123456", byIntent(CommonInputActivity.class, ProfileIndex.qq, me, e -> {
			assertEquals("QQ", ((TextView) e.findViewById(R.id.tv_title)).getText().toString());
			save(e, R.id.sign_et, "123456");
		}));
		assertEquals("123456", me.QQ);
		// The income editor appends a unit to the number: "5000" is returned as "5000元".
		assertEquals("5000元", byIntent(CommonInputActivity.class, ProfileIndex.income, me, e -> save(e, R.id.sign_et, "5000")));
		// A profile with no gender shows male, and saving it untouched keeps male.
		me.gender = null;
		// Tapping save without touching gender_btn stores the male value the editor shows for a
		// null gender.
		assertEquals("M", byIntent(GenderActivity.class, ProfileIndex.gender, me, e -> e.findViewById(R.id.tv_right).performClick()));
		assertEquals("M", me.gender);
	}

	/** 返回 in each editor's title bar closes it without saving what was typed. */
	@Test
	public void backLeavesAnEditorWithoutSaving() {
		Model.User me = Steps.newUser("13901110214");
		loginAs(me.mobile);
		// open gives the editor the same extras its callers send, so only the back tap decides the
		// outcome.
		NicknameActivity e = open(NicknameActivity.class, ProfileIndex.nickname, me);
		((EditText) e.findViewById(R.id.nickname_et)).setText("阿木");
		tap(e.findViewById(R.id.tv_left));
		assertTrue(e.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(e).getResultCode());
		// Steps.newUser builds the nickname from "小" and the mobile from index 7: "13901110214"
		// gives "小0214", so the typed "阿木" was not stored.
		assertEquals("小0214", me.nickname);
		// editors and indexes are parallel arrays: entry i of one pairs with entry i of the other,
		// so both must keep the same length and order.
		Class<?>[] editors = {GenderActivity.class, SignActivity.class, HeightActivity.class, WeightActivity.class, JobActivity.class,
				SchoolActivity.class, BirthdayActivity.class, MarrigeActivity.class, CommonInputActivity.class};
		int[] indexes = {ProfileIndex.gender, ProfileIndex.sign, ProfileIndex.height, ProfileIndex.weight, ProfileIndex.job,
				ProfileIndex.school, ProfileIndex.birthday, ProfileIndex.marrige, ProfileIndex.qq};
		for (int i = 0; i < editors.length; i++) {
			// asSubclass lets the Class<?> entry pass to open's Class<T extends Activity>
			// parameter.
			Activity editor = open(editors[i].asSubclass(Activity.class), indexes[i], me);
			tap(editor.findViewById(R.id.tv_left));
			// The simple name is the assertion message, so a failure names the editor that stayed
			// open.
			assertTrue(editors[i].getSimpleName(), editor.isFinishing());
			assertEquals(Activity.RESULT_CANCELED, shadowOf(editor).getResultCode());
		}
	}

	@Test
	public void outOfRangeOrEmptyInputIsNotSaved() {
		Model.User me = Steps.newUser("13901110114");
		loginAs(me.mobile);
		// Every refused value is expected to raise this same num_error toast.
		String error = RuntimeEnvironment.getApplication().getString(R.string.num_error);
		// Both heights fall on either side of the accepted range, which "178" in the first test
		// lies within.
		for (String h : new String[] {"100", "251"}) {
			HeightActivity e = open(HeightActivity.class, ProfileIndex.height, me);
			save(e, R.id.height_et, h);
			assertEquals(h, error, ShadowToast.getTextOfLatestToast());
			assertEquals(false, e.isFinishing());
		}
		// The empty string is refused by the weight check just as the out-of-range numbers are.
		for (String w : new String[] {"30", "200", ""}) {
			WeightActivity e = open(WeightActivity.class, ProfileIndex.weight, me);
			save(e, R.id.weight_et, w);
			assertEquals(w, error, ShadowToast.getTextOfLatestToast());
			assertEquals(false, e.isFinishing());
		}
		CommonInputActivity income = open(CommonInputActivity.class, ProfileIndex.income, me);
		save(income, R.id.sign_et, "");
		assertEquals(false, income.isFinishing());
		// String concatenation turns null into "null", so this equals "" only when all three
		// fields are still empty strings.
		assertEquals("", me.height + me.weight + me.income);
	}

	/** With no birthday stored ("0", or none), or no profile given, a save of the unmoved picker stores the date it shows. */
	@Test
	public void birthdayWithNoneStoredSavesThePickersDate() {
		Model.User me = Steps.newUser("13901110314");
		loginAs(me.mobile);
		// Both forms of "no birthday" are checked: the "0" value and a null field.
		for (String birth : new String[] {"0", null}) {
			me.birth = birth;
			// Without a stored birthday the picker starts at 1990-1-1, and an unmoved save returns
			// that date.
			assertEquals("1990-1-1", byIntent(BirthdayActivity.class, ProfileIndex.birthday, me, e -> e.findViewById(R.id.tv_right).performClick()));
			assertEquals("1990-1-1", me.birth);
		}
		me.birth = "0";
		// The bare intent carries only "index", with neither "type" nor the profile JSON in
		// "content".
		Intent bare = new Intent(RuntimeEnvironment.getApplication(), BirthdayActivity.class).putExtra("index", String.valueOf(ProfileIndex.birthday));
		BirthdayActivity e = Robolectric.buildActivity(BirthdayActivity.class, bare).setup().get();
		e.findViewById(R.id.tv_right).performClick();
		waitFor(e::isFinishing);
		assertEquals("1990-1-1", me.birth);
		// The nickname is unchanged, so saving without a profile in the intent did not blank the
		// user's other fields.
		assertEquals("小0314", me.nickname);
	}

	/** Taps the row, lets the editor do its work, hands its result back; returns the result's "content". */
	private static <T extends Activity> String edit(ApplyFreshDetailActivity detail, int row, Class<T> type, Consumer<T> input) {
		// Taps row+1 and later reads row+1, because position 0 of the list is the avatar header.
		ListView rows = detail.findViewById(R.id.apply_list);
		rows.performItemClick(null, row + 1, row + 1);
		T editor = next(detail, type);
		input.accept(editor);
		waitFor(editor::isFinishing);
		// receiveResult hands the editor's result to the detail screen's onActivityResult, which
		// refreshes the row read below.
		shadowOf(detail).receiveResult(editor.getIntent(), shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
		String content = shadowOf(editor).getResultIntent().getStringExtra("content");
		// Rows 1 and 8 show a label derived from the content, so they are checked separately by
		// the caller.
		if (row != 1 && row != 8) assertEquals(content, row(rows, row));
		return content;
	}

	/**
	 * Unlike edit, no screen receives the result; the method only asserts RESULT_OK and returns
	 * the "content" extra.
	 */
	private static <T extends Activity> String byIntent(Class<T> type, int index, Model.User me, Consumer<T> input) {
		T editor = open(type, index, me);
		input.accept(editor);
		waitFor(editor::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
		return shadowOf(editor).getResultIntent().getStringExtra("content");
	}

	/** The editor as its callers start it: the profile as JSON in "content" and its ProfileIndex key in "index". */
	private static <T extends Activity> T open(Class<T> type, int index, Model.User me) {
		// The index goes in as a string, and the whole user is serialised to JSON with Gson under
		// "content".
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), type).putExtra("type", "profile")
				.putExtra("index", String.valueOf(index)).putExtra("content", new Gson().toJson(me));
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/**
	 * Types the text, then taps tv_right, which each editor uses as its save button.
	 */
	private static void save(Activity editor, int field, String text) {
		((EditText) editor.findViewById(field)).setText(text);
		editor.findViewById(R.id.tv_right).performClick();
	}

	/**
	 * Builds a fresh view for position row+1 from the adapter, so the text reflects the adapter's
	 * current data even when the row is off screen.
	 */
	private static String row(ListView rows, int row) {
		return ((TextView) rows.getAdapter().getView(row + 1, null, rows).findViewById(R.id.content_tv)).getText().toString();
	}
}
