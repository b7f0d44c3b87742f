/*
 * Opens the rank explanation screen by a plain intent, checks its title and that exactly one view
 * contains the body text, then taps back and expects the screen to finish.
 */
package com.brarovia.love99.activities;

import static org.junit.Assert.*;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.brarovia.love99.AppTest;
import com.brarovia.love99.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

/** J30: the rank explanation page started by its own intent. */
public class RicherTopExplainActivityTest extends AppTest {

	@Test
	public void showsTheExplanationAndBackCloses() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), RicherTopExplainActivity.class);
		RicherTopExplainActivity page = Robolectric.buildActivity(RicherTopExplainActivity.class, intent).setup().get();
		assertEquals("财富榜说明", ((TextView) page.findViewById(R.id.tv_title)).getText().toString());
		ArrayList<View> body = new ArrayList<>();
		// FIND_VIEWS_WITH_TEXT matches views whose text contains the string, ignoring case, so one
		// match means the text appears in exactly one view.
		page.getWindow().getDecorView().findViewsWithText(body, "财富榜根据用户在平台内的累计消费排名", View.FIND_VIEWS_WITH_TEXT);
		assertEquals(1, body.size());
		TextView back = (TextView) page.findViewById(R.id.tv_left);
		// The back label comes from the shared R.string.back resource.
		assertEquals(page.getString(R.string.back), back.getText().toString());
		back.performClick();
		assertTrue(page.isFinishing());
	}
}
