/*
 * Drives the app under Robolectric against the stub server, the way a user would: each test logs
 * in through AppRunner to reach MainActivity's board, then taps, swipes and picks dates, and waits
 * for the grid, screens and toasts to show the server's answers. Small helpers reach the
 * ViewPager's current MainFragmet, its GridView and a MainItem by name. back() replays the
 * lifecycle of returning to an earlier activity and hands it the result of the one that finished.
 * Tests that change bookings also read them back from the stub server through NetworkFactory, so
 * they check both what is shown and what was stored.
 */
package com.dratatec.cantinbooking.ui;

import static com.dratatec.cantinbooking.AppRunner.click;
import static com.dratatec.cantinbooking.AppRunner.clickItem;
import static com.dratatec.cantinbooking.AppRunner.texts;
import static com.dratatec.cantinbooking.AppRunner.toast;
import static com.dratatec.cantinbooking.AppRunner.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.time.LocalDate;
import java.util.Calendar;
import java.util.Locale;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SlidingDrawer;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import com.dratatec.cantinbooking.AppRunner;
import com.dratatec.cantinbooking.R;
import com.dratatec.cantinbooking.StubRunner;
import com.dratatec.cantinbooking.analysis.bean.MainItem;
import com.dratatec.cantinbooking.analysis.bean.MyOrderItem;
import com.dratatec.net.api.NetworkFactory;
import com.dratatec.ui.adapter.ObjectTypeAdapter;
import com.dratatec.ui.adapter.TimePeriodAdapter;
import com.dratatec.ui.view.WheelView;

/** Issue 8: the reservation board, reservations and the day's orders. */
@RunWith(StubRunner.class)
public class BoardJobsTest {

	/**
	 * JUnit creates a fresh instance for each test, so each test has its own AppRunner.
	 */
	private final AppRunner app = new AppRunner();

	/** Spinners tell their choice when laid out, as on a device (not at once from setSelection). */
	@Before
	public void realSpinners() {
		// Must be set before the activity's spinners exist. Because the choice then arrives only
		// at layout, select() idles the looper after setSelection so the app's listener sees it.
		System.setProperty("robolectric.useRealSpinnerSelection", "true");
	}

	@After
	public void defaultSpinners() {
		// Cleared after each test so the property does not carry over into other test classes run
		// in the same JVM.
		System.clearProperty("robolectric.useRealSpinnerSelection");
	}

	/** From the launcher: the guide, then login, then the board with its first grid. */
	private MainActivity board(String name, String password) {
		// app.board runs the launcher, guide and login. The cast is needed because only
		// MainActivity exposes the pager and wheels the tests use.
		MainActivity main = (MainActivity) app.board(name, password);
		// The first page loads its tables asynchronously, so this returns only once a known table
		// is listed.
		waitFor("the grid", () -> cell(main, "A01") != null);
		return main;
	}

