/*
 * Drives the login flows end to end under StubRunner. Each test starts a fresh AppRunner and steps
 * through launches, restarts and screens, then checks the preference stores (ELSharePrefence,
 * ELProperties), which outlive app.restart(). The first-start flag, remembered accounts and the
 * session key written by one start are what the next launch reads, so the order of restart, launch
 * and login calls in each test matters. The private back helper presses the board's back key, and
 * the package-visible menu helper finds the side menu, which MemberJobsTest also uses.
 */
package com.dratatec.cantinbooking.ui;

import static com.dratatec.cantinbooking.AppRunner.click;
import static com.dratatec.cantinbooking.AppRunner.clickItem;
import static com.dratatec.cantinbooking.AppRunner.login;
import static com.dratatec.cantinbooking.AppRunner.toast;
import static com.dratatec.cantinbooking.AppRunner.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;

import com.dratatec.cantinbooking.AppRunner;
import com.dratatec.cantinbooking.R;
import com.dratatec.cantinbooking.StubRunner;
import com.dratatec.utils.ELProperties;
import com.dratatec.utils.ELSharePrefence;

/** Issue 7: start, guide, log in, SSO, session expiry, log out. */
@RunWith(StubRunner.class)
public class LoginJobsTest {

	/**
	 * JUnit builds one instance per test method, so each test gets its own runner and its own
	 * record of started activities.
	 */
	private final AppRunner app = new AppRunner();

	@Test
	public void firstStartShowsTheGuideThenLogin() {
		Activity login = app.loginScreen();
		// app.started keeps activities in start order, and index 1 is the screen started after the
		// first one. Here that is the guide, which must already be finishing once the login screen
		// is up.
		Activity help = app.started.get(1).get();
		assertTrue(help instanceof HelpActivity);
		assertTrue(help.isFinishing());
		assertTrue(login instanceof LoginActivity);
		// Running the guide once sets both tip flags to 1.
		assertEquals(1, ELSharePrefence.getInstance().getTipShowMain());
		assertEquals(1, ELSharePrefence.getInstance().getTipShowOrder());
		// Next start goes straight to login; a changed version opens the guide again.
		app.restart();
		// On this second start the launched screen is not finishing, because it no longer hands on
		// to the guide.
		assertFalse(app.launch().isFinishing());
		ELSharePrefence.getInstance().setFirstStar(false, "0");
		app.restart();
		assertTrue(app.follow(app.launch()) instanceof HelpActivity);
	}

	@Test
	public void loginOpensTheBoard() {
		// login fills both fields and submits, and awaitNext returns the activity that the login
		// screen starts next.
		Activity login = login(app.loginScreen(), "admin", "123456");
		Activity main = app.awaitNext(login);
		assertTrue(main instanceof MainActivity);
		assertTrue(login.isFinishing());
		// The session key, user name and shop name all come from the stub server's answer for this
		// account.
		assertFalse(ELSharePrefence.getInstance().getSessionKey().isEmpty());
		assertEquals("王店长", ELSharePrefence.getInstance().getUserName());
		assertEquals("德拉塔克餐厅", ELSharePrefence.getInstance().getShopName());
		// tabelTypeList is a static list on MainActivity, so it can be checked without holding the
		// board's instance.
		assertFalse(MainActivity.tabelTypeList.isEmpty());
		// The login ran on the app's own pool; the screens' and the app's main executor stay the UI thread.
		List<Thread> ran = new ArrayList<>();
		main.getMainExecutor().execute(() -> ran.add(Thread.currentThread()));
		main.getApplication().getMainExecutor().execute(() -> ran.add(Thread.currentThread()));
		// idle drains the main looper, so both posted tasks have run before the thread list is
		// compared.
		AppRunner.idle();
		assertEquals(List.of(Looper.getMainLooper().getThread(), Looper.getMainLooper().getThread()), ran);
	}

	@Test
	public void loginRefusesEmptyFieldsAndWrongPassword() {
		Activity login = login(app.loginScreen(), "admin", "");
		// The toast is read at once, with no wait, so the empty-password refusal happens on the UI
		// thread without a server round trip.
		assertEquals(login.getString(R.string.username_or_pwd_not_null), toast());
		login(login, "admin", "654321");
		// A wrong password does go to the server, and its error text arrives asynchronously, hence
		// waitFor.
		waitFor("the server's answer", () -> "用户名或密码错误".equals(toast()));
		assertFalse(login.isFinishing());
	}

	@Test
	public void rememberedAccountLogsInByItselfUntilLogout() {
		Activity login = app.loginScreen();
		// The auto-login box is ticked before signing in, which is what lets the next launch log
		// in with no input.
		click(login.findViewById(R.id.cb_auto_login));
		login(login, "admin", "123456");
		app.awaitNext(login);
		// Next start logs in by itself.
		app.restart();
		Activity again = app.launch();
		assertTrue(app.awaitNext(again) instanceof MainActivity);
		// After a logout (flag 2) the login screen waits, with the account filled in.
		Intent out = new Intent(again, LoginActivity.class).putExtra("flag", 2);
		// app.start creates LoginActivity directly with flag 2, and idle lets its startup run
		// before checking that nothing further was started.
		Activity waiting = app.start(out);
		AppRunner.idle();
		// peekNextStartedActivity does not consume the recorded intent, and null means the screen
		// stayed put.
		assertTrue(shadowOf(waiting).peekNextStartedActivity() == null);
		assertEquals("admin", ((EditText) waiting.findViewById(R.id.et_username)).getText().toString());
		assertEquals("123456", ((EditText) waiting.findViewById(R.id.et_password)).getText().toString());
	}

