package com.brarovia.love99.activities;

import static com.brarovia.love99.AppTest.waitFor;

import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.ListView;

import com.brarovia.love99.AppTest;
import com.brarovia.love99.R;

import java.util.function.Predicate;

import apistub.Model;

/** Steps shared by the album, profile and apply tests of this package (not a test itself). */
final class Steps {
	private Steps() {
	}

	/** A registered user (with a nickname) kept by the API stand-in under a mobile no other test uses. */
	static Model.User newUser(String mobile) {
		Model.User u = AppTest.newUser("7" + mobile.substring(3), mobile, "小" + mobile.substring(7), "F");
		u.birth = "1995-6-15";
		u.age = "29";
		return u;
	}

	/** Logs that user in, opens the app again as its user does, and taps the Me tab; returns once its header is shown. */
	static MainActivity mePage(String mobile) {
		AppTest.loginAs(mobile);
		MainActivity main = AppTest.launch();
		main.findViewById(R.id.navi_me).performClick();
		waitFor(() -> {
			View upload = main.findViewById(R.id.user_upload_text);
			return upload != null && upload.isShown();
		});
		return main;
	}

	/** Taps ApplyFreshActivity's button; returns ApplyFreshDetailActivity once its avatar header and nine rows are there. */
	static ApplyFreshDetailActivity applyDetail(ApplyFreshActivity apply) {
		apply.findViewById(R.id.apply_fresh_btn).performClick();
		ApplyFreshDetailActivity detail = AppTest.next(apply, ApplyFreshDetailActivity.class);
		waitFor(() -> ((ListView) detail.findViewById(R.id.apply_list)).getAdapter().getCount() == 10);
		return detail;
	}

	/** The view with this id in the topmost window that has one (a popup window or dialog above an activity). */
	static View inPopup(int id) {
		return inPopup(v -> v.getId() == id);
	}

	/** The first view that passes the test, in the topmost window that has one. */
	static View inPopup(Predicate<View> test) {
		WindowManagerGlobal wm = WindowManagerGlobal.getInstance();
		String[] names = wm.getViewRootNames();
		for (int i = names.length - 1; i >= 0; i--) {
			View v = find(wm.getRootView(names[i]), test);
			if (v != null) return v;
		}
		throw new AssertionError("no window shows such a view");
	}

	private static View find(View v, Predicate<View> test) {
		if (test.test(v)) return v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = find(((ViewGroup) v).getChildAt(i), test);
				if (found != null) return found;
			}
		return null;
	}
}
