package com.brarovia.love99.activities;

import static com.brarovia.love99.AppTest.waitFor;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;

import com.brarovia.love99.AppTest;
import com.brarovia.love99.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.function.Predicate;

import apistub.ApiServer;
import apistub.Api;
import apistub.Model;

/** Steps shared by the album, profile and apply tests of this package (not a test itself). */
final class Steps {
	private Steps() {
	}

	/** A registered user (with a nickname) kept by the API stand-in under a mobile no other test uses. */
	static Model.User newUser(String mobile) {
		Api api = ApiServer.start().api;
		Model.User u = new Model.User();
		u.id = "7" + mobile.substring(3);
		u.mobile = mobile;
		u.nickname = "小" + mobile.substring(7);
		u.gender = "F";
		u.birth = "1995-6-15";
		u.age = "29";
		synchronized (api) {
			api.users.add(u);
		}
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

	/** Writes a w x h JPEG to the file, as a camera or the gallery leaves one. */
	static File jpeg(File file, int w, int h) throws IOException {
		file.getParentFile().mkdirs();
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.rgb(200, 120, 40));
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		return file;
	}
}