	@Test
	public void rememberedAccountsDropDown() {
		Activity login = app.loginScreen();
		// This first account is stored without remember-password, so the drop-down must later hold
		// only the second one.
		login(login, "admin", "123456"); // not remembered
		app.awaitNext(login);
		app.restart();
		login = app.launch();
		click(login.findViewById(R.id.cb_remeber_pwd));
		login(login, "boss", "888888");
		app.awaitNext(login);
		app.restart();
		login = app.launch();
		EditText name = login.findViewById(R.id.et_username);
		EditText password = login.findViewById(R.id.et_password);
		assertEquals("boss", name.getText().toString());
		// The fields are cleared so that the later assertions prove the item click fills them
		// again.
		name.setText("");
		password.setText("");
		click(login.findViewById(R.id.show_pop));
		// The drop-down is the application's latest popup window, and its content view is the
		// ListView of remembered accounts.
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView list = (ListView) pop.getContentView();
		assertEquals(1, list.getAdapter().getCount());
		// A null view at position 0 is enough for the adapter's click listener to pick the single
		// entry.
		list.performItemClick(null, 0, 0);
		assertEquals("boss", name.getText().toString());
		assertEquals("888888", password.getText().toString());
		// Its delete button forgets it.
		View row = list.getAdapter().getView(0, null, list);
		row.findViewById(R.id.delete_img).performClick();
		assertTrue(ELProperties.getInstance().getUserList().isEmpty());
	}

	@Test
	public void ssoKeyLogsIn() {
		// An sid extra takes the SSO path: no fields are typed, yet the board opens for the same
		// user.
		Activity sso = app.launch(new Intent().putExtra("sid", "sso-admin-2024"));
		assertTrue(app.awaitNext(sso) instanceof MainActivity);
		assertEquals("王店长", ELSharePrefence.getInstance().getUserName());
	}

	/** Any answer of state -99 goes back to the login screen, which then waits (flag 2). */
	@Test
	public void expiredSessionReturnsToLogin() {
		Activity main = app.board("admin", "123456");
		AppRunner.quiet(); // the board's own answers first: an expired one would relogin from the board
		// The key is replaced only after the board has settled, so the member list's request is
		// the first to carry it.
		ELSharePrefence.getInstance().setSessionKey("expired");
		clickItem(menu(main), 0); // members: its list asks the server
		Activity members = app.follow(main);
		assertTrue(members instanceof MemberActivity);
		waitFor("the relogin", () -> members.isFinishing());
		// getNextStartedActivity consumes the intent. The flag defaults to 1 here, so a missing
		// extra fails the check for 2.
		Intent next = shadowOf(members).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(2, next.getIntExtra("flag", 1));
	}

	/** Under SSO an expired session finishes every screen. */
	@Test
	public void expiredSsoSessionFinishesEveryScreen() {
		Activity sso = app.launch(new Intent().putExtra("sid", "sso-admin-2024"));
		Activity main = app.awaitNext(sso);
		ELSharePrefence.getInstance().setSessionKey("expired");
		clickItem(menu(main), 0);
		Activity members = app.follow(main);
		// It is the same expiry as above but entered through SSO, so both the member screen and
		// the board underneath must finish instead of showing a login screen.
		waitFor("every screen to finish", () -> members.isFinishing() && main.isFinishing());
	}

	@Test
	public void logoutAndExit() {
		Activity main = app.board("admin", "123456");
		// Position 7 is the logout item, and it finishes the board synchronously.
		clickItem(menu(main), 7); // log out
		assertTrue(main.isFinishing());
		Activity login = app.follow(main);
		AppRunner.idle();
		assertTrue(login instanceof LoginActivity);
		// A null here shows the login screen reached after logout does not log in by itself.
		assertTrue(shadowOf(login).peekNextStartedActivity() == null);
		// Log in again, then back: the dialog's cancel keeps the board, its confirm leaves.
		main = app.awaitNext(login(login, "admin", "123456"));
		back(main);
		// Each back press opens a new exit dialog, so the latest one is always the one just shown.
		click(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE));
		assertFalse(main.isFinishing());
		back(main);
		click(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
		assertTrue(main.isFinishing());
	}

	/** The back key pressed and let go, as a user does. */
	private static void back(Activity a) {
		// Down and up are sent as a real press does, and idle then runs the posted work so the
		// dialog exists when the caller looks for it.
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		AppRunner.idle();
	}

	/** The board's side menu. */
	static ListView menu(Activity main) {
		// The side menu is looked up through the window's decor view, and the ListView returned is
		// what clickItem drives.
		return main.getWindow().getDecorView().findViewById(R.id.lv_menu);
	}
}
