/*
 * Tests the takeout flow under Robolectric. It covers picking dishes by type with paging, the
 * order summary, and the delivery address form with its region picker, time dropdown and
 * phone-keyed history. It also covers the delivery order list with paging, refresh, swipe delete,
 * a chosen date and status changes. Row helpers find a view by list position minus the first
 * visible position, so they only reach rows that are laid out. Gestures are replayed as
 * MotionEvent sequences followed by an idle. Some tests first place orders straight through the
 * app's network service, so the list has known content when it opens.
 */
package com.dratatec.cantinbooking.ui;

import static com.dratatec.cantinbooking.AppRunner.click;
import static com.dratatec.cantinbooking.AppRunner.clickItem;
import static com.dratatec.cantinbooking.AppRunner.idle;
import static com.dratatec.cantinbooking.AppRunner.texts;
import static com.dratatec.cantinbooking.AppRunner.toast;
import static com.dratatec.cantinbooking.AppRunner.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import com.dratatec.cantinbooking.AppRunner;
import com.dratatec.cantinbooking.R;
import com.dratatec.cantinbooking.StubRunner;
import com.dratatec.cantinbooking.analysis.bean.RegionItem;
import com.dratatec.cantinbooking.analysis.bean.TakeoutDishOrderItem;
import com.dratatec.net.api.NetworkFactory;
import com.dratatec.utils.ELProperties;

/** Issue 11: takeout dishes, delivery address and order, delivery orders and their details. */
@RunWith(StubRunner.class)
public class TakeoutJobsTest {

	private final AppRunner app = new AppRunner();

	/** Launcher → guide → login as admin → board → side menu item 2 (takeout), dishes shown. */
	private Activity takeout() {
		Activity main = app.board("admin", "123456");
		clickItem((ListView) main.findViewById(R.id.lv_menu), 1);
		Activity takeout = app.follow(main);
		// The adapter holds two entries besides the dishes, hence more than 2. The dish test later
		// subtracts 2 to count dishes.
		waitFor("the dishes", () -> dishes(takeout).getAdapter().getCount() > 2);
		return takeout;
	}

	private static ListView dishes(Activity takeout) {
		return (ListView) takeout.findViewById(R.id.takeout_dishs_LV);
	}

	/** Taps + (or -) on the shown row of the dish at the list position. */
	private static void plus(Activity takeout, int position, boolean add) {
		ListView l = dishes(takeout);
		// Child index is list position minus the first visible position, so the dish's row must be
		// on screen.
		click(l.getChildAt(position - l.getFirstVisiblePosition())
				.findViewById(add ? R.id.item_takeout_dish_add_bt : R.id.item_takeout_dish_minus_bt));
	}

	private static View byText(Activity a, String text) {
		ArrayList<View> out = new ArrayList<View>();
		// findViewsWithText also matches text that only contains the target, so the list is
		// trimmed to exact matches. get(0) throws if none is shown.
		a.getWindow().getDecorView().findViewsWithText(out, text, View.FIND_VIEWS_WITH_TEXT);
		out.removeIf(v -> !((TextView) v).getText().toString().equals(text));
		return out.get(0);
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
		// The idle runs the work the new text sets off, such as the history lookup for a typed
		// phone number.
		idle();
	}

	/** Starts the screen that `from` asked a result of, lets `pick` answer, hands the answer back. */
	private void forResult(Activity from, java.util.function.Consumer<Activity> pick) {
		// pick must finish the started screen. handBack then delivers its result to the caller,
		// and the idle lets the caller handle it.
		Activity to = app.follow(from);
		pick.accept(to);
		assertTrue(to.isFinishing());
		AppRunner.handBack(from, to);
		idle();
	}

	/** The screen is left for another one and comes back to the front. */
	private void backTo(Activity a) {
		// Pausing then resuming has the screen run its resume work again, as when it comes back to
		// the front.
		app.controller(a).pause().resume();
		idle();
	}

