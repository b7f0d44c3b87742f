package com.brarovia.love99.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;

import com.brarovia.love99.AppTest;
import com.brarovia.love99.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

import apistub.Model;

/** J15: applying to be "fresh", from ApplyFreshActivity's own intent through the three steps. */
public class ApplyFreshTest extends AppTest {

	@Test
	public void wizardNeedsSixPhotosThenBecomesFresh() throws Exception {
		Model.User me = Steps.newUser("13901110015");
		loginAs(me.mobile);
		ApplyFreshActivity apply = Robolectric.buildActivity(ApplyFreshActivity.class).setup().get();
		ApplyFreshDetailActivity detail = Steps.applyDetail(apply);
		View button = detail.findViewById(R.id.apply_fresh_btn);

		button.performClick(); // step 0 (profile rows) -> step 1 (album)
		assertEquals(View.VISIBLE, detail.findViewById(R.id.photo_layout).getVisibility());
		// With the album still empty, this click only gives the photo tip toast checked next.
		button.performClick();
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.fresh_photo_tip), ShadowToast.getTextOfLatestToast());

		GridView album = detail.findViewById(R.id.photo_gv);
		for (int i = 1; i <= 6; i++) {
			detail.findViewById(R.id.add_photo_btn).performClick();
			Steps.inPopup(R.id.btn_pick_photo).performClick();
			Intent pick = shadowOf(detail).getNextStartedActivityForResult().intent;
			assertEquals(ChoosePhotoActivity.class.getName(), pick.getComponent().getClassName());
			File photo = jpeg(new File(RuntimeEnvironment.getApplication().getCacheDir(), "apply" + i + ".jpg"), 320, 240);
			shadowOf(detail).receiveResult(pick, Activity.RESULT_OK,
					new Intent().putStringArrayListExtra("photo_path", new ArrayList<>(Collections.singletonList(photo.getPath()))));
			// A final copy of i, since the lambda below cannot capture the changing loop variable.
			final int n = i;
			// Each upload must show in the grid before the next pick, so round n ends with exactly
			// n photos.
			waitFor(() -> album.getAdapter().getCount() == n);
		}
		assertEquals(6, me.album.size());
		assertEquals(320, me.album.get(5).width);

		button.performClick(); // submit: become_xianrou
		waitFor(() -> detail.findViewById(R.id.done_layout).getVisibility() == View.VISIBLE);
		assertEquals(true, me.xianrou);
		button.performClick(); // done
		assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
		assertEquals(true, detail.isFinishing());
		// The two activities were built apart, so the detail's result reaches apply only when it
		// is handed over here by hand.
		shadowOf(apply).receiveResult(detail.getIntent(), Activity.RESULT_OK, null);
		assertEquals(Activity.RESULT_OK, shadowOf(apply).getResultCode());
		assertEquals(true, apply.isFinishing());
	}
}
