/*
 * Tests table management, reached from the admin board's side menu at position 2. It covers the
 * list of tables for the type picked on a wheel, the add and edit form opened by "+" or by a
 * long-press menu, deleting, and a save the server refuses. openManager sets the manager activity,
 * its controller and its list view as shared fields, so every test calls it first. A save is
 * judged by the toast its answer raises. Leaving the form pauses and resumes the manager, and the
 * test then waits for the reload to install a new adapter.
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

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.dratatec.cantinbooking.AppRunner;
import com.dratatec.cantinbooking.R;
import com.dratatec.cantinbooking.StubRunner;
import com.dratatec.cantinbooking.analysis.bean.MainItem;
import com.dratatec.net.impl.NetReqServiceAgent;

/** Issue 9: table management (TabelManagerActivity, AddTabelActivity). */
@RunWith(StubRunner.class)
public class TableJobsTest {

	private final AppRunner app = new AppRunner();
	/**
	 * Filled in by openManager. back uses it to drive the manager's pause and resume.
	 */
	private ActivityController<?> managerCtl;
	private Activity manager;
	private ListView list;

	/** Logs in as admin from the launcher, then opens the table manager from the side menu. */
	private void openManager() {
		Activity main = app.board("admin", "123456");
		clickItem(LoginJobsTest.menu(main), 2);
		manager = app.follow(main);
		assertTrue(manager instanceof TabelManagerActivity);
		managerCtl = app.controller(manager);
		list = manager.findViewById(R.id.lv_tabel);
		// The adapter appears once the server's answer is in. The idle that follows lays out the
		// rows, so getChildAt finds them.
		waitFor("the table list", () -> list.getAdapter() != null);
		AppRunner.idle();
	}

	/** The names shown in the list. */
	private List<String> names() {
		// Only rows currently laid out are read, not every adapter item. Each row's first text is
		// the table's name.
		List<String> out = new ArrayList<>();
		for (int i = 0; i < list.getChildCount(); i++) {
			out.add(texts(list.getChildAt(i)).get(0));
		}
		return out;
	}

	/** Long-presses the row, then picks the context menu's item. */
	private void contextMenu(int row, int item) {
		assertTrue(list.getChildAt(row).performLongClick());
		AppRunner.idle();
		// The long press opens an alert dialog whose list has edit at index 0 and delete at index
		// 1.
		AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(List.of("编辑", "删除"), texts(menu.getListView()));
		clickItem(menu.getListView(), item);
	}

	private void fill(Activity form, String name, String seats, String place, String remark) {
		((EditText) form.findViewById(R.id.et_add_tabel_name)).setText(name);
		((EditText) form.findViewById(R.id.et_add_tabel_person_num)).setText(seats);
		((EditText) form.findViewById(R.id.et_add_tabel_location)).setText(place);
		((EditText) form.findViewById(R.id.et_add_tabel_remark)).setText(remark);
	}

	/** Saves the form and waits for the server's answer. */
	private String save(Activity form) {
		// Clearing toasts first means an earlier toast cannot be taken for this save's answer.
		ShadowToast.reset();
		click(form.findViewById(R.id.btn_add_tabel));
		waitFor("the save", () -> toast() != null);
		return toast();
	}

	/** Leaves the form with the header's back button; the manager comes back and reloads. */
	private void back(Activity form) {
		// Pausing before the form closes makes the later resume a real return to the manager. The
		// old adapter is kept so the reload is recognised by its replacement.
		managerCtl.pause();
		click(form.findViewById(R.id.ibtn_other_header_left));
		assertTrue(form.isFinishing());
		Object shown = list.getAdapter();
		managerCtl.resume();
		waitFor("the reload", () -> list.getAdapter() != shown);
		AppRunner.idle();
	}

	@Test
	public void listsTheTablesOfAType() {
		openManager();
		assertEquals(List.of("A01", "A02", "A03", "A04", "A05", "A06"), names());
		assertEquals(List.of("A01", "人数:4", "位置:大厅东侧", "备注:靠窗"), texts(list.getChildAt(0)));
		// The type wheel: tap 包间.
		View rooms = ((ViewGroup) manager.findViewById(R.id.wv_tabel_manager)).getChildAt(1);
		// A width above zero shows the wheel has been laid out, so the click lands on a real item.
		assertTrue(rooms.getWidth() > 0);
		click(rooms);
		waitFor("the rooms", () -> list.getAdapter() != null);
		AppRunner.idle();
		assertEquals(List.of("牡丹厅", "芙蓉厅", "兰花厅", "翠竹厅"), names());
		assertEquals(List.of("牡丹厅", "人数:10", "位置:二楼", "备注:带卫生间"), texts(list.getChildAt(0)));
	}

	@Test
	public void addsATable() {
		openManager();
		// Choosing the rooms type first means the form opens with that type, which the form's
		// texts confirm.
		click(((ViewGroup) manager.findViewById(R.id.wv_tabel_manager)).getChildAt(1));
		waitFor("the rooms", () -> list.getAdapter() != null);
		// "+" opens the form on the wheel's type.
		click(manager.findViewById(R.id.ibtn_other_header_right));
		Activity form = app.follow(manager);
		assertEquals(List.of("添加桌位", "桌号", "类型", "包间", "人数", "位置", "备注", "保存"), texts(form));
		fill(form, "丁香厅", "6", "三楼", "临时");
		assertEquals("添加成功", save(form));
		back(form);
		// The new table appears as the fifth row (index 4), after the four existing rooms.
		assertEquals(List.of("丁香厅", "人数:6", "位置:三楼", "备注:临时"), texts(list.getChildAt(4)));
	}

	@Test
	public void editsATable() {
		openManager();
		contextMenu(0, 0);
		Activity form = app.follow(manager);
		assertEquals(List.of("编辑桌位", "桌号", "A01", "类型", "大厅", "人数", "4", "位置", "大厅东侧", "备注", "靠窗", "保存"),
				texts(form));
		((EditText) form.findViewById(R.id.et_add_tabel_person_num)).setText("5");
		assertEquals("修改成功", save(form));
		back(form);
		assertEquals(List.of("A01", "人数:5", "位置:大厅东侧", "备注:靠窗"), texts(list.getChildAt(0)));
		// Another type moves it to the rooms.
		contextMenu(0, 0);
		form = app.follow(manager);
		((Spinner) form.findViewById(R.id.sp_add_tabel_type)).setSelection(1);
		assertEquals("修改成功", save(form));
		back(form);
		assertFalse(names().contains("A01"));
	}

	@Test
	public void deletesATable() throws Exception {
		openManager();
		contextMenu(1, 1);
		waitFor("the delete", () -> "删除成功".equals(toast()));
		assertEquals(List.of("A01", "A03", "A04", "A05", "A06"), names());
		// The board (today's lunch in the hall) no longer has it.
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		List<String> board = new ArrayList<>();
		for (MainItem t : new NetReqServiceAgent().getTabelResState(today, "1", "1", null, null)) {
			board.add(t.Name);
		}
		assertEquals(List.of("A01", "A03", "A04", "A05", "A06"), board);
	}

	/** The server refuses a name in use: its message shows and nothing is added. */
	@Test
	public void refusedSaveShowsTheServersMessage() {
		openManager();
		click(manager.findViewById(R.id.ibtn_other_header_right));
		Activity form = app.follow(manager);
		// A02 already exists in the hall, so the server refuses the name.
		fill(form, "A02", "4", "", "");
		assertEquals("桌位名称已存在", save(form));
		back(form);
		// The adapter's count is used rather than the rows shown, so all six tables are counted.
		assertEquals(6, list.getAdapter().getCount());
	}
}