	private static PopupWindow popup() {
		// Answers null until some popup has been shown.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	/** A finger on the list: down at (x, y0), moved to (x1, y1), lifted there. */
	private static void drag(ListView list, float x0, float y0, float x1, float y1) {
		// All events share one down time. Ten moves 10 ms apart each cover a tenth of the way:
		// dragging x from 400 to 50 puts the first move at 365. The lift comes at 120 ms.
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
		for (int i = 1; i <= 10; i++) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE,
					x0 + (x1 - x0) * i / 10, y0 + (y1 - y0) * i / 10, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x1, y1, 0));
		idle();
	}

	/** Pulls the list down from its top, past the header: a refresh. */
	private static void pull(ListView list) {
		// Starts 5 px below the top and pulls 595 px down.
		drag(list, 50, 5, 50, 600);
	}

	/** Scrolls the list to its end (the load-more footer) as a finger would. */
	private static View footer(ListView list) {
		// After jumping to the last item, a layout at the same bounds lays the footer out, so it
		// can be found and clicked.
		list.setSelection(list.getCount() - 1);
		idle();
		list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
		return list.findViewById(R.id.loading_layout);
	}

	private static View row(ListView list, int position) {
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	/** Taps the middle of the row at the list position. */
	private static void tap(ListView list, int position) {
		View r = row(list, position);
		// A tap is a drag with no movement, at x 60 and the row's vertical middle, so the list's
		// own touch handling takes it.
		float y = r.getTop() + r.getHeight() / 2f;
		drag(list, 60, y, 60, y);
	}

	/** From the takeout screen: header right, the delivery order list of today. */
	private Activity orders(Activity takeout) {
		click(takeout.findViewById(R.id.header_takout_right_bt));
		Activity orders = app.follow(takeout);
		// More than one entry is needed because the adapter holds a non-order entry besides the
		// orders.
		waitFor("the orders", () -> orderList(orders).getAdapter() != null
				&& orderList(orders).getAdapter().getCount() > 1);
		return orders;
	}

	private static ListView orderList(Activity orders) {
		return (ListView) orders.findViewById(R.id.lv_dishorder);
	}

	/** The rows' texts: the order list without header and footer. */
	private static List<String> rows(ListView list) {
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < list.getChildCount(); i++) {
			// Only order rows have orderUser. Texts are taken from the front view only, leaving
			// out the swipe-revealed back.
			if (list.getChildAt(i).findViewById(R.id.orderUser) != null) {
				out.addAll(texts(list.getChildAt(i).findViewById(R.id.swipelist_frontview)));
			}
		}
		return out;
	}

	/** n more orders of the day, named name1..n, as the address screen sends them, through the app's service. */
	private static void placeOrders(String name, int n, String day) throws Exception {
		// Runs on its own thread and is joined, so the calls go off the main thread yet finish
		// before placeOrders returns. An exception only ends that thread; the test then fails
		// later on missing orders.
		Thread t = new Thread(() -> {
			for (int i = 1; i <= n; i++) {
				try {
					// Each order has one dish at 12 plus a 5.0 fee, 17.0 in all. Phones run
					// 13900001001, 13900001002 and so on.
					NetworkFactory.get().createNetReqService().confirmDeliveryOrder(name + i, "1390000100" + i,
							"1", "10", "上海市浦东新区" + i + "号", "1", day, "", "1", "1", "12.0", "1", "5.0", "17.0",
							"[{\"DishID\":\"13\",\"UnitPrice\":\"12\",\"Count\":\"1\"}]");
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
		});
		t.start();
		t.join();
	}

	@Test
	public void pickDishesThenSeeTheOrderSummary() {
		Activity takeout = takeout();
		// 5.0 is the delivery fee that the totals in these tests include.
		assertEquals("5.0", ELProperties.getInstance().get("defaultFee"));
		List<String> shown = texts(takeout);
		assertTrue(shown.toString(), shown.containsAll(List.of("热菜", "凉菜", "主食", "饮品", "宫保鸡丁", "￥ 28")));
		// The dish pictures come from the server (64 px; the placeholders are 48).
		ImageView pic = (ImageView) row(dishes(takeout), 1).findViewById(R.id.item_takeout_dish_pic_iv);
		// A width of 64 tells the server's picture apart from the 48 px placeholder.
		waitFor("the picture", () -> pic.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) pic.getDrawable()).getBitmap().getWidth() == 64);
		// + twice on the first dish, once on the second, - once on the first: 1 and 1, badge 2.
		plus(takeout, 1, true);
		plus(takeout, 1, true);
		plus(takeout, 2, true);
		plus(takeout, 1, false);
		assertEquals("1", ((TextView) row(dishes(takeout), 1).findViewById(R.id.item_takeout_dish_count_tv)).getText());
		ListView types = (ListView) takeout.findViewById(R.id.takeout_dishTypes_LV);
		assertEquals("2", ((TextView) row(types, 1).findViewById(R.id.item_takeout_dishType_badgeView)).getText());
		// 热菜 has 12 dishes: page 1 shows 10, load more brings the other 2 below them.
		assertEquals(10, dishes(takeout).getAdapter().getCount() - 2);
		click(footer(dishes(takeout)));
		waitFor("page 2", () -> dishes(takeout).getAdapter().getCount() - 2 == 12);
		// A first visible position above 1 shows that loading more did not jump the list back to
		// the top.
		assertTrue(dishes(takeout).getFirstVisiblePosition() > 1); // still down there
		assertFalse(footer(dishes(takeout)).isShown());
		// Another type: its dishes, one of them picked; the first type keeps its picks.
		clickItem(types, 2);
		waitFor("凉菜", () -> texts(takeout).contains("拍黄瓜"));
		plus(takeout, 1, true);
		assertEquals("1", ((TextView) row(types, 2).findViewById(R.id.item_takeout_dishType_badgeView)).getText());
		click(takeout.findViewById(R.id.takeout_submit_order));
		Activity summary = app.follow(takeout);
		List<String> s = texts(summary);
		assertTrue(s.toString(), s.containsAll(List.of("宫保鸡丁", "鱼香肉丝", "拍黄瓜", "66.0")));
		// + on a row of the summary changes the total.
		click(summary.findViewById(R.id.order_details_lv).findViewById(R.id.add_bt));
		// The step from 66.0 to 94.0 is 28, one more of the dish on that row.
		assertTrue(texts(summary).contains("94.0"));
	}

	/** From the takeout screen with dishes picked: summary → 去配送 → the address screen. */
	private Activity address(Activity takeout) {
		click(takeout.findViewById(R.id.takeout_submit_order));
		Activity summary = app.follow(takeout);
		click(byText(summary, "去配送"));
		return app.follow(summary);
	}

	/** Taps the item whose name is shown in the region grid. */
	private static void region(GridView g, String name) {
		waitFor(name, () -> {
			for (int i = 0; i < g.getCount(); i++) {
				if (((RegionItem) g.getItemAtPosition(i)).Name.equals(name)) {
					clickItem(g, i);
					return true;
				}
			}
			return false;
		});
	}

	@Test
	public void confirmDeliveryAndReuseTheAddress() {
		Activity takeout = takeout();
		plus(takeout, 1, true);
		plus(takeout, 1, true);
		Activity address = address(takeout);
		click(address.findViewById(R.id.tv_other_header_right));
		// Saving an empty form is refused with a toast, and no request is sent.
		assertEquals("请填写完整的配送信息", toast());
		type(address, R.id.et_devivery_number, "13812345678");
		type(address, R.id.et_devivery_name, "张三");
		type(address, R.id.et_devivery_street, "88号2楼");
		// The region: the first province is picked by itself, then district, street, community.
		click(address.findViewById(R.id.et_devivery_area));
		forResult(address, picker -> {
			GridView g = (GridView) picker.findViewById(R.id.gv_region_list);
			region(g, "浦东新区");
			region(g, "陆家嘴街道");
			region(g, "东昌路社区");
		});
		assertEquals("上海市浦东新区陆家嘴街道东昌路社区", ((TextView) address.findViewById(R.id.et_devivery_area)).getText());
		click(address.findViewById(R.id.et_devivery_sendtime));
		waitFor("the delivery times", () -> popup() != null);
		ListView times = (ListView) popup().getContentView();
		assertEquals(List.of("午餐 11:00-12:00", "午餐 12:00-13:00", "晚餐 17:30-18:30", "晚餐 18:30-19:30"), texts(times));
		// Index 1 is the 12:00-13:00 lunch slot that the order row shows later.
		times.performItemClick(null, 1, 1);
		type(address, R.id.et_devivery_design, "不要葱");
		click(address.findViewById(R.id.tv_other_header_right));
		waitFor("the order", () -> address.isFinishing());
		assertEquals("提交成功", toast());
		takeout = app.follow(address);
		assertTrue(takeout instanceof TakeoutActivity);
		// The new order heads today's list; its details show the region and the street.
		Activity orders = orders(takeout);
		// The total 61.0 is 2 x 28 for the dish plus the 5.0 fee.
		assertTrue(rows(orderList(orders)).containsAll(List.of("张三", "13812345678", "午餐 12:00-13:00", "宫保鸡丁x2 ", "61.0")));
		tap(orderList(orders), 1);
		Activity details = app.follow(orders);
		waitFor("the details", () -> texts(details).contains("张三"));
		assertTrue(texts(details).contains("上海市浦东新区陆家嘴街道东昌路社区88号2楼"));
		// Next time the phone fills the rest from the address history.
		details.finish();
		orders.finish();
		plus(takeout, 1, true);
		Activity again = address(takeout);
		// Ten digits must fill nothing. The full eleven-digit number brings back the saved name,
		// street, area and note.
		type(again, R.id.et_devivery_number, "1381234567");
		assertEquals("", ((TextView) again.findViewById(R.id.et_devivery_name)).getText().toString());
		type(again, R.id.et_devivery_number, "13812345678");
		waitFor("the history", () -> "张三".equals(((TextView) again.findViewById(R.id.et_devivery_name)).getText().toString()));
		assertEquals(List.of("88号2楼", "上海市浦东新区陆家嘴街道东昌路社区", "不要葱"), List.of(
				((TextView) again.findViewById(R.id.et_devivery_street)).getText().toString(),
				((TextView) again.findViewById(R.id.et_devivery_area)).getText().toString(),
				((TextView) again.findViewById(R.id.et_devivery_design)).getText().toString()));
	}

	/** A day without delivery times: the dropdown shows empty, after one request. */
	@Test
	public void noDeliveryTimesShowAnEmptyDropdown() {
		Activity takeout = takeout();
		plus(takeout, 1, true);
		Activity address = address(takeout);
		// The server's delivery times are emptied through reflection after the address screen
		// opens, so the dropdown's request finds none.
		List<?> times = ReflectionHelpers.getField(ReflectionHelpers.getField(AppRunner.server(), "data"), "deliveryTimes");
		times.clear();
		click(address.findViewById(R.id.et_devivery_sendtime));
		waitFor("the dropdown", () -> popup() != null);
		assertEquals(0, ((ListView) popup().getContentView()).getAdapter().getCount());
	}

	private static String day(Calendar c) {
		return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
	}

	/** The names of the listed orders, top down. */
	private static List<String> names(ListView list) {
		List<String> out = new ArrayList<String>();
		// Reads adapter items, not children, so orders off screen count too. Entries that are not
		// orders are skipped.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object o = list.getAdapter().getItem(i);
			if (o instanceof TakeoutDishOrderItem) {
				out.add(((TakeoutDishOrderItem) o).Name);
			}
		}
		return out;
	}

	@Test
	public void deliveryOrdersByDatePagedRefreshedAndDeleted() throws Exception {
		Activity takeout = takeout();
		// The first day of next month, a day on which only the 乙 orders are placed.
		Calendar next = Calendar.getInstance();
		next.add(Calendar.MONTH, 1);
		next.set(Calendar.DAY_OF_MONTH, 1);
		placeOrders("甲", 6, day(Calendar.getInstance()));
		placeOrders("乙", 2, day(next));
		Activity orders = orders(takeout);
		ListView list = orderList(orders);
		// 7 orders today, newest first, 5 a page: load more appends page 2.
		assertEquals(List.of("甲6", "甲5", "甲4", "甲3", "甲2"), names(list));
		click(footer(list));
		waitFor("page 2", () -> names(list).size() == 7);
		assertEquals(List.of("甲1", "刘洋"), names(list).subList(5, 7));
		// A row opens its details; back from there the list starts again at page 1.
		list.setSelection(0);
		idle();
		tap(list, 1);
		Activity details = app.follow(orders);
		waitFor("the details", () -> texts(details).contains("甲6"));
		details.finish();
		backTo(orders);
		waitFor("page 1 again", () -> names(list).size() == 5);
		assertEquals("甲6", names(list).get(0));
		// Pull to refresh shows an order placed meanwhile.
		placeOrders("丙", 1, day(Calendar.getInstance()));
		pull(list);
		waitFor("the refresh", () -> "丙1".equals(names(list).get(0)));
		// The new order takes the top, and the list is back to one page of 5.
		assertEquals(5, names(list).size());
		// Swipe a row to the left and delete it.
		View r = row(list, 2);
		// A swipe from x 400 to 50 on row 2 (甲6, below 丙1) opens its delete button. After deletion
		// 丙1, 甲5, 甲4 and 甲3 remain until the refresh refills the page.
		drag(list, 400, r.getTop() + 20, 50, r.getTop() + 20);
		click(row(list, 2).findViewById(R.id.delete));
		waitFor("the deletion", () -> "删除成功".equals(toast()));
		idle();
		assertEquals(List.of("丙1", "甲5", "甲4", "甲3"), names(list));
		pull(list);
		waitFor("the refresh", () -> !names(list).contains("甲6") && names(list).size() == 5);
		// Another date from the calendar: that day's orders.
		AppRunner.handBack(orders, app.pickDay(orders, orders.findViewById(R.id.ll_header_date),
				LocalDate.now().plusMonths(1).withDayOfMonth(1)));
		backTo(orders);
		waitFor("the picked day", () -> names(list).equals(List.of("乙2", "乙1")));
		// The picked day must show on screen as 1.
		assertTrue(texts(orders).contains("1"));
	}

	@Test
	public void deliveryDetailsAndStatusChanges() {
		Activity takeout = takeout();
		Activity orders = orders(takeout);
		ListView list = orderList(orders);
		// 刘洋's order starts out awaiting confirmation. Each pass opens it from the top row and
		// presses one status button.
		assertTrue(rows(list).toString(), rows(list).containsAll(List.of("刘洋", "13900000004", "待确认", "69.0")));
		// Paired by index: each button pressed in the details must turn the row's status into the
		// text at the same index.
		String[] buttons = { "配餐中", "配送", "拒绝配送" };
		String[] shown = { "待配送", "配送完成", "取消" };
		for (int i = 0; i < 3; i++) {
			tap(list, 1);
			Activity details = app.follow(orders);
			waitFor("the details", () -> texts(details).contains("刘洋"));
			List<String> t = texts(details);
			assertTrue(t.toString(), t.containsAll(List.of("13900000004", "北京市朝阳区望京街道望京西园社区3号楼", "少辣",
					"宫保鸡丁", "28.0", "扬州炒饭", "36.0", "69.0")));
			click(byText(details, buttons[i]));
			waitFor("the change", () -> details.isFinishing());
			assertEquals("操作成功", toast());
			backTo(orders);
			String status = shown[i];
			waitFor(status, () -> rows(list).contains(status));
		}
	}
}
