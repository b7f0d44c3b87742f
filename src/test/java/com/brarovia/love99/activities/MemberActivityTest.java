/*
 * Checks membership payment in two places: the level grid in MemberActivity and the VIP popup on
 * the Fresh tab. Every pay button there only gives the member_pay_unpaid toast. Afterwards the
 * user is still ordinary on the server and in the session, and the VIP entry stays visible.
 */
package com.brarovia.love99.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import com.brarovia.love99.AppTest;
import com.brarovia.love99.FreshApplication;
import com.brarovia.love99.R;
import com.brarovia.love99.views.MemberPayPopupWindow;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import apistub.ApiServer;

public class MemberActivityTest extends AppTest {

	@Test
	public void memberGridShowsTheLevelsAndPayingLeavesTheUserOrdinaryAsBillingAnswersUnpaid() {
		// MemberActivity is built with a plain intent and no logged-in user.
		MemberActivity member = Robolectric.buildActivity(MemberActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), MemberActivity.class)).setup().get();
		GridView levels = ((PullToRefreshGridView) member.findViewById(R.id.member_grid_view)).getRefreshableView();
		assertEquals(3, levels.getCount());
		String[] names = {member.getString(R.string.gold_member), member.getString(R.string.platinum_member), member.getString(R.string.diamond_member)};
		for (int i = 0; i < 3; i++)
			assertEquals(names[i], ((TextView) levels.getChildAt(i).findViewById(R.id.member_item_text)).getText().toString());
		// Selects the third level, diamond, by position 2 and id 2 before both pay buttons are
		// tried.
		levels.performItemClick(levels.getChildAt(2), 2, 2);
		for (int pay : new int[] {R.id.btn_wxpay, R.id.aliPay}) {
			member.findViewById(pay).performClick();
			assertEquals(member.getString(R.string.member_pay_unpaid), ShadowToast.getTextOfLatestToast());
			// Clearing the toasts makes the second button prove its own toast rather than match
			// the first one's.
			ShadowToast.reset();
		}
		member.findViewById(R.id.member_return).performClick();
		assertTrue(member.isFinishing());

		newUser("13910100061", "孙一", "F");
		loginAs("13910100061");
		MainActivity main = launch();
		// For a logged-in ordinary user, fresh_vip_text opens a MemberPayPopupWindow.
		View vip = main.findViewById(R.id.fresh_vip_text);
		vip.performClick();
		PopupWindow offer = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(offer instanceof MemberPayPopupWindow && offer.isShowing());
		((RadioButton) offer.getContentView().findViewById(R.id.member_pay_diamond)).setChecked(true);
		// With diamond checked, neither pay button closes the popup.
		for (int pay : new int[] {R.id.member_pay_wx, R.id.member_pay_ali}) {
			offer.getContentView().findViewById(pay).performClick();
			assertEquals(main.getString(R.string.member_pay_unpaid), ShadowToast.getTextOfLatestToast());
			assertTrue(offer.isShowing());
		}
		// user_type stays 0 on the server record and in the session, so no payment took effect.
		assertEquals(0, ApiServer.start().api.user("13910100061").user_type);
		assertEquals(0, FreshApplication.getsInstance().getUserType());
		assertEquals(View.VISIBLE, vip.getVisibility());
		// Only the close button dismisses the popup.
		offer.getContentView().findViewById(R.id.member_pay_close).performClick();
		assertTrue(!offer.isShowing());
	}
}
