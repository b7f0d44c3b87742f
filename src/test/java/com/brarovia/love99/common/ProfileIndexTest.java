/*
 * Checks the ProfileIndex key table in both directions: SetProfileData writes a value into the
 * ProfileData field that a key stands for, and GetProfileTitle gives the key's title string. Keys
 * that fill a field are checked separately from the group and registration keys, which fill none.
 */
package com.brarovia.love99.common;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.brarovia.love99.AppTest;
import com.brarovia.love99.R;
import com.brarovia.love99.models.ProfileData;
import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The ProfileIndex keys every profile editor saves through: the field each fills, the title each shows. */
public class ProfileIndexTest extends AppTest {

	@Test
	public void eachKeyFillsItsFieldAndTitle() {
		ProfileData d = new ProfileData();
		int[] keys = {ProfileIndex.sign, ProfileIndex.nickname, ProfileIndex.gender, ProfileIndex.city, ProfileIndex.height,
				ProfileIndex.income, ProfileIndex.marrige, ProfileIndex.qq, ProfileIndex.mobilephone, ProfileIndex.school,
				ProfileIndex.job, ProfileIndex.birthday, ProfileIndex.weight, ProfileIndex.constellation};
		// Each key stores "v" plus its own number, so the joined fields show which key filled
		// which field: mobilephone's v12 lands in wechat, job's in work, birthday's in birth and
		// constellation's in purpose.
		for (int k : keys) ProfileIndex.SetProfileData(k, "v" + k, d);
		assertEquals("v2 v4 v5 v6 v7 v8 v9 v11 v12 v14 v15 v16 v17 v18", String.join(" ", d.sign, d.nickname, d.gender,
				d.city, d.height, d.income, d.marrige, d.QQ, d.wechat, d.school, d.work, d.birth, d.weight, d.purpose));

		// the group rows and the registration key have no field and no title
		ProfileData none = new ProfileData();
		Context c = RuntimeEnvironment.getApplication();
		for (int k : new int[] {ProfileIndex.desc, ProfileIndex.core_text, ProfileIndex.basic_profile, ProfileIndex.contact,
				ProfileIndex.more_info, ProfileIndex.registered}) {
			ProfileIndex.SetProfileData(k, "x", none);
			assertEquals(k == ProfileIndex.core_text ? c.getString(R.string.core_text) : "", ProfileIndex.GetProfileTitle(k, c));
		}
		// Gson leaves null fields out, so "{}" shows that none of these six keys set any field.
		assertEquals("{}", new Gson().toJson(none));
		assertEquals(c.getString(R.string.mobile_phone), ProfileIndex.GetProfileTitle(ProfileIndex.mobilephone, c));
		assertEquals(c.getString(R.string.profile_income), ProfileIndex.GetProfileTitle(ProfileIndex.income, c));
	}
}
