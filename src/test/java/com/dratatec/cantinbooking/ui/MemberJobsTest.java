/*
 * Exercises the member screens, reached from the board's side menu, against the stub server, one
 * test per job. members() logs in and opens the list, and small helpers then act like a user:
 * touch() builds swipe and tap gestures, rowMenu() opens a row's popup menu, info() opens a
 * member's tabbed details, and pickDate() answers the calendar. back() and resume() pause and
 * resume the list so it reloads from the server. Server answers arrive off the UI thread, so every
 * read of remote data goes through waitFor, while local checks such as validation toasts and
 * search filtering are read right after idle().
 */
package com.dratatec.cantinbooking.ui;

import static com.dratatec.cantinbooking.AppRunner.click;
import static com.dratatec.cantinbooking.AppRunner.clickItem;
import static com.dratatec.cantinbooking.AppRunner.texts;
import static com.dratatec.cantinbooking.AppRunner.toast;
import static com.dratatec.cantinbooking.AppRunner.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.time.LocalDate;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executor;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import com.dratatec.app.ELApplication;
import com.dratatec.cantinbooking.AppRunner;
import com.dratatec.cantinbooking.R;
import com.dratatec.cantinbooking.StubRunner;
import com.dratatec.cantinbooking.analysis.bean.MainItem;
import com.dratatec.cantinbooking.analysis.bean.MemberItem;
import com.dratatec.cantinbooking.analysis.bean.MyOrderItem;
import com.dratatec.net.api.NetworkFactory;

/** Issue 10: the members' screens, from the board's side menu, against the stub server. */
@RunWith(StubRunner.class)
public class MemberJobsTest {

	private final AppRunner app = new AppRunner();
	/**
	 * today is fixed when the test instance is built, so every date booked, picked or expected
	 * within one test agrees.
	 */
	private final LocalDate today = LocalDate.now();

	/** Guide, log in, then the side menu's members item; waits for the list when it is shown. */
	private Activity members(String name, String password) {
		Activity main = app.board(name, password);
		clickItem(LoginJobsTest.menu(main), 0);
		Activity members = app.follow(main);
		// Only the admin account's list fills by itself. Another account may see no rows until it
		// searches, so waiting for rows there would never end.
		if (name.equals("admin")) {
			waitFor("the members", () -> rows(members) > 0);
		}
		return members;
	}

	private static ListView list(Activity members) {
		return members.findViewById(R.id.lv_member);
	}

	private static int rows(Activity members) {
		AdapterView<?> l = list(members);
		// A list without an adapter yet counts as zero rows, so callers can poll before the first
		// load.
		return l.getAdapter() == null ? 0 : l.getAdapter().getCount();
	}

	private static MemberItem row(Activity members, int position) {
		// The position is an adapter position, so it follows the current search filter, not the
		// full member list.
		return (MemberItem) list(members).getAdapter().getItem(position);
	}

	private static void search(Activity members, String key) {
		((EditText) members.findViewById(R.id.et_search_key)).setText(key);
		// Setting the text starts the screen's filtering, and idle runs what that posts so rows()
		// reflects the search.
		AppRunner.idle();
	}