	private static MainFragmet page(MainActivity main) {
		ViewPager pager = main.findViewById(R.id.jvp_pager);
		// The cast assumes every page of the pager is a MainFragmet; the tests treat the item at
		// getCurrentItem as the page on screen.
		return (MainFragmet) ((FragmentPagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem());
	}

	private static GridView grid(MainActivity main) {
		return page(main).getAutoSizeGridView();
	}

	/** The table of that name on the grid shown, or null while it loads. */
	private static MainItem cell(MainActivity main, String name) {
		// Returns null instead of failing while the grid or its adapter is still missing, so
		// waitFor can poll it. The loop condition checks both on every pass, and only the first
		// table with the name is returned.
		GridView grid = grid(main);
		for (int i = 0; grid != null && grid.getAdapter() != null && i < grid.getAdapter().getCount(); i++) {
			if (((MainItem) grid.getAdapter().getItem(i)).Name.equals(name)) {
				return (MainItem) grid.getAdapter().getItem(i);
			}
		}
		return null;
	}

	private static void awaitCell(MainActivity main, String name, int bookings) {
		// Keeps waiting while the cell is null instead of throwing, and passes only on an exact
		// OrderCount.
		waitFor(name + " with " + bookings + " bookings",
				() -> cell(main, name) != null && cell(main, name).OrderCount == bookings);
	}

	private static void tapCell(MainActivity main, String name) {
		GridView grid = grid(main);
		// Looks the position up by name on every call, so a reordered adapter still gets the right
		// table tapped.
		clickItem(grid, position(grid, name));
	}

	private static int position(AdapterView<?> list, String name) {
		// Precondition: the list has an adapter. Unlike cell(), a name that is not there fails the
		// test at once instead of giving null.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (((MainItem) list.getAdapter().getItem(i)).Name.equals(name)) {
				return i;
			}
		}
		throw new AssertionError("no " + name);
	}

	private static void swipe(MainActivity main, int days) {
		ViewPager pager = main.findViewById(R.id.jvp_pager);
		// Moves the pager by that many pages from the current one, with negative values going
		// back. Each page is one day, so swipe(main, 1) from today shows tomorrow. idle() lets the
		// new page's fragment load before the caller looks at it.
		pager.setCurrentItem(pager.getCurrentItem() + days);
		AppRunner.idle();
	}

	/** The user is back on the screen that started the other one (with its answer, if any). */
	private <A extends Activity> A back(A to, Activity from) {
		ActivityController<? extends Activity> c = app.controller(to);
		// Follows Android's order on return: pause, stop and restart, then the finished activity's
		// result, then resume. This way the screen already holds the answer when it resumes. Pass
		// from as null when nothing is handed back, as after the back key.
		c.pause().stop().restart();
		if (from != null) {
			AppRunner.handBack(to, from);
		}
		c.resume();
		AppRunner.idle();
		return to;
	}

	private static Calendar day(int offset) {
		// Today plus offset days in the China locale. The tests format it with %tF, so offset 1
		// gives tomorrow as yyyy-MM-dd, the form passed to getManagerOrderList and compared with
		// dates on screen.
		Calendar c = Calendar.getInstance(Locale.CHINA);
		c.add(Calendar.DATE, offset);
		return c;
	}

	/** Opens the calendar from the view and picks the day so many days from today there. */
	private void pickDate(Activity from, View opener, int days) {
		// app.pickDay opens the calendar from opener, picks the date and returns the calendar
		// activity. back() then returns to from with that answer.
		back(from, app.pickDay(from, opener, LocalDate.now().plusDays(days)));
	}

	/** A finger's tap on the row (down and up at its middle). */
	private static void tap(ListView list, int position) {
		// getChildAt counts only the visible rows, so the adapter position is shifted by the first
		// visible one. The row must be on screen.
		View row = list.getChildAt(position - list.getFirstVisiblePosition());
		// getLeft and getTop are relative to the list, which are the coordinates the list's own
		// touch events use, so this is the row's centre.
		float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
		// Down at 0 ms and up at 50 ms is well under the long-press timeout. The list's own touch
		// handling therefore treats it as a tap and fires the item click.
		list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, x, y, 0));
		AppRunner.idle();
	}

	private static void confirm() {
		// Presses the positive button of the most recently shown AlertDialog, so it must come
		// right after the action that opened that dialog.
		click(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
	}

	private static void select(Activity a, int spinner, String value) {
		Spinner s = a.findViewById(spinner);
		// Matches with equals, so value must equal the adapter's item exactly, e.g. the string
		// "12"; the first match wins.
		for (int i = 0; i < s.getCount(); i++) {
			if (s.getItemAtPosition(i).equals(value)) {
				s.setSelection(i);
				AppRunner.idle();
				return;
			}
		}
		throw new AssertionError(value + " not in " + s.getCount() + " items");
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private static String selected(Activity a, int spinner) {
		// String.valueOf turns a missing selection into "null" instead of throwing, so waitFor can
		// poll it while the spinner fills.
		return String.valueOf(((Spinner) a.findViewById(spinner)).getSelectedItem());
	}

	/** Saves the booking screen and waits for it to close. */
	private static void save(Activity res, int message) {
		// The screen finishes only once the server has answered the save. Only after that is the
		// latest toast compared with the expected message.
		click(res.findViewById(R.id.btn_add_res));
		waitFor("the save", res::isFinishing);
		assertEquals(res.getString(message), toast());
	}

	/** The booking of that customer on that day, as the stub server holds it. */
	private static MyOrderItem held(Calendar day, String name) throws Exception {
		// Asks the stub server directly for that day's orders and returns the first whose Name
		// matches. This checks what was stored, not what the screen shows.
		for (MyOrderItem o : NetworkFactory.get().createNetReqService().getManagerOrderList(String.format("%tF", day))) {
			if (o.Name.equals(name)) {
				return o;
			}
		}
		throw new AssertionError("no " + name);
	}

	@Test
	public void boardShowsTypePeriodAndDay() {
		MainActivity main = board("admin", "123456");
		// The day label, the three periods and the two table types all appear in the header and
		// wheels.
		assertTrue(texts(main).containsAll(java.util.List.of("今天", "午市", "晚市", "夜宵", "大厅", "包间")));
		awaitCell(main, "A01", 1); // 张伟, lunch today
		assertEquals(0, cell(main, "A03").OrderCount);
		click(main.mWVTop.getChildAt(1)); // dinner
		awaitCell(main, "A03", 1);
		click(main.mWVBottom.getChildAt(1)); // private rooms: their periods, the first chosen
		// Switching the type also replaces the periods, so the test waits for a room to appear
		// before checking the top wheel.
		waitFor("the rooms", () -> cell(main, "牡丹厅") != null);
		assertTrue(texts(main.mWVTop).containsAll(java.util.List.of("午宴", "晚宴")));
		assertEquals(0, cell(main, "芙蓉厅").OrderCount);
		// The type and period chosen carry over to the next day's page.
		swipe(main, 1);
		assertTrue(texts(main).contains("明天"));
		awaitCell(main, "芙蓉厅", 1); // 李娜's lunch tomorrow
		swipe(main, -1);
		awaitCell(main, "芙蓉厅", 0);
		// Picking tomorrow in the header calendar must land on the same page that swiping there
		// gives.
		pickDate(main, main.findViewById(R.id.ll_header_date), 1);
		awaitCell(main, "芙蓉厅", 1);
		assertTrue(texts(main).contains("明天"));
		click(main.findViewById(R.id.tv_header_title)); // back to today
		awaitCell(main, "芙蓉厅", 0);
		assertTrue(texts(main).contains("今天"));
	}

	/** Recreated (as on a rotation), the board reloads the page it shows when the period changes. */
	@Test
	public void aRecreatedBoardReloadsItsPage() {
		// recreate() builds a new MainActivity. The test goes on with the instance it returns,
		// because the one board() gave is destroyed.
		MainActivity main = (MainActivity) app.controller(board("admin", "123456")).recreate().get();
		// The new instance must reach the page found through its own pager when its period
		// changes.
		click(main.mWVTop.getChildAt(1)); // dinner
		awaitCell(main, "A03", 1);
	}

	/** Drawn as on a device: every day page shows each of its tables, three days ahead and two behind. */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void everyDayPageDrawsWhole() {
		MainActivity main = board("front", "000000");
		// Relative swipes from today: three times +1 visits the three days ahead, then -4 lands on
		// yesterday and -1 on the day before.
		for (int days : new int[] { 1, 1, 1, -4, -1 }) {
			swipe(main, days);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the page settles
			// Six children means every table of this account's board is laid out; each day tested
			// has that many.
			waitFor("the grid", () -> grid(main) != null && grid(main).getChildCount() == 6);
			// Comparing with an empty list puts the names of any blank cells into the failure
			// message.
			assertEquals(java.util.List.of(), blankCells(main));
		}
	}

	/** The names of the grid's cells that draw nothing (one colour) where they stand on the screen. */
	private static java.util.List<String> blankCells(MainActivity main) {
		// AppRunner.draw renders the activity to a bitmap. Native graphics mode makes its pixels
		// real drawing.
		Bitmap shot = AppRunner.draw(main);
		GridView grid = grid(main);
		java.util.List<String> blank = new java.util.ArrayList<>();
		// Reused for each cell's position in the window.
		int[] at = new int[2];
		for (int i = 0; i < grid.getChildCount(); i++) {
			View cell = grid.getChildAt(i);
			cell.getLocationInWindow(at);
			java.util.Set<Integer> colours = new java.util.HashSet<>(); // a name drawn on its ground: two or more
			// The bounds are clipped to the bitmap, so a cell partly off screen is judged by its
			// visible part only. A cell wholly off screen collects no colours and counts as blank.
			for (int x = Math.max(at[0], 0); x < Math.min(at[0] + cell.getWidth(), shot.getWidth()); x++) {
				for (int y = Math.max(at[1], 0); y < Math.min(at[1] + cell.getHeight(), shot.getHeight()); y++) {
					colours.add(shot.getPixel(x, y));
				}
			}
			// Fewer than two distinct pixel values means no text stands on the ground; for
			// example, a cell that is all one colour gives a set of size one.
			if (colours.size() < 2) {
				blank.add(texts(cell).toString());
			}
		}
		return blank;
	}

	/**
	 * Issue 20: a refresh refills the page's rows on its worker thread, one fewer once a table is
	 * deleted; a layout of the grid before the new adapter still builds every row it counts.
	 */
	@Test
	public void gridKeepsItsRowsWhileThePageRefills() {
		MainActivity main = board("admin", "123456");
		// Drops the last item from the fragment's data without giving the grid a new adapter. The
		// grid's count can then still be the old, larger one.
		page(main).mData.remove(page(main).mData.size() - 1);
		GridView grid = grid(main);
		// Building every position the grid counts must not throw even though the data is one
		// shorter. The test passes if no exception arises.
		for (int i = 0; i < grid.getCount(); i++) {
			grid.getAdapter().getView(i, null, grid);
		}
	}

	/** Pulls the grid's header down and lets go; returns the pulled view. */
	private static View pull(MainActivity main) {
		// The pull-to-refresh view is the grid's parent.
		View pull = (View) grid(main).getParent();
		// All events are at x 100 and time 0: down at y 10, a small move, a long drag to 700 and a
		// release there, 690 pixels below the start.
		for (int[] e : new int[][] { { MotionEvent.ACTION_DOWN, 10 }, { MotionEvent.ACTION_MOVE, 60 },
				{ MotionEvent.ACTION_MOVE, 700 }, { MotionEvent.ACTION_UP, 700 } }) {
			pull.dispatchTouchEvent(MotionEvent.obtain(0, 0, e[0], 100, e[1], 0));
		}
		return pull;
	}

	/** The grid answers from its cache; only pulling it down asks the server again. A failed pull closes its header. */
	@Test
	public void pullDownReloadsTheGrid() throws Exception {
		MainActivity main = board("admin", "123456");
		awaitCell(main, "A02", 0);
		// Another device books A02 meanwhile.
		NetworkFactory.get().createNetReqService().addOrUpdateReservation(null, "2", String.format("%tF", day(0)), null,
				"1", "赵六", "13500000001", "1", "0", "11:00", "", "11:30");
		// Swiping away and back answers from the cache, so A02 still shows free.
		swipe(main, 1);
		swipe(main, -1);
		awaitCell(main, "A02", 0);
		// Only the pull asks the server again, so now A02 shows its booking.
		View pull = pull(main);
		awaitCell(main, "A02", 1);
		// After a successful pull, the header shows when the grid was last updated.
		assertTrue(texts(pull).toString().contains(main.getString(R.string.label_last_update)));
		// With the network cut, a pull ends in the network error toast.
		AppRunner.offline(() -> {
			pull(main);
			waitFor("the network error", () -> main.getString(R.string.network_error).equals(toast()));
		});
		// After the failed pull, the header shows its resting pull-down prompt again, that is, it
		// has closed.
		assertTrue(texts(pull).contains(main.getString(R.string.pulldown_action)));
	}

	/** A04 deleted meanwhile: a tap while the pull's answer waits for the UI thread opens the table shown. */
	@Test
	public void aTapWhileThePageRefillsOpensTheTableShown() throws Exception {
		MainActivity main = board("admin", "123456");
		// With table id 4 deleted on the server, the pull's answer will hold one table fewer.
		NetworkFactory.get().createNetReqService().deleteTabel("4");
		pull(main);
		AppRunner.settle();
		GridView grid = grid(main);
		// Clicks the position A05 has in the grid's current adapter. The started intent must carry
		// that same table, not whatever the refilled data holds at that position.
		grid.performItemClick(null, position(grid, "A05"), 0);
		assertEquals("A05", ((MainItem) shadowOf(main).getNextStartedActivity().getParcelableExtra("TABEL")).Name);
		// Waiting for five tables drains the pending answer here, so it cannot land in a later
		// test.
		waitFor("the answer", () -> grid.getCount() == 5); // it lands in this test
	}

	@Test
	public void bookAnEmptyTable() {
		MainActivity main = board("admin", "123456");
		tapCell(main, "A02");
		Activity res = app.awaitNext(main);
		assertTrue(texts(res).containsAll(java.util.List.of(res.getString(R.string.add_reservation), "A02")));
		// Saving with neither name nor phone shows both messages joined in one toast.
		click(res.findViewById(R.id.btn_add_res));
		assertEquals(res.getString(R.string.account_name_no_null) + res.getString(R.string.phone_no_null), toast());
		// A member from the member list.
		click(res.findViewById(R.id.ibtn_selected_by_member));
		Activity members = app.awaitNext(res);
		// The member list is opened with flag 2.
		assertEquals(2, members.getIntent().getIntExtra("flag", 0));
		ListView list = members.findViewById(R.id.lv_member);
		waitFor("the members", () -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
		int li = 0;
		// Finds the member's position by building each row from the adapter and reading its text.
		// The loop assumes the member is in the list.
		while (!texts(list.getAdapter().getView(li, null, list)).contains("李娜")) {
			li++;
		}
		// A real tap picks the member and finishes the list. back() then hands its result to the
		// booking screen.
		tap(list, li);
		assertTrue(members.isFinishing());
		back(res, members);
		// The member's phone and gender are filled in from the result.
		assertEquals("13800000002", ((EditText) res.findViewById(R.id.et_add_res_phone)).getText().toString());
		assertTrue(((android.widget.RadioButton) res.findViewById(R.id.rb_add_res_gril)).isChecked());
		// Tomorrow from the calendar, shown on the screen.
		pickDate(res, res.findViewById(R.id.tv_add_res_date), 1);
		assertEquals(String.format("%tF", day(1)), ((TextView) res.findViewById(R.id.tv_add_res_date)).getText().toString());
		select(res, R.id.sp_add_res_hour, "12");
		select(res, R.id.sp_add_res_minute, "30");
		type(res, R.id.et_add_res_remark, "带蛋糕");
		save(res, R.string.reservation_success);
		back(main, res);
		// The booking is for tomorrow, so today's A02 stays free and tomorrow's page shows one
		// booking.
		awaitCell(main, "A02", 0);
		swipe(main, 1);
		awaitCell(main, "A02", 1);
		tapCell(main, "A02");
		Activity seen = app.awaitNext(main);
		// The spinners fill after the booking loads, so the test polls until the saved hour is
		// selected.
		waitFor("the hour", () -> "12".equals(selected(seen, R.id.sp_add_res_hour)));
		assertTrue(texts(seen).containsAll(java.util.List.of("李娜", "带蛋糕", "30")));
		// Past days can't be booked: an empty table of yesterday opens nothing.
		back(main, null);
		// Two pages back from tomorrow is yesterday.
		swipe(main, -2);
		awaitCell(main, "A01", 0);
		tapCell(main, "A01");
		// No activity was started for the past day's empty table.
		assertNull(shadowOf(main).peekNextStartedActivity());
	}

	/** A period that ends at midnight offers every hour's minutes, up to 24:00. */
	@Test
	public void bookInAPeriodEndingAtMidnight() throws Exception {
		MainActivity main = board("admin", "123456");
		click(main.mWVTop.getChildAt(2)); // 夜宵 22:00-00:00
		awaitCell(main, "A01", 0);
		tapCell(main, "A01");
		Activity res = app.awaitNext(main);
		assertEquals("夜宵", selected(res, R.id.sp_add_res_period));
		Spinner minutes = res.findViewById(R.id.sp_add_res_minute);
		// Hour 24 offers a single minute entry.
		select(res, R.id.sp_add_res_hour, "24");
		assertEquals(1, minutes.getCount());
		// Other hours offer four minute entries, so 23 allows 45 to be chosen.
		select(res, R.id.sp_add_res_hour, "23");
		assertEquals(4, minutes.getCount());
		select(res, R.id.sp_add_res_minute, "45");
		type(res, R.id.et_add_res_accountName, "孙七");
		type(res, R.id.et_add_res_phone, "13500000002");
		save(res, R.string.reservation_success);
		assertEquals(0, held(day(0), "孙七").IsVIP); // typed in: a walk-in
		back(main, res);
		awaitCell(main, "A01", 1);
		tapCell(main, "A01");
		Activity seen = app.awaitNext(main);
		// The minute is set after the hour's list is rebuilt, so the test polls the minute and
		// then checks the hour.
		waitFor("the minute", () -> "45".equals(selected(seen, R.id.sp_add_res_minute)));
		assertEquals("23", selected(seen, R.id.sp_add_res_hour));
	}

	@Test
	public void openABookedTableEditCallAndCancel() throws Exception {
		MainActivity main = board("admin", "123456");
		tapCell(main, "A01");
		Activity res = app.awaitNext(main);
		// The dishes load after the screen opens, so the total is awaited before the other checks.
		waitFor("the dishes", () -> texts(res).contains("合计 92.0元"));
		assertTrue(texts(res).containsAll(java.util.List.of(res.getString(R.string.see_reservation), "张伟",
				"13800000001", "需要儿童椅", "宫保鸡丁", "12", "00")));
		// A booking opened for viewing hides the save button.
		assertFalse(res.findViewById(R.id.btn_add_res).isShown());
		click(res.findViewById(R.id.ibtn_add_res_call));
		// The call button starts ACTION_CALL with a tel: URI of the customer's phone.
		Intent call = shadowOf(res).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:13800000001", call.getDataString());
		// The header menu: edit, then save.
		click(res.findViewById(R.id.ibtn_other_header_right));
		// The header menu is the latest PopupWindow shown in the application.
		PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		click(menu.getContentView().findViewById(R.id.tv_edit));
		assertTrue(texts(res).contains(res.getString(R.string.edit_reservation)));
		type(res, R.id.et_add_res_remark, "需要两把儿童椅");
		save(res, R.string.edit_success);
		assertEquals(1, held(day(0), "张伟").IsVIP); // still a member
		// Open it again and cancel it after the confirm dialog: the board frees the table.
		back(main, res);
		tapCell(main, "A01");
		Activity again = app.awaitNext(main);
		waitFor("the booking", () -> texts(again).contains("需要两把儿童椅"));
		click(again.findViewById(R.id.ibtn_other_header_right));
		menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		click(menu.getContentView().findViewById(R.id.tv_cancel));
		// Cancelling asks first, and confirm() presses the dialog's positive button.
		confirm();
		waitFor("the cancel", again::isFinishing);
		back(main, again);
		// Once the booking is cancelled, A01 shows no booking on the board.
		awaitCell(main, "A01", 0);
	}

	/** A long press on the table of the board on that day (picked in the header's calendar): its bookings. */
	private Activity tableBookings(MainActivity main, String table, LocalDate day) {
		// Today needs no date pick; any other day is picked in the header calendar first.
		if (!day.equals(LocalDate.now())) {
			back(main, app.pickDay(main, main.findViewById(R.id.ll_header_date), day));
			// Only the year of mCurrentCalendar is compared. That is enough to tell the pages of
			// last and next year from today's, and the table must also be listed.
			waitFor("the day", () -> main.mCurrentCalendar.get(Calendar.YEAR) == day.getYear() && cell(main, table) != null);
		}
		GridView grid = grid(main);
		// Long-clicks the cell's own view, found among the visible children. performLongClick
		// returns true only if a listener handled it.
		assertTrue(grid.getChildAt(position(grid, table) - grid.getFirstVisiblePosition()).performLongClick());
		// app.follow returns the activity the board started.
		Activity detail = app.follow(main);
		assertTrue(detail instanceof ReservationDetailActivity);
		return detail;
	}

	private static ListView rows(Activity detail, int block) {
		LinearLayout blocks = detail.findViewById(R.id.ll_reservation);
		// Each booking block is a child of ll_reservation with its own list; block 0 is the first
		// one.
		return ((ViewGroup) blocks.getChildAt(block)).findViewById(R.id.lv_reservation_detial);
	}

	/** Boss (type 4): the table's bookings of the period; add one, tick one finished, open one. */
	@Test
	public void aTablesBookings() {
		MainActivity main = board("boss", "888888");
		Activity detail = tableBookings(main, "A01", LocalDate.now());
		waitFor("the bookings", () -> rows(detail, 0).getAdapter() != null);
		assertTrue(texts(detail).containsAll(java.util.List.of("桌号 : A01", "午市", "张伟")));
		click(detail.findViewById(R.id.btn_add_res));
		Activity res = app.awaitNext(detail);
		type(res, R.id.et_add_res_accountName, "王五");
		type(res, R.id.et_add_res_phone, "13500000003");
		save(res, R.string.reservation_success);
		back(detail, res);
		waitFor("two bookings", () -> rows(detail, 0).getAdapter() != null && rows(detail, 0).getAdapter().getCount() == 2);
		ListView list = rows(detail, 0);
		assertTrue(texts(list.getChildAt(0)).contains("王五")); // 11:00, before 张伟's 12:00
		// Tick 张伟's row: that booking is finished.
		click(list.getChildAt(1).findViewById(R.id.cb_registration));
		confirm();
		waitFor("the finish", () -> detail.getString(R.string.operating_success).equals(toast()));
		// Lets the list redraw with the finished state before the checkboxes are read.
		AppRunner.idle();
		assertTrue(((CheckBox) list.getChildAt(1).findViewById(R.id.cb_registration)).isChecked());
		assertFalse(((CheckBox) list.getChildAt(0).findViewById(R.id.cb_registration)).isChecked());
		// A row opens its booking.
		clickItem(list, 0);
		Activity seen = app.follow(detail);
		// A row opens its booking with flag 3.
		assertEquals(3, seen.getIntent().getIntExtra("flag", 0));
		assertTrue(texts(seen).contains("王五"));
		// The footer shows every period.
		click(detail.findViewById(R.id.tv_show_all_period));
		assertTrue(texts(detail).containsAll(java.util.List.of("午市", "晚市", "夜宵")));
	}

	/** Past dates (also of last year) take no new booking; next year's are not "today". */
	@Test
	public void tableBookingsOfPastAndNextYear() {
		MainActivity main = board("boss", "888888");
		// Tomorrow's date a year ago is in the past, so it gets no add button, and it is not
		// labelled tomorrow even though its day and month match.
		Activity old = tableBookings(main, "A01", LocalDate.now().plusDays(1).minusYears(1));
		assertEquals(View.INVISIBLE, old.findViewById(R.id.btn_add_res).getVisibility());
		assertFalse(texts(old).contains("明天"));
		back(main, null);
		// Today a year ahead can be booked, yet it is not labelled today.
		Activity later = tableBookings(main, "A01", LocalDate.now().plusYears(1));
		assertEquals(View.VISIBLE, later.findViewById(R.id.btn_add_res).getVisibility());
		assertFalse(texts(later).contains("今天"));
	}

	private static ListView orders(Activity a) {
		return a.findViewById(R.id.lv_myorder);
	}

	private static int shown(Activity a) {
		// A hidden list counts as showing nothing, whatever its adapter still holds. When the list
		// is visible, its adapter must be set.
		return orders(a).getVisibility() == View.VISIBLE ? orders(a).getAdapter().getCount() : 0;
	}

	/** Taps the tab of that place on the orders' wheel (0 booked, 1 finished, 2 cancelled). */
	private static void tab(Activity my, int position) {
		// Taps the wheel's child view at that position.
		click(((ViewGroup) my.findViewById(R.id.wv_myorder)).getChildAt(position));
	}

	/** Long-presses the row of the orders and picks the entry of that title in its menu. */
	private static void menu(Activity my, int row, String entry) {
		// Opens the row's context menu as a long press would, then picks the entry by its text in
		// the dialog's list. The entry must be there, or indexOf gives -1.
		orders(my).showContextMenuForChild(orders(my).getChildAt(row));
		AppRunner.idle();
		ListView menu = ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
		clickItem(menu, texts(menu).indexOf(entry));
	}

	/** The day's orders: tabs, search by phone, finish one, cancel one from its menu, open one. */
	@Test
	public void theDaysOrders() throws Exception {
		MainActivity main = board("admin", "123456");
		// The header's right button opens the day's orders.
		click(main.findViewById(R.id.ibtn_header_right));
		Activity my = app.awaitNext(main);
		waitFor("the orders", () -> orders(my).getAdapter() != null);
		// All three of today's bookings are in the booked tab.
		assertEquals(3, shown(my));
		assertTrue(texts(my).containsAll(java.util.List.of("全部订单", "今天", "张伟", "周先生", "陈静")));
		// Search by phone.
		SlidingDrawer drawer = my.findViewById(R.id.sd_search);
		drawer.open();
		// Searching by part of a phone number leaves one match.
		type(my, R.id.et_search_key, "139");
		click(my.findViewById(R.id.ibtn_search_member));
		assertEquals(1, shown(my));
		assertTrue(texts(orders(my)).contains("陈静"));
		// Closing the drawer brings back the full list.
		drawer.close();
		AppRunner.idle();
		assertEquals(3, shown(my));
		// Finish the first one: it moves to the finished tab.
		click(orders(my).getChildAt(0).findViewById(R.id.ibtn_myorder_check));
		confirm();
		waitFor("the finish", () -> shown(my) == 2);
		// Cancel 周先生 from his row's menu: it moves to the cancelled tab.
		menu(my, 0, "取消订单");
		assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(my.getString(R.string.cancel_order_message)));
		confirm();
		waitFor("the cancel", () -> shown(my) == 1);
		// The server holds the cancelled order with Status "3".
		assertEquals("3", held(day(0), "周先生").Status);
		tab(my, 2);
		assertTrue(texts(orders(my)).contains("周先生"));
		tab(my, 1); // finished
		assertEquals(1, shown(my));
		assertTrue(texts(orders(my)).contains("张伟"));
		// A finished order opens with flag 4.
		clickItem(orders(my), 0);
		Activity seen = app.follow(my);
		assertEquals(4, seen.getIntent().getIntExtra("flag", 0));
		assertTrue(texts(seen).containsAll(java.util.List.of("张伟", "A01")));
	}

	/** Other dates from the calendar (an empty one shows no order on any tab); the row's menu edits (flag 5). */
	@Test
	public void theOrdersOfAnotherDateAndTheContextMenu() {
		MainActivity main = board("admin", "123456");
		click(main.findViewById(R.id.ibtn_header_right));
		Activity my = app.awaitNext(main);
		waitFor("the orders", () -> orders(my).getAdapter() != null);
		pickDate(my, my.findViewById(R.id.ll_oheader_date), -1); // no orders that day
		waitFor("the empty day", () -> orders(my).getVisibility() != View.VISIBLE);
		// Switching tabs away and back must not bring today's orders into the empty day.
		tab(my, 1);
		tab(my, 0);
		assertEquals(0, shown(my)); // not today's
		tab(my, 1); // finished
		pickDate(my, my.findViewById(R.id.ll_oheader_date), -2);
		waitFor("the other day", () -> shown(my) == 1); // 张伟, finished two days ago
		// The context menu's edit entry opens the booking with flag 5.
		menu(my, 0, my.getString(R.string.edit));
		Activity edit = app.follow(my);
		assertEquals(5, edit.getIntent().getIntExtra("flag", 0));
		assertTrue(texts(edit).containsAll(java.util.List.of(edit.getString(R.string.edit_reservation), "人数:4", "备注:")));
		// A date whose orders don't come (a network error) shows none of the day before's.
		back(my, null);
		// The calendar is opened and settled before going offline, so only the fetch of that day's
		// orders fails.
		Activity calendar = app.pickDay(my, my.findViewById(R.id.ll_oheader_date), LocalDate.now().plusDays(1));
		AppRunner.settle();
		AppRunner.offline(() -> {
			back(my, calendar);
			waitFor("the network error", () -> my.getString(R.string.network_error).equals(toast()));
		});
		// After the failed fetch, none of the previous date's orders stay on any tab.
		assertEquals(0, shown(my));
		tab(my, 0);
		tab(my, 1);
		assertEquals(0, shown(my));
	}

	/**
	 * Issue 30: the board's wheels driven directly. A selection set once laid out moves the
	 * highlight; a new adapter shows its own items, and a selection set right after it holds.
	 */
	@Test
	public void wheelsShowTheSelectionSetAndANewAdapter() {
		MainActivity main = board("admin", "123456");
		// Drives the wheel directly, and the board responds by loading the rooms.
		main.mWVBottom.setCurrent(1); // private rooms
		waitFor("the rooms", () -> cell(main, "牡丹厅") != null);
		// The highlight rectangle starts at the chosen child's left edge.
		assertEquals(main.mWVBottom.getChildAt(1).getLeft(), highlight(main.mWVBottom).left);
		// The listeners are removed so the new adapters and selections below do not reload the
		// board.
		main.mWVTop.setOnItemChangeListener(null);
		main.mWVBottom.setOnItemChangeListener(null);
		java.util.List<String> periods = java.util.List.of("午市", "晚市", "夜宵"), types = java.util.List.of("大厅", "包间", "露台");
		main.mWVTop.setAdapter(new TimePeriodAdapter(new java.util.ArrayList<>(periods)));
		// The selection is set right after the new adapter, before it is laid out.
		main.mWVTop.setCurrent(2);
		main.mWVBottom.setAdapter(new ObjectTypeAdapter(new java.util.ArrayList<>(types)));
		main.mWVBottom.setCurrent(2);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // laid out
		assertEquals(periods, texts(main.mWVTop));
		assertEquals(2, main.mWVTop.getCurrentItem());
		assertEquals(types, texts(main.mWVBottom));
		assertEquals(2, main.mWVBottom.getCurrentItem());
		assertEquals(main.mWVBottom.getChildAt(2).getLeft(), highlight(main.mWVBottom).left);
		WheelView made = new WheelView(main); // in code: items and selection drawn opaque
		made.setAdapter(new ObjectTypeAdapter(new java.util.ArrayList<>(types)));
		// Measured exactly at 480 by 48, which builds its children without adding it to a window.
		made.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(48, View.MeasureSpec.EXACTLY));
		// An alpha of 255 means fully opaque.
		assertEquals(255, android.graphics.Color.alpha(((TextView) made.getChildAt(0)).getCurrentTextColor()));
		assertEquals(255, android.graphics.Color.alpha((int) org.robolectric.util.ReflectionHelpers.getField(made, "VALUE_TEXT_COLOR")));
	}

	private static android.graphics.Rect highlight(WheelView wheel) {
		// Reads the private field mRect by reflection; the tests compare its left edge with a
		// child's left edge.
		return org.robolectric.util.ReflectionHelpers.getField(wheel, "mRect");
	}
}
