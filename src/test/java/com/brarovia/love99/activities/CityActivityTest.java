package com.brarovia.love99.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.brarovia.love99.AppTest;
import com.brarovia.love99.R;
import com.brarovia.love99.common.ProfileIndex;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** J28: the city list, opened by its own intent. */
public class CityActivityTest extends AppTest {

	@Test
	public void citiesGroupedByLetterSlideBarJumpsAndPickReturnsCity() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CityActivity.class)
				.putExtra("index", String.valueOf(ProfileIndex.city));
		CityActivity city = Robolectric.buildActivity(CityActivity.class, intent).setup().get();
		ListView list = city.findViewById(R.id.city_list);
		// raw/city.json: "A": [安庆, 鞍山, 安阳], "B": [北京, ...], "C": [重庆, ...]
		assertEquals("A", text(list, 0));
		assertEquals("安庆", text(list, 1));
		assertEquals("B", text(list, 4));
		assertEquals("北京", text(list, 5));
		assertEquals(false, list.getAdapter().isEnabled(4));

		View bar = city.findViewById(R.id.slide_bar);
		float y = bar.getHeight() * 2.5f / 26; // the third letter, "C"
		long t = SystemClock.uptimeMillis();
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, y, 0));
		TextView letter = city.findViewById(R.id.float_letter);
		assertEquals("C", letter.getText().toString());
		assertEquals(View.VISIBLE, letter.getVisibility());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); // the next frame lays the list out
		// header "C" is row 9; out of touch mode the list selects the first enabled row below it (10)
		int first = list.getFirstVisiblePosition();
		assertTrue(String.valueOf(first), first == 9 || first == 10);
		assertEquals("C", text(list, 9));

		list.performItemClick(null, 10, 10);
		assertEquals(Activity.RESULT_OK, shadowOf(city).getResultCode());
		assertEquals("重庆", shadowOf(city).getResultIntent().getStringExtra("city"));
		assertEquals(true, city.isFinishing());
	}

	private static String text(ListView list, int position) {
		return ((CityActivity.CellItem) list.getAdapter().getItem(position)).cellText;
	}
}