	/** Touches the list: down at the row's middle, moves by dx in steps, then up. */
	private static void touch(ListView list, int position, float dx) {
		// getChildAt counts only visible children, hence the offset by the first visible position,
		// so the row must be on screen.
		View row = list.getChildAt(position - list.getFirstVisiblePosition());
		// A leftward swipe starts at 90% of the width so it has room to travel, while a tap starts
		// at the middle. For a width of 1000 and dx of -800, x runs from 900 to 100.
		float x = dx < 0 ? list.getWidth() * 0.9f : list.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// Eight moves 10 ms apart split dx evenly, so the list sees a drag rather than a jump.
		// With dx 0 the gesture is a plain 100 ms tap.
		for (int i = 1; i <= 8; i++) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x + dx * i / 8, y, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x + dx, y, 0));
		settle();
	}

	/** Lets animations run their course. */
	private static void settle() {
		// The main looper's clock advances by one second, running every message and animation
		// frame due in that time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	private static View rowView(Activity members, int position, int id) {
		ListView l = list(members);
		return l.getChildAt(position - l.getFirstVisiblePosition()).findViewById(id);
	}

	/** Swipes the row open, taps "more" and then the row menu's item with that text. */
	private static void rowMenu(Activity members, int position, String item) {
		// The swipe covers 80% of the width to the left, enough to uncover the row's hidden
		// buttons.
		touch(list(members), position, -list(members).getWidth() * 0.8f);
		click(rowView(members, position, R.id.more_bt));
		// The row menu is the newest popup window the application has shown.
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		click(find(pop.getContentView(), item));
	}

	/** The shown view whose text is the given one. */
	private static View find(View root, String text) {
		// A match needs the exact text and must be shown, so hidden copies of a label are skipped.
		// The search is depth first and returns the first match in child order, or null.
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString()) && root.isShown()) {
			return root;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				View v = find(((ViewGroup) root).getChildAt(i), text);
				if (v != null) {
					return v;
				}
			}
		}
		return null;
	}

	private static View find(Activity a, String text) {
		return find(a.getWindow().getDecorView(), text);
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
		AppRunner.idle();
	}

	/** Back from the screen on top to the one under it, which resumes. */
	private void back(Activity top, Activity under) {
		top.finish();
		resume(under);
	}

	/** The member list goes to the background and comes back: it reloads. */
	private void resume(Activity members) {
		// The adapter object before the pause is kept, so the reload is recognised by a different
		// adapter object rather than by a row count that may not change.
		Object before = list(members).getAdapter();
		// The activity's lifecycle controller pauses and then resumes it, as leaving and returning
		// to the screen does.
		app.controller(members).pause().resume();
		waitFor("the reload", () -> list(members).getAdapter() != before);
	}

	private static void awaitToast(String text) {
		waitFor("the toast " + text, () -> text.equals(toast()));
	}

	/** Opens the calendar from the view and picks the day there, as its result comes back. */
	private void pickDate(Activity from, View field, LocalDate day) {
		// pickDay opens the calendar from the field and returns the result for that day. handBack
		// delivers it to the opening screen as its activity result, and idle lets the field show
		// the date.
		AppRunner.handBack(from, app.pickDay(from, field, day));
		AppRunner.idle();
	}

	/** The member info screen of the row, on the tab with that title. */
	private Activity info(Activity members, int position, String tab) {
		// A touch with no horizontal travel is a tap on the row, which opens the member's info
		// screen.
		touch(list(members), position, 0);
		Activity info = app.follow(members);
		// The tab is found by its visible title inside the indicator strip.
		click(find(info.findViewById(R.id.indicator), tab));
		return info;
	}

	/** Job 1: the list, search by name and by a whole phone number, show all, call. */
	@Test
	public void listSearchShowAllAndCall() {
		Activity members = members("admin", "123456");
		// The stub server holds six members, and the sixth comes last in its order.
		assertEquals(6, rows(members));
		assertTrue(texts(members).containsAll(List.of("张伟", "13800000001", "320", "800.0")));
		assertEquals("赵磊", row(members, 5).Name);
		search(members, "李");
		assertEquals(1, rows(members));
		assertEquals("李娜", row(members, 0).Name);
		search(members, "13900000005");
		assertEquals(1, rows(members));
		assertEquals("陈静", row(members, 0).Name);
		click(members.findViewById(R.id.btn_show_all));
		assertEquals(6, rows(members));
		// Show-all restores every row and also empties the search field.
		assertEquals("", ((EditText) members.findViewById(R.id.et_search_key)).getText().toString());
		click(rowView(members, 3, R.id.ibtn_call));
		Intent call = shadowOf(members).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		// The fourth row's call button must start ACTION_CALL with a tel: URI of that member's
		// number.
		assertEquals("tel:13900000004", call.getDataString());
	}

	/** Job 1: a search typed while the list still loads finds nobody yet; then the list comes. */
	@Test
	public void searchWhileTheListLoads() {
		Activity main = app.board("admin", "123456");
		// The latch keeps a blocking task at the head of the app's serial executor. Tasks there
		// run one after another, so the list's load queued behind it cannot start until countDown.
		CountDownLatch loading = new CountDownLatch(1); // holds the list's load behind it
		((Executor) ReflectionHelpers.getStaticField(ELApplication.class, "mSerialExecutor")).execute(() -> {
			try {
				loading.await();
			} catch (InterruptedException e) {
			}
		});
		try {
			clickItem(LoginJobsTest.menu(main), 0);
			Activity members = app.follow(main);
			search(members, "13900000005");
			// A search typed before any data exists gives no rows rather than failing.
			assertEquals(0, rows(members));
			loading.countDown();
			// Once released, the queued load fills all six rows, even though a search was typed
			// before the load.
			waitFor("the members", () -> rows(members) == 6);
		} finally {
			// Counting down in finally frees the executor even when an assertion fails, so the
			// blocked task cannot stall later work. A second countDown on an open latch does
			// nothing.
			loading.countDown();
		}
	}

	/** Job 1, a user limited to search: nobody until a search, and no show-all. */
	@Test
	public void searchOnlyUserSeesMembersBySearch() {
		Activity members = members("front", "000000");
		// mData is read by reflection, and its presence proves the load finished even though no
		// row is shown.
		waitFor("the members loaded", () -> ReflectionHelpers.getField(members, "mData") != null);
		assertEquals(0, rows(members));
		search(members, "王");
		assertEquals(1, rows(members));
		assertFalse(members.findViewById(R.id.btn_show_all).isShown());
		// Clearing the search returns this account to no rows, not to the full list.
		search(members, "");
		assertEquals(0, rows(members));
	}

	/** Job 2, after a search: the swiped row's delete removes that member on the server and from both lists. */
	@Test
	public void swipeDeleteAfterSearch() {
		Activity members = members("admin", "123456");
		search(members, "139");
		touch(list(members), 1, -list(members).getWidth() * 0.8f);
		// The front view must have slid at least a full list width to the left of the delete
		// button's x, so the button is wholly uncovered.
		int[] front = new int[2], delete = new int[2]; // the open row leaves 删除 whole
		rowView(members, 1, R.id.swipelist_frontview).getLocationInWindow(front);
		rowView(members, 1, R.id.delete_bt).getLocationInWindow(delete);
		assertTrue(front[0] + list(members).getWidth() <= delete[0]);
		click(rowView(members, 1, R.id.delete_bt));
		click(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
		awaitToast("删除成功");
		// settle lets the row's removal animation finish before the rows are counted.
		settle();
		// Two members matched the search before the delete, and one remains.
		assertEquals(1, rows(members));
		assertEquals("刘洋", row(members, 0).Name);
		click(members.findViewById(R.id.btn_show_all));
		// The full list lost the same member too, going from six to five.
		assertEquals(5, rows(members));
		assertFalse(texts(members).contains("陈静"));
		assertTrue(texts(members).contains("张伟"));
		resume(members); // it reloads from the server
		// Five rows are still expected after the reload, showing the delete reached the server and
		// not just the local lists.
		waitFor("the reload", () -> rows(members) == 5 && !texts(members).contains("陈静"));
	}

	/** Job 3: add a member with a level, then edit him; both show in the list. */
	@Test
	public void addThenEditMember() {
		Activity members = members("admin", "123456");
		click(members.findViewById(R.id.ibtn_other_header_right));
		Activity add = app.follow(members);
		type(add, R.id.et_member_name, "孙悟");
		type(add, R.id.et_member_number, "13600000009");
		click(add.findViewById(R.id.rb_member_boy));
		// The first click only starts loading the levels. mLevels turns non-null when they arrive,
		// and a second click then shows the popup.
		click(add.findViewById(R.id.et_member_level)); // loads the levels
		waitFor("the levels", () -> ReflectionHelpers.getField(add, "mLevels") != null);
		click(add.findViewById(R.id.et_member_level));
		ListView levels = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		assertEquals("银卡会员", ((TextView) levels.getAdapter().getView(1, null, levels).findViewById(R.id.tv_number)).getText());
		// Position 1 picks the second level, the one whose label was just checked.
		levels.performItemClick(null, 1, 1);
		click(add.findViewById(R.id.tv_other_header_right));
		awaitToast("添加成功");
		back(add, members);
		waitFor("the new member", () -> rows(members) == 7);
		// The new member is appended as the seventh row, and Sex 1 follows from rb_member_boy.
		MemberItem added = row(members, 6);
		assertEquals("孙悟", added.Name);
		assertEquals(1, added.Sex);
		search(members, "孙悟");
		// After the search the new member is row 0, so the swipe reaches him.
		rowMenu(members, 0, "修改资料");
		Activity edit = app.follow(members);
		EditText name = edit.findViewById(R.id.et_member_name);
		// The edit screen fills its fields from the server, hence the wait on the name before
		// reading the others.
		waitFor("the profile", () -> name.getText().toString().equals("孙悟"));
		assertEquals("13600000009", ((TextView) edit.findViewById(R.id.et_member_number)).getText().toString());
		assertEquals("银卡会员", ((TextView) edit.findViewById(R.id.et_member_level)).getText().toString());
		name.setText("孙悟空");
		click(edit.findViewById(R.id.rb_member_gril));
		click(edit.findViewById(R.id.tv_other_header_right));
		awaitToast("修改成功");
		back(edit, members);
		waitFor("the edited member", () -> rows(members) == 7 && row(members, 6).Name.equals("孙悟空"));
		// Choosing rb_member_gril stores Sex 0.
		assertEquals(0, row(members, 6).Sex);
	}

	/** Books member 1 on as many earlier days through the app's own booking call. */
	private void book(int count) throws Exception {
		for (int i = 1; i <= count; i++) {
			// Booking i lands 10 + i days back, so ten calls cover days 11 to 20. The dates are
			// ISO strings from LocalDate.toString, and the call's results are not checked.
			NetworkFactory.get().createNetReqService().addOrUpdateReservation(null, "1",
					today.minusDays(10 + i).toString(), "1", "1", "张伟", "13800000001", "1", "1", null, "", "");
		}
	}

	/** Job 4: a row opens the member's tabs: details, coupons, spending in a date range, bookings (also found by date). */
	@Test
	public void memberInfoTabs() throws Exception {
		Activity members = members("admin", "123456");
		// These ten bookings add to the stub's own, enough to need a second page.
		book(10);
		Activity info = info(members, 0, "资料");
		waitFor("the details", () -> texts(info).contains("800.00元"));
		assertTrue(texts(info).containsAll(List.of("张伟", "13800000001", "88000001", "金卡会员", "320分")));
		TextView header = info.findViewById(R.id.tv_other_header_right);
		// A width above zero means the header's right text was laid out and not squeezed away.
		assertTrue(header.getWidth() > 0); // its "编辑" fits in the header
		click(find(info.findViewById(R.id.indicator), "优惠卷"));
		waitFor("the coupons", () -> texts(info).contains("满100减20"));
		// The expired coupon must not appear even though the member holds it.
		assertFalse(texts(info).contains("免费饮品券")); // expired
		click(find(info.findViewById(R.id.indicator), "消费记录"));
		waitFor("the spending", () -> texts(info).contains("268.0元"));
		assertTrue(texts(info).contains("156.0元"));
		// From two days ago: only yesterday's.
		pickDate(info, info.findViewById(R.id.tv_spend_item_startdate), today.minusDays(2));
		// The picked day is shown in ISO form, the same text LocalDate.toString gives.
		assertEquals(today.minusDays(2).toString(), ((TextView) info.findViewById(R.id.tv_spend_item_startdate)).getText());
		click(info.findViewById(R.id.tv_spend_item_search));
		waitFor("the range", () -> !texts(info).contains("268.0元"));
		assertTrue(texts(info).contains("156.0元"));
		// Up to three days ago: only that one.
		click(info.findViewById(R.id.tv_spend_item_dele1));
		pickDate(info, info.findViewById(R.id.tv_spend_item_enddate), today.minusDays(3));
		click(info.findViewById(R.id.tv_spend_item_search));
		waitFor("the second range", () -> texts(info).contains("268.0元") && !texts(info).contains("156.0元"));
		// Bookings: ten a page, then the rest; a row opens that booking on its own date.
		click(find(info.findViewById(R.id.indicator), "预约记录"));
		View tab = info.findViewById(R.id.tv_orders_item_startdate);
		// The walk goes up from the start-date field until an ancestor holds mi_listview, so the
		// list taken belongs to the bookings tab and not to another tab.
		while (tab.findViewById(R.id.mi_listview) == null) {
			tab = (View) tab.getParent();
		}
		ListView orders = tab.findViewById(R.id.mi_listview);
		waitFor("the bookings", () -> orders.getAdapter() != null && orders.getAdapter().getCount() == 11);
		// Selecting position 9 scrolls the footer into view so its text is laid out.
		orders.setSelection(9); // scrolled down to the footer
		settle();
		assertTrue(texts(tab).contains("点击加载更多"));
		click(tab.findViewById(R.id.loading_layout));
		waitFor("the next page", () -> orders.getAdapter().getCount() == 13);
		// Item 2 is the booking made 11 days back, the first one book() created.
		MyOrderItem older = (MyOrderItem) orders.getAdapter().getItem(2);
		LocalDate day = today.minusDays(11);
		assertEquals(day.toString(), older.OrderDate);
		clickItem(orders, 2);
		Intent detail = shadowOf(info).getNextStartedActivity();
		assertEquals(AddResActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(4, detail.getIntExtra("flag", 0));
		assertEquals(older.OrderID, ((MyOrderItem) detail.getParcelableExtra("ORDERITEM")).OrderID);
		// The month is passed zero-based, so the expected value is getMonthValue() minus 1. A day
		// of 5 March gives (year, 2, 5).
		assertEquals(List.of(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth()), List.of(detail.getIntExtra("DATE_y", 0),
				detail.getIntExtra("DATE_m", 0), detail.getIntExtra("DATE_d", 0)));
		assertEquals("靠窗", ((MainItem) detail.getParcelableExtra("TABEL")).Remarks);
		// A search from a day without bookings: none shown, only the no-data line.
		View bookings = tab;
		// A start three days ahead lies after every booking, so only the no-data line can show.
		pickDate(info, info.findViewById(R.id.tv_orders_item_startdate), today.plusDays(3));
		click(info.findViewById(R.id.tv_order_item_search));
		waitFor("no bookings", () -> texts(bookings).contains("暂无数据"));
		assertFalse(texts(bookings).contains("张伟"));
	}

	/** Job 5: recharge with a bonus; no amount, 0 or a lone "." is refused with its message. */
	@Test
	public void recharge() {
		Activity members = members("admin", "123456");
		rowMenu(members, 1, "充值"); // 李娜, 300
		Activity recharge = app.follow(members);
		// The submit control is found by its shown text, not by an id.
		View submit = find(recharge, "提交");
		click(submit);
		assertEquals("请输入充值金额", toast());
		type(recharge, R.id.recharge_amount_et, "0");
		click(submit);
		assertEquals("充值金额需大于0元", toast());
		// A lone dot counts as no amount and gets the empty-field message, not the zero-amount
		// one.
		type(recharge, R.id.recharge_amount_et, ".");
		click(submit);
		assertEquals("请输入充值金额", toast());
		type(recharge, R.id.recharge_amount_et, "100");
		type(recharge, R.id.recharge_presenter_amount_et, "20");
		click(submit);
		awaitToast("充值成功");
		back(recharge, members);
		Activity info = info(members, 1, "资料");
		// The row's balance of 300, plus 100 recharged and the 20 bonus, gives 420.00.
		waitFor("the new balance", () -> texts(info).contains("420.00元"));
	}

	/** Job 6: spend with part paid from the balance after the SMS code; the server refuses a wrong code; no amount (or a lone ".") refused. */
	@Test
	public void spendWithVerificationCode() {
		Activity members = members("admin", "123456");
		rowMenu(members, 0, "添加消费"); // 张伟, 800
		Activity spend = app.follow(members);
		View submit = find(spend, "提交");
		click(submit);
		assertEquals("请输入消费金额", toast());
		type(spend, R.id.spend_amount_et, "120");
		assertFalse(spend.findViewById(R.id.spend_verification_code_rl).isShown());
		// The code field stays hidden while no usable part of the balance is entered, and a lone
		// dot counts as none.
		type(spend, R.id.spend_use_amount_et, "."); // no amount yet
		assertFalse(spend.findViewById(R.id.spend_verification_code_rl).isShown());
		type(spend, R.id.spend_use_amount_et, "50");
		click(spend.findViewById(R.id.spend_getVerificationCode));
		awaitToast("操作成功，请查看手机短信验证码");
		// An amount changed to a dot after the code was requested is still refused on submit.
		type(spend, R.id.spend_amount_et, ".");
		click(submit);
		assertEquals("请输入消费金额", toast());
		type(spend, R.id.spend_amount_et, "120");
		// The code reaches the member's phone only; the server checks it.
		String code = ReflectionHelpers.<Map<Integer, String>>getField(ReflectionHelpers.getField(AppRunner.server(), "data"), "codes").get(1);
		// The wrong code is chosen so that it always differs from the real one.
		type(spend, R.id.spend_verification_code_et, code.equals("000000") ? "111111" : "000000");
		click(submit);
		awaitToast("验证码错误");
		type(spend, R.id.spend_verification_code_et, code);
		click(submit);
		awaitToast("消费成功");
		assertTrue(spend.isFinishing());
		resume(members);
		Activity info = info(members, 0, "资料");
		// The 800 balance less the 50 paid from it leaves 750.00, while the whole 120 appears in
		// the spending tab.
		waitFor("the new balance", () -> texts(info).contains("750.00元"));
		click(find(info.findViewById(R.id.indicator), "消费记录"));
		waitFor("the new spending", () -> texts(info).contains("120.0元"));
	}

	/** The row menu's spend needs the spend permission, its recharge the recharge one. */
	@Test
	public void rowMenuGatesSpendAndRechargeByTheirOwnPermission() {
		Activity members = members("admin", "123456");
		// Only AllowRecharge is cleared on the in-memory user info, so spend still opens while
		// recharge is refused.
		ELApplication.getInstance().getUserInfo().Permission.AllowRecharge = 0;
		rowMenu(members, 0, "充值");
		assertEquals("权限不足", toast());
		rowMenu(members, 0, "添加消费");
		assertEquals(SpendActivity.class.getName(), shadowOf(members).getNextStartedActivity().getComponent().getClassName());
	}

	/** Job 7: give a coupon with an expiry from the calendar and a note; the coupon tab shows it. */
	@Test
	public void giveCoupon() {
		Activity members = members("admin", "123456");
		rowMenu(members, 1, "分配优惠券"); // 李娜, no coupons yet
		Activity allot = app.follow(members);
		TextView coupon = allot.findViewById(R.id.et_member_coupon);
		// Once the shop's coupons arrive, the field shows the first one.
		waitFor("the shop's coupons", () -> coupon.getText().toString().equals("满100减20"));
		click(allot.findViewById(R.id.tv_other_header_right));
		// Submitting without an expiry date is refused before anything is sent.
		assertEquals("请选择有效期", toast());
		click(coupon);
		ListView coupons = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		assertEquals(4, coupons.getAdapter().getCount());
		// Position 3 picks the last of the four coupons.
		coupons.performItemClick(null, 3, 3);
		assertEquals("生日蛋糕券", coupon.getText().toString());
		LocalDate expiry = today.plusDays(20);
		pickDate(allot, allot.findViewById(R.id.et_member_indate), expiry);
		type(allot, R.id.et_member_coupon_design, "生日快乐");
		click(allot.findViewById(R.id.tv_other_header_right));
		awaitToast("分配成功");
		back(allot, members);
		Activity info = info(members, 1, "优惠卷");
		waitFor("the coupon", () -> texts(info).contains("生日蛋糕券"));
		assertTrue(texts(info).contains("生日快乐"));
		// The texts are joined into one string, so the ISO expiry date is found even inside a
		// longer label.
		assertTrue(texts(info).toString().contains(expiry.toString()));
	}
}
