/*
 * Exercises the income summary, the withdrawal form, the ledger list and its entry detail against
 * ledger records held in the shared API model. The static api field points at that model; add
 * writes records into it and withdrawals reads back a user's withdrawal records, both under its
 * lock. Screens are opened by intent or reached from the previous one with next, and header and
 * rows turn the lists into strings: the summary's three figures and each row's shown text. Three
 * of the tests make a fresh user with user so records from other tests do not leak into their
 * totals.
 */
package com.brarovia.love99.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.brarovia.love99.AppTest;
import com.brarovia.love99.R;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import apistub.Api;
import apistub.ApiServer;
import apistub.Model;

/** J27: the income screen, the withdrawal form and the ledger with its detail page. */
public class IncomeTest extends AppTest {

	private static final Api api = ApiServer.start().api;

	@Test
	public void withdrawsTheBalanceAndTheLedgerShowsIt() {
		loginAs("13800000001");
		IncomeActivity income = open();
		// For user 10001 the header reads total, balance and today's figure; the balance of 180 is
		// what the withdrawal below sends.
		assertEquals(Arrays.asList("280", "180", "0"), header(income));
		// Each day's date row comes before that day's entries, newest day first.
		assertEquals(Arrays.asList("2024-05-19", "打赏收入 +50", "2024-05-15", "订单收入 120",
				"2024-05-12", "打赏收入 +30", "订单收入 80"), rows(income));

		income.findViewById(R.id.tv_right).performClick();
		WithdrawalActivity withdrawal = next(income, WithdrawalActivity.class);
		Button button = withdrawal.findViewById(R.id.withdrawal_btn);
		assertTrue(button.isEnabled());
		((EditText) withdrawal.findViewById(R.id.name_et)).setText("林小雨");
		((EditText) withdrawal.findViewById(R.id.account_et)).setText("lin@example.com");
		button.performClick();
		// One withdrawal is already on record for this user, so the new one is the second, and it
		// carries the whole balance.
		waitFor(() -> withdrawals("10001").size() == 2);
		Model.Income sent = withdrawals("10001").get(1);
		assertEquals(Arrays.asList("180", "林小雨", "lin@example.com"), Arrays.asList(sent.amount, sent.name, sent.pay_number));
		waitFor(withdrawal::isFinishing);
		assertEquals("成功", ShadowToast.getTextOfLatestToast());

		// back on the income screen, not yet reloaded: a second withdrawal is refused with the server's reason
		income.findViewById(R.id.tv_right).performClick();
		WithdrawalActivity again = next(income, WithdrawalActivity.class);
		((EditText) again.findViewById(R.id.name_et)).setText("林小雨");
		((EditText) again.findViewById(R.id.account_et)).setText("lin@example.com");
		again.findViewById(R.id.withdrawal_btn).performClick();
		// The income screen still holds the old balance, so the form is enabled, but the server
		// refuses; its reason is toasted and the form stays open.
		waitFor(() -> "余额不足".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(again.isFinishing());
		assertEquals(2, withdrawals("10001").size());

		again.findViewById(R.id.tv_right).performClick();
		IncomeListActivity list = next(again, IncomeListActivity.class);
		waitFor(() -> rows(list).size() == 6);
		// The ledger now holds six rows with the new withdrawal on top, shown as title, negative
		// amount and its day.
		assertTrue(rows(list).get(0), rows(list).get(0).startsWith("提现 -180 " + sent.createdate.substring(0, 10)));
		ListView listView = ((PullToRefreshListView) list.findViewById(R.id.list_view)).getRefreshableView();
		// Position 1 follows the list's one header row, so it opens the newest entry, the
		// withdrawal.
		listView.performItemClick(null, 1, 1);
		IncomeDetailActivity detail = next(list, IncomeDetailActivity.class);
		waitFor(() -> ((TextView) detail.findViewById(R.id.num_tv)).getText().toString().equals(sent.id));
		assertEquals("-180", ((TextView) detail.findViewById(R.id.price_tv)).getText().toString());
		assertEquals("提现", ((TextView) detail.findViewById(R.id.type_tv)).getText().toString());
	}

	/** Under 100 the button stays off; 100 turns it on. */
	@Test
	public void withdrawalNeedsABalanceOf100() {
		String id = user("13900271001");
		loginAs("13900271001");
		add(id, "0", "99", "2024-06-01 10:00:00");
		Button button = withdrawButton(opened());
		assertFalse(button.isEnabled());
		// A balance of 99 leaves the button disabled, with a prompt in place of its label.
		assertEquals("满100元可提现", button.getText().toString());

		add(id, "0", "1", "2024-06-02 10:00:00");
		// Adding 1 makes the balance exactly 100; a fresh screen is opened because the first one
		// loaded the old balance.
		IncomeActivity income = opened();
		button = withdrawButton(income);
		assertTrue(button.isEnabled());
		assertEquals("提现", button.getText().toString());

		// 返回 closes each screen, and starts or sends nothing
		WithdrawalActivity withdrawal = (WithdrawalActivity) button.getContext();
		tap(withdrawal.findViewById(R.id.tv_left));
		assertTrue(withdrawal.isFinishing());
		tap(income.findViewById(R.id.tv_left));
		assertTrue(income.isFinishing());
		assertNull(org.robolectric.Shadows.shadowOf(income).getNextStartedActivity());
		assertEquals(0, withdrawals(id).size());
	}

	/** Entries sit under one date row per day, also when a day runs over into the next page. */
	@Test
	public void incomePagesGroupByDayAcrossPages() {
		String id = user("13900271002");
		loginAs("13900271002");
		for (int k = 0; k < 25; k++) { // newest first: 19 single days, then 6 entries on 2024-04-01
			add(id, "0", "10", k < 19 ? "2024-04-" + (30 - k) + " 10:00:00" : "2024-04-01 " + (40 - k) + ":00:00");
		}
		IncomeActivity income = open();
		// 25 entries of 10 each give 250 as both total and balance; none falls on today.
		assertEquals(Arrays.asList("250", "250", "0"), header(income));
		// Pages hold 20 entries: the 19 single days give 38 rows, and the shared day adds its date
		// row and one entry, making 40; the next page's five remaining entries for that day join
		// it without a new date row, giving 45 rows and 20 date rows.
		assertEquals(40, rows(income).size());
		assertEquals(Arrays.asList("2024-04-01", "订单收入 10"), rows(income).subList(38, 40));

		pull(income.findViewById(R.id.income_list), false);
		waitFor(() -> rows(income).size() > 40);
		List<String> rows = rows(income);
		assertEquals(45, rows.size());
		assertEquals(20, rows.stream().filter(r -> r.startsWith("2024-")).count());
		// The income list has two headers: the pull list's own and the summary.
		assertEquals(2, ((PullToRefreshListView) income.findViewById(R.id.income_list)).getRefreshableView().getHeaderViewsCount());
	}

	/** The three tabs ask for all / income / spend entries, 20 at a time, and a tap opens the tapped entry. */
	@Test
	public void ledgerTabsShowTheirOwnEntries() {
		String id = user("13900271003");
		loginAs("13900271003");
		// 21 income entries, one more than a page, plus one spending entry older than all of them.
		for (int k = 0; k < 21; k++) add(id, "0", "10", "2024-03-" + (10 + k) + " 10:00:00");
		add(id, "1", "100", "2024-02-01 10:00:00");
		IncomeActivity income = opened();
		income.findViewById(R.id.tv_right).performClick();
		WithdrawalActivity from = next(income, WithdrawalActivity.class);
		from.findViewById(R.id.tv_right).performClick();
		IncomeListActivity list = next(from, IncomeListActivity.class);
		waitFor(() -> rows(list).size() == 20);
		pull(list.findViewById(R.id.list_view), false);
		// The second page holds the 21st income entry and the oldest entry, the withdrawal, which
		// ends the list.
		waitFor(() -> rows(list).size() == 22);
		assertTrue(rows(list).get(21).startsWith("提现 -100"));

		list.findViewById(R.id.spend_tab).performClick();
		waitFor(() -> list.findViewById(R.id.spend_tab).isSelected());
		// The spend tab lists only the withdrawal.
		assertEquals(1, rows(list).size());
		assertTrue(rows(list).get(0).startsWith("提现 -100"));

		list.findViewById(R.id.income_tab).performClick();
		waitFor(() -> list.findViewById(R.id.income_tab).isSelected());
		// The income tab starts again from a first page of 20, each entry shown with a plus sign.
		assertEquals(20, rows(list).size());
		assertTrue(rows(list).stream().allMatch(r -> r.contains(" +10 ")));
		// Rows are newest first, so row 2 is the third-newest entry.
		assertTrue(rows(list).get(2), rows(list).get(2).endsWith("2024-03-28 10:00:00"));

		ListView listView = ((PullToRefreshListView) list.findViewById(R.id.list_view)).getRefreshableView();
		// Position 3 counts the list's one header row, so it opens row 2 checked above, whose time
		// and price the detail repeats.
		listView.performItemClick(null, 3, 3);
		IncomeDetailActivity detail = next(list, IncomeDetailActivity.class);
		waitFor(() -> ((TextView) detail.findViewById(R.id.time_tv)).length() > 0);
		assertEquals("2024-03-28 10:00:00", ((TextView) detail.findViewById(R.id.time_tv)).getText().toString());
		assertEquals("10", ((TextView) detail.findViewById(R.id.price_tv)).getText().toString());
	}

	/** A pull before the ledger's first page came in (refused here: no one is logged in) asks for it again. */
	@Test
	public void ledgerPullBeforeTheFirstPage() {
		// Built with no intent and no login, so the first page request is refused.
		IncomeListActivity list = Robolectric.buildActivity(IncomeListActivity.class).setup().get();
		pull(list.findViewById(R.id.list_view), false);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(list.isFinishing());
		// The pull must neither close the screen nor move the selection off the default all tab.
		assertTrue(list.findViewById(R.id.all_tab).isSelected());
	}

	/** IncomeActivity by its own intent, once its first page (and so its header) is in. */
	private static IncomeActivity open() {
		return Robolectric.buildActivity(IncomeActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), IncomeActivity.class)).setup().get();
	}

	private static IncomeActivity opened() {
		IncomeActivity income = open();
		// The header's first figure stays empty until the first page has filled it.
		waitFor(() -> header(income).get(0).length() > 0);
		return income;
	}

	private static Button withdrawButton(IncomeActivity income) {
		income.findViewById(R.id.tv_right).performClick();
		// Opens the withdrawal form from the income screen and returns its button, whose state
		// follows the balance that screen loaded.
		return next(income, WithdrawalActivity.class).findViewById(R.id.withdrawal_btn);
	}

	/** total, balance, today once the header is attached (empty strings before). */
	private static List<String> header(IncomeActivity income) {
		ListView list = ((PullToRefreshListView) income.findViewById(R.id.income_list)).getRefreshableView();
		// The summary header is attached once the first page arrives; before that only the pull
		// list's own header is there.
		if (list.getHeaderViewsCount() < 2) {
			waitFor(() -> list.getHeaderViewsCount() == 2);
		}
		return Arrays.asList(text(income, R.id.income_tv), text(income, R.id.balance_tv), text(income, R.id.today_tv));
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The list's rows as shown: a date row's date, an entry's label and figure (income), or title, price, date (ledger). */
	private static List<String> rows(Activity a) {
		ListView list = ((PullToRefreshListView) a.findViewById(a instanceof IncomeActivity ? R.id.income_list : R.id.list_view))
				.getRefreshableView();
		ListAdapter adapter = list.getAdapter();
		List<String> rows = new ArrayList<>();
		// Header and footer views are left out so only data rows are read.
		for (int i = list.getHeaderViewsCount(); i < adapter.getCount() - list.getFooterViewsCount(); i++) {
			View row = adapter.getView(i, null, list);
			if (a instanceof IncomeListActivity) {
				rows.add(text(row, R.id.title_tv) + " " + text(row, R.id.price_tv) + " " + text(row, R.id.date_tv));
			} else if (row.findViewById(R.id.date_iv).getVisibility() == View.VISIBLE) {
				rows.add(text(row, R.id.date_iv));
			} else {
				rows.add(text(row, R.id.reward_tv) + " " + text(row, R.id.reward_price_tv));
			}
		}
		return rows;
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** A registered user of the stand-in with no ledger yet (a fresh number, as other tests share the server). */
	private static String user(String mobile) {
		// The id is 2 followed by the mobile's last four digits, so 13900271001 gives 21001.
		String id = "2" + mobile.substring(7);
		return newUser(id, mobile, "用户" + id, "F").id;
	}

	/** A ledger entry for the user, as the server's own records hold them (withdrawal "0" income, "1" spending). */
	private static void add(String userId, String withdrawal, String amount, String createdate) {
		Model.Income i = new Model.Income();
		// The id joins user and time, so each user's entries need distinct times.
		i.id = "t" + userId + "-" + createdate;
		i.user_id = userId;
		i.type = withdrawal.equals("0") ? "订单收入" : "提现";
		// Income is recorded with money type 0 and spending with 2.
		i.money_type = withdrawal.equals("0") ? "0" : "2";
		i.withdrawal = withdrawal;
		i.amount = amount;
		i.createdate = createdate;
		synchronized (api) {
			api.income.add(i);
		}
	}

	private static List<Model.Income> withdrawals(String userId) {
		synchronized (api) {
			return api.income.stream().filter(i -> i.user_id.equals(userId) && i.withdrawal.equals("1"))
					.collect(Collectors.toList());
		}
	}
}
