/*
 * Runs the app under Robolectric for tests. It starts one StubServer per JVM, puts the server's
 * address in a system property, and launches activities through ActivityControllers, following
 * each started intent as the system would. Before each test the constructor waits for the app's
 * pools and the main looper to run dry, resets the server and drops the app's singletons, so tests
 * share stored data but no in-memory state. Steps such as click, login and pickDay drive screens
 * and then run the looper, and waitFor polls until a background answer arrives.
 */
package com.dratatec.cantinbooking;

import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.support.v4.view.ViewPager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import com.daltetia.imagecache.BitmapHelp;
import com.dratatec.app.ELApplication;
import com.dratatec.cache.DishManage;
import com.dratatec.cantinbooking.ui.MainActivity;
import com.dratatec.ui.view.DayItem;
import com.dratatec.utils.ELGlobals;
import com.dratatec.utils.ELProperties;
import com.dratatec.utils.ELSharePrefence;

import stubserver.StubServer;

/**
 * Drives the app as Android would in Robolectric: the launcher intent, then each activity that
 * the current one starts, against the one stub server of this JVM.
 */
public class AppRunner {

	private static StubServer server;

	/** Starts the stub server once per JVM and points the app's HOST at it. */
	public static synchronized StubServer server() {
		if (server == null) {
			// Port 0 lets the server pick any free port.
			server = StubServer.start(0);
			System.setProperty("cantinbooking.host", server.baseUrl());
		}
		return server;
	}

	/** Runs the steps while the server is down (the app's requests meet a network error), then starts it afresh. */
	public static synchronized void offline(Runnable steps) {
		// The port is kept so the restarted server answers at the address the app already holds.
		int port = java.net.URI.create(server().baseUrl()).getPort();
		server.stop();
		try {
			steps.run();
		} finally {
			// Restarted in finally, so a failing step still leaves a server up for the tests that
			// follow.
			server = StubServer.start(port);
		}
	}

	/**
	 * Every controller this runner built, in order, so that controller(Activity) can find one.
	 */
	public final List<ActivityController<? extends Activity>> started = new ArrayList<>();

	public AppRunner() {
		// What the earlier test's answers post to the main looper may start more requests (the
		// board's other pages): they run here, before the reset, and are waited for too.
		quiet();
		server().reset();
		restart();
	}

	/** Waits for the pools, then runs what their answers posted, until neither has work left. */
	public static void quiet() {
		settle();
		// At most ten rounds, because each looper run may queue more pool work and each answer may
		// post more looper work.
		for (int round = 0; round < 10 && !shadowOf(Looper.getMainLooper()).isIdle(); round++) {
			idle();
			settle();
		}
	}

	/**
	 * Waits until the app's background pools are idle: a request still running from an earlier
	 * test would otherwise rebuild a singleton on that test's storage, or answer -99 into this one.
	 */
	public static void settle() {
		for (Object pool : new Object[] { ReflectionHelpers.getStaticField(ELApplication.class, "mParallelExecutor"),
				ReflectionHelpers.getStaticField(ELApplication.class, "mSerialExecutor"),
				AsyncTask.THREAD_POOL_EXECUTOR }) {
			ThreadPoolExecutor p = (ThreadPoolExecutor) pool;
			long end = System.currentTimeMillis() + 15000;
			// Counts both running and queued tasks. After 15 seconds a pool stops being waited
			// for, without failing the test.
			while ((p.getActiveCount() > 0 || !p.getQueue().isEmpty()) && System.currentTimeMillis() < end) {
				try {
					Thread.sleep(20);
				} catch (InterruptedException e) {
					throw new AssertionError(e);
				}
			}
		}
	}

	/**
	 * What a new process of the app starts from: the singletons and static state dropped, what
	 * the app stored (preferences, databases) kept.
	 */
	public void restart() {
		// Fields are reached by their names in the app's classes; if one is renamed there,
		// ReflectionHelpers fails here.
		ReflectionHelpers.setStaticField(ELSharePrefence.class, "mPref", null);
		ReflectionHelpers.setStaticField(ELProperties.class, "instance", null);
		ReflectionHelpers.setStaticField(ELGlobals.class, "properties", null);
		ReflectionHelpers.setStaticField(DishManage.class, "mDishManage", null);
		ReflectionHelpers.setStaticField(BitmapHelp.class, "bitmapUtils", null);
		ELApplication.ssoLogin = false;
		ELApplication.mNREConstant = null;
		// A static list that outlives activities, cleared as a new process would start without it.
		MainActivity.tabelTypeList.clear();
	}

	/** Clicks the view as a user would, then lets the main looper run. */
	public static void click(View view) {
		// A hidden view would accept the click in code but not from a user, so the test fails
		// instead.
		if (!view.isShown()) {
			throw new AssertionError("not shown: " + view);
		}
		// performClick runs the listener at once, and idle then runs what the listener posted.
		view.performClick();
		idle();
	}

	/** Taps the row at the position of the list as a user would. */
	public static void clickItem(AdapterView<?> list, int position) {
		// The child index comes from the first visible position; a row that is off screen gives a
		// null row view.
		View row = list.getChildAt(position - list.getFirstVisiblePosition());
		list.performItemClick(row, position, list.getItemIdAtPosition(position));
		idle();
	}

	/** The text of the last toast shown. */
	public static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** Waits for the screen to start another one, and starts that. */
	public Activity awaitNext(Activity from) {
		// Polls the looper so that background answers, which start the next screen, can arrive.
		waitFor(from.getClass().getSimpleName() + " to open a screen",
				() -> shadowOf(from).peekNextStartedActivity() != null);
		return follow(from);
	}

	/** Starts the app from the manifest's launcher intent. */
	public Activity launch() {
		return launch(new Intent());
	}

	/** Starts the app from the manifest's launcher intent, with the given extras. */
	public Activity launch(Intent extras) {
		// The launcher intent names the manifest's launcher activity, and the given extras are
		// copied into it.
		Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		return start(intent.putExtras(extras));
	}

	/** Creates, starts and resumes the activity that the intent names. */
	@SuppressWarnings("unchecked")
	public Activity start(Intent intent) {
		try {
			// The class is loaded from the intent's component name, so only intents that name a
			// component can be started here.
			Class<? extends Activity> cls = (Class<? extends Activity>) Class
					.forName(intent.getComponent().getClassName());
			ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent);
			started.add(c);
			// setup creates, starts, post-creates and resumes the activity, then makes its window
			// visible.
			c.setup();
			idle();
			return c.get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** Starts the activity that the given one asked for last, as the system would. */
	public Activity follow(Activity from) {
		// getNextStartedActivity takes the intent off the queue, so each started screen is
		// followed at most once.
		Intent next = shadowOf(from).getNextStartedActivity();
		if (next == null) {
			throw new AssertionError(from.getClass().getSimpleName() + " started nothing");
		}
		return start(next);
	}

	/** A new install from the launcher: the guide paged to its end and its start button pressed, then the login screen. */
	public Activity loginScreen() {
		Activity help = follow(launch());
		((ViewPager) help.findViewById(R.id.jvp_helper)).setCurrentItem(2);
		idle();
		// The guide was paged to index 2, its last page, first, because click fails on a button
		// that is not shown.
		click(help.findViewById(R.id.ibtn_start_now));
		return follow(help);
	}

	/** Types the name and password into the login screen and presses its button. */
	public static Activity login(Activity login, String name, String password) {
		((EditText) login.findViewById(R.id.et_username)).setText(name);
		((EditText) login.findViewById(R.id.et_password)).setText(password);
		click(login.findViewById(R.id.btn_login));
		return login;
	}

	/** A new install logged in: the board that the login opens. */
	public Activity board(String name, String password) {
		// Uses awaitNext rather than follow, because login waits for the server's answer before it
		// opens the board.
		return awaitNext(login(loginScreen(), name, password));
	}

	/** The controller of a started activity. */
	public ActivityController<? extends Activity> controller(Activity a) {
		for (ActivityController<? extends Activity> c : started) {
			// Matched by identity with the controller's activity.
			if (c.get() == a) {
				return c;
			}
		}
		throw new AssertionError("not started: " + a);
	}

	/** Opens the calendar from the view and taps the day there; returns the calendar, finished. */
	public Activity pickDay(Activity from, View opener, LocalDate day) {
		click(opener);
		Activity calendar = awaitNext(from);
		// The calendar is taken to open on the current month, and each prev or next click moves it
		// one month.
		LocalDate shown = LocalDate.now().withDayOfMonth(1);
		// For example, a day two months back means two clicks on prev.
		for (; shown.isAfter(day.withDayOfMonth(1)); shown = shown.minusMonths(1)) {
			click(calendar.findViewById(R.id.calendar_prev));
		}
		for (; shown.isBefore(day.withDayOfMonth(1)); shown = shown.plusMonths(1)) {
			click(calendar.findViewById(R.id.calendar_next));
		}
		GridView days = calendar.findViewById(R.id.calendar_grid);
		for (int i = 0; i < days.getAdapter().getCount(); i++) {
			DayItem d = (DayItem) days.getAdapter().getItem(i);
			// Days that are not enabled are skipped, and the day number is compared as text.
			if (d.isAble() && d.getDay().equals(String.valueOf(day.getDayOfMonth()))) {
				// The click goes by position, with no row view passed.
				days.performItemClick(null, i, i);
			}
		}
		// Picking a day is expected to finish the calendar at once.
		if (!calendar.isFinishing()) {
			throw new AssertionError("the calendar stayed open");
		}
		return calendar;
	}

	/** Hands the result that the finished screen set back to the screen that started it for one. */
	public static void handBack(Activity to, Activity from) {
		// Combines the intent that the first screen started for a result with the result code and
		// data the second screen set.
		shadowOf(to).receiveResult(shadowOf(to).getNextStartedActivityForResult().intent,
				shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
	}

	/** Runs what the main looper holds, once. */
	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until the condition holds (background work answers), or fails. */
	public static void waitFor(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			// The looper runs before each check, so what background threads posted is handled
			// first.
			idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what);
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** The texts of every shown TextView (buttons included) under the view, in order. */
	public static List<String> texts(View view) {
		List<String> out = new ArrayList<>();
		collect(view, out);
		return out;
	}

	private static void collect(View view, List<String> out) {
		// A view that is not VISIBLE is skipped along with all its children; visible views are
		// collected even when they lie off screen.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			CharSequence t = ((TextView) view).getText();
			if (t != null && t.length() > 0) {
				out.add(t.toString());
			}
		}
		if (view instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) view;
			for (int i = 0; i < g.getChildCount(); i++) {
				collect(g.getChildAt(i), out);
			}
		}
	}

	public static List<String> texts(Activity activity) {
		return texts(activity.getWindow().getDecorView());
	}

	/** Draws the activity's window into a PNG file. */
	public static void screenshot(Activity activity, File file) throws Exception {
		Bitmap bitmap = draw(activity);
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			// PNG is lossless, so the quality value of 100 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	/** Draws the activity's window into a bitmap of its size. */
	public static Bitmap draw(Activity activity) {
		View root = activity.getWindow().getDecorView();
		// Falls back to 480 by 800 when the window has not been laid out yet.
		int w = root.getWidth() > 0 ? root.getWidth() : 480;
		int h = root.getHeight() > 0 ? root.getHeight() : 800;
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		return bitmap;
	}
}
