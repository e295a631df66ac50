/*
 * Drives the app's "more" features under Robolectric with a runner that answers the app's
 * requests. About, help, update check and feedback are reached from the admin board's side menu by
 * position, while the download, upload and image services and the network agent's parameters are
 * called directly. Several tests open raw sockets on free local ports to get refused, silent or
 * length-less answers, and they bound every wait at 10 s against 1 s client timeouts. Tests that
 * need the screens' error texts or cache folder launch the app first. Tests that swap LoginReq's
 * URL restore it in a finally block, so later tests reach the usual server again.
 */
package com.dratatec.cantinbooking.ui;

import static com.dratatec.cantinbooking.AppRunner.click;
import static com.dratatec.cantinbooking.AppRunner.clickItem;
import static com.dratatec.cantinbooking.AppRunner.texts;
import static com.dratatec.cantinbooking.AppRunner.toast;
import static com.dratatec.cantinbooking.AppRunner.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import android.app.Activity;
import android.app.Dialog;
import android.support.v4.view.ViewPager;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.apache.http.message.BasicNameValuePair;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import com.dratatec.cantinbooking.AppRunner;
import com.dratatec.cantinbooking.R;
import com.dratatec.cantinbooking.StubRunner;
import com.dratatec.cantinbooking.analysis.bean.TakeoutDishItem;
import com.dratatec.net.api.GlabAffairConfig;
import com.dratatec.net.api.IDownloadServices;
import com.dratatec.net.api.IPlatCokeService;
import com.dratatec.net.api.IUploadService;
import com.dratatec.net.api.NetworkFactory;
import com.dratatec.net.exception.NREConstant;
import com.dratatec.net.exception.NetReqException;
import com.dratatec.net.param.BasicServiceParams;
import com.dratatec.net.request.impl.LoginReq;
import com.dratatec.utils.ELSharePrefence;
import com.dratatec.utils.ImageCallBack;
import com.dratatec.utils.ImageLoader;
import com.dratatec.utils.Indicator;
import com.dratatec.ui.view.CusTextView;
import com.dratatec.ui.view.FlipView;
import com.dratatec.ui.view.StretchBar;
import com.umeng.fb.ConversationActivity;

/** Issue 12: about, help, update check, feedback, and the download/upload/image services. */
@RunWith(StubRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MoreJobsTest {

	/**
	 * A new runner per test, since JUnit builds a fresh instance of the class for every test
	 * method.
	 */
	private final AppRunner app = new AppRunner();

	/**
	 * JUnit gives each test an empty folder and deletes it afterwards, so downloads and uploads
	 * never see files left by an earlier test.
	 */
	@Rule
	public final TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * This is a relative path, so it resolves against the working directory. The download test
	 * shows the server hands out these same bytes under PICHOST.
	 */
	private static final File PICS = new File("stubs/stubserver/images");

	/**
	 * Robolectric's native graphics fill their table of JNI classes on first use, and abort the
	 * JVM when that first use is on another thread (the image loader's, or a cleaner's). One decode
	 * on the main thread fills it first.
	 */
	@Before
	public void decodeOnTheMainThreadFirst() {
		// decodeFile answers null when it cannot decode, so this also fails fast if the picture
		// folder is not found from the working directory.
		assertNotNull(BitmapFactory.decodeFile(new File(PICS, "dish4.png").getPath()));
	}

	/** From the launcher: the guide, login as admin, the board. */
	private Activity board() {
		// The idle lets the board finish its start before a test looks at dialogs, toasts or the
		// side menu.
		Activity main = app.board("admin", "123456");
		AppRunner.idle();
		return main;
	}

	/**
	 * Side-menu positions used here are 3 for the update check, 4 for feedback, 5 for about and 6
	 * for help. follow returns the activity that the click started.
	 */
	private Activity fromMenu(Activity main, int position) {
		clickItem(LoginJobsTest.menu(main), position);
		return app.follow(main);
	}

	@Test
	public void aboutShowsTheManifestVersion() throws Exception {
		Activity about = fromMenu(board(), 5);
		assertTrue(about instanceof AboutUsActivity);
		// The expected text is read from the installed package, so the check follows whatever
		// version the manifest declares.
		String version = about.getPackageManager().getPackageInfo(about.getPackageName(), 0).versionName;
		assertTrue(texts(about).contains("版本:" + version));
		assertTrue(texts(about).contains("关于我们"));
	}

	@Test
	public void helpShowsTheGuideAgainAndCloses() {
		Activity help = fromMenu(board(), 6);
		assertTrue(help instanceof HelpActivity);
		ViewPager pager = help.findViewById(R.id.jvp_helper);
		assertEquals(3, pager.getAdapter().getCount());
		// The start button stays hidden until the last of the three pages (index 2) is current.
		assertFalse(help.findViewById(R.id.ibtn_start_now).isShown());
		pager.setCurrentItem(2);
		AppRunner.idle();
		click(help.findViewById(R.id.ibtn_start_now));
		assertTrue(help.isFinishing());
		// Pressing start on the help screen only closes it; no further screen is launched.
		assertNull(shadowOf(help).getNextStartedActivity());
	}

	/** Silent at the board's start; from the menu "please wait", then the stand-in's "no newer version". */
	@Test
	public void updateCheck() {
		Activity main = board();
		String latest = main.getString(R.string.last_version);
		// Right after the board starts, the no-newer-version toast must not have appeared yet.
		assertNotEquals(latest, toast());
		Dialog before = ShadowDialog.getLatestDialog();
		assertFalse(before instanceof Indicator && before.isShowing());
		// The item is clicked directly and the looper is not run, so the indicator can be checked
		// while the request is still pending.
		LoginJobsTest.menu(main).performItemClick(null, 3, 3);
		Dialog wait = ShadowDialog.getLatestDialog();
		assertTrue(wait instanceof Indicator && wait.isShowing());
		assertTrue(texts(wait.getWindow().getDecorView()).contains(main.getString(R.string.please_wait)));
		// Running the looper delivers the answer. That dismisses the indicator and raises the
		// toast.
		AppRunner.idle();
		assertFalse(wait.isShowing());
		assertEquals(latest, toast());
	}

	@Test
	public void feedbackOpensTheFeedbackScreen() {
		Activity fb = fromMenu(board(), 4);
		assertTrue(fb instanceof ConversationActivity);
	}

	/** Observer calls as "onConnect", "total/current" (download), "current+difference" (upload). */
	private static class Calls implements IDownloadServices.IDownloadObserver, IUploadService.IUploadObserver {
		final List<String> calls = new ArrayList<>();

		public void onConnect(IDownloadServices service) { calls.add("onConnect"); }
		public void onProgress(IDownloadServices service, long total, long current) { calls.add(total + "/" + current); }
		public void onPrepare(IUploadService service) { calls.add("onPrepare"); }
		public void commitFile(IUploadService service) { calls.add("commitFile"); }
		public void onProgress(IUploadService service, long current, long difference) { calls.add(current + "+" + difference); }
	}

	@Test
	public void downloadWholeFileAndRanges() throws Exception {
		byte[] pic = Files.readAllBytes(new File(PICS, "dish1.png").toPath());
		String url = GlabAffairConfig.PICHOST + "dish1.png";
		IDownloadServices down = NetworkFactory.get().createDownloadServices();
		File file = tmp.newFile("dish1.png");
		Calls obs = new Calls();
		// Downloading to a file answers true on success. The observer must first see onConnect and
		// end on total equal to current, both the file's length.
		assertTrue(down.download(url, file, obs));
		assertArrayEquals(pic, Files.readAllBytes(file.toPath()));
		assertEquals("onConnect", obs.calls.get(0));
		assertEquals(pic.length + "/" + pic.length, obs.calls.get(obs.calls.size() - 1));
		// From 10 to the end; 10 to 19 (both included); 0/0 is the whole file.
		long[][] ranges = { { 10, 0, 10, pic.length }, { 10, 19, 10, 20 }, { 0, 0, 0, pic.length } };
		// Each row holds the requested start, the requested end, and the slice of the file
		// expected back (start inclusive, end exclusive). For example, {10, 19, 10, 20} asks for
		// bytes 10 to 19, so the call must return 10 and write bytes 10 to 19.
		for (long[] r : ranges) {
			ByteArrayOutputStream os = new ByteArrayOutputStream();
			assertEquals(r[3] - r[2], down.download(url, r[0], r[1], os, null));
			assertArrayEquals(Arrays.copyOfRange(pic, (int) r[2], (int) r[3]), os.toByteArray());
		}
		// A negative start is rejected with an AssertionError before any request goes out.
		assertThrows(AssertionError.class, () -> down.download(url, -1, 0, new ByteArrayOutputStream(), null));
	}

	/** Fields and file reach the stub, which serves the picture back and shows it for the dish. */
	@Test
	public void uploadFileWithFields() throws Exception {
		// Logging in through the board stores the session key that the dish query below needs.
		board();
		// A copy under a new name means the server can only come to hold newdish.png through this
		// upload.
		File file = new File(tmp.getRoot(), "newdish.png");
		Files.copy(new File(PICS, "dish2.png").toPath(), file.toPath());
		IUploadService up = NetworkFactory.get().createUploadServices();
		ArrayList<org.apache.http.NameValuePair> fields = new ArrayList<>();
		fields.add(new BasicNameValuePair("DishID", "1"));
		// The fields travel with the file. DishID 1 ties the uploaded picture to dish 1, which is
		// checked at the end.
		up.setmRequestParams(fields);
		Calls obs = new Calls();
		assertTrue(up.upLoad(GlabAffairConfig.HOST, file, obs));
		assertEquals("onPrepare", obs.calls.get(0));
		assertEquals("commitFile", obs.calls.get(obs.calls.size() - 1));
		String last = obs.calls.get(obs.calls.size() - 2); // "current+difference", all sent
		// The last progress call's running count must exceed the file's length, because more than
		// the file's bytes go out in the request.
		assertTrue(Long.parseLong(last.substring(0, last.indexOf('+'))) > file.length());
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		// Start and end of 0 fetch the whole file, so the server must now serve exactly the
		// uploaded bytes.
		NetworkFactory.get().createDownloadServices().download(GlabAffairConfig.PICHOST + "newdish.png", 0, 0, os, null);
		assertArrayEquals(Files.readAllBytes(file.toPath()), os.toByteArray());
		IPlatCokeService service = NetworkFactory.get().createNetReqService();
		String pic = null;
		// The dish list is read through the app's own service to find dish 1's picture name.
		for (TakeoutDishItem d : service.getTakeoutDish(ELSharePrefence.getInstance().getSessionKey(), 1, 1).list) {
			if (d.ID == 1) {
				pic = d.DishPic;
			}
		}
		assertEquals("newdish.png", pic);
	}

	/**
	 * A server that takes connections and answers each request with the given status line, or
	 * never answers (null); with a body, it sends no Content-Length (the body ends at the close).
	 */
	private static ServerSocket server(String status, byte[] body) throws Exception {
		// Port 0 binds any free port, and tests read it back with getLocalPort. One daemon thread
		// serves the connections one after another.
		ServerSocket ss = new ServerSocket(0);
		Thread t = new Thread(() -> {
			try {
				while (true) {
					Socket s = ss.accept();
					// With a null status the connection is accepted and left open with nothing
					// read or written, so the client waits until its receive timeout.
					if (status == null) {
						continue;
					}
					InputStream in = s.getInputStream();
					StringBuilder head = new StringBuilder();
					// The header is read byte by byte up to the blank line that ends it.
					while (!head.toString().endsWith("\r\n\r\n")) {
						head.append((char) in.read());
					}
					// Content-Length is matched case-insensitively, and that many body bytes are
					// drained so the client has finished sending before the answer. Without the
					// header nothing is drained.
					Matcher m = Pattern.compile("(?i)content-length: *(\\d+)").matcher(head);
					for (long n = m.find() ? Long.parseLong(m.group(1)) : 0; n > 0; n--) {
						in.read();
					}
					OutputStream out = s.getOutputStream();
					// With no body, Content-Length: 0 tells the client the answer is empty. With a
					// body, no length is sent, so the client has to read until the close.
					out.write(("HTTP/1.1 " + status + (body == null ? "\r\nContent-Length: 0" : "")
							+ "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
					out.write(body == null ? new byte[0] : body);
					s.close();
				}
			} catch (Exception e) {
				// closed
			}
		});
		// A daemon thread blocked in accept cannot keep the JVM alive. Closing the ServerSocket
		// makes accept throw, which ends the loop.
		t.setDaemon(true);
		t.start();
		return ss;
	}

	/** A port that nothing listens on. */
	private static int closedPort() throws Exception {
		// The free port is bound and then released at once, so a connection to it is refused
		// unless something else takes it meanwhile.
		try (ServerSocket ss = new ServerSocket(0)) {
			return ss.getLocalPort();
		}
	}

	/** Runs the call off the main thread; it must end within 10 s (the timeouts are 1 s). */
	private static <T> T within(Callable<T> call) throws Exception {
		ExecutorService ex = Executors.newSingleThreadExecutor();
		try {
			// If the call runs past 10 s, get throws a TimeoutException and the test fails instead
			// of hanging. shutdownNow then interrupts the worker.
			return ex.submit(call).get(10, TimeUnit.SECONDS);
		} finally {
			ex.shutdownNow();
		}
	}

	/**
	 * 1000 ms for connecting, sending and receiving, far below within's 10 s limit.
	 */
	private static BasicServiceParams oneSecond() {
		BasicServiceParams p = new BasicServiceParams();
		p.setDefaultConnTimeout(1000);
		p.setDefaultSendTimeout(1000);
		p.setDefaultRecvTimeout(1000);
		return p;
	}

	/** A refused status throws, an IO error or a silent server (committed timeouts) answers false. */
	@Test
	public void uploadFailures() throws Exception {
		app.launch(); // the error texts come from the screens
		File file = new File(PICS, "dish3.png");
		IUploadService up = NetworkFactory.get().createUploadServices();
		try (ServerSocket refuses = server("500 Internal Server Error", null); ServerSocket silent = server(null, null)) {
			try {
				// A 500 status must surface as a NetReqException carrying the status code, not as
				// a false return.
				up.upLoad("http://127.0.0.1:" + refuses.getLocalPort() + "/up.html", file, null);
				fail("500 taken for success");
			} catch (NetReqException e) {
				assertEquals("500", e.getErrorCode());
			}
			// A refused connection is an IO error and gives false, not an exception.
			assertFalse(up.upLoad("http://127.0.0.1:" + closedPort() + "/up.html", file, null));
			// The 1 s timeouts are committed before the silent server is called. The read then
			// times out well within 10 s and comes back as false.
			up.commitParam(oneSecond());
			assertFalse(within(() -> up.upLoad("http://127.0.0.1:" + silent.getLocalPort() + "/up.html", file, null)));
		}
	}

	/** The error code that the call ended with, within 10 s. */
	private static String code(Future<?> call) throws Exception {
		// A normal completion falls through to the AssertionError. A failure's cause is cast to
		// NetReqException to read its code, and a timeout leaves get's TimeoutException to fail
		// the test.
		try {
			call.get(10, TimeUnit.SECONDS);
		} catch (ExecutionException e) {
			return ((NetReqException) e.getCause()).getErrorCode();
		}
		throw new AssertionError("no answer taken for one");
	}

	/** Committed timeouts hold, also on the fresh client that an IO error leaves; reset puts params back. */
	@Test
	public void agentParamsAndTimeoutsAfterAnIoError() throws Exception {
		app.launch(); // the first screen sets the error texts up
		IPlatCokeService service = NetworkFactory.get().createNetReqService();
		Callable<Object> login = () -> service.toLogin("admin", "123456", null);
		// The real URL is saved so that finally can restore it for the tests that follow.
		String url = ReflectionHelpers.getStaticField(LoginReq.class, "URL");
		// One worker thread runs both logins off the main thread, one after the other.
		ExecutorService ex = Executors.newSingleThreadExecutor();
		try (ServerSocket silent = server(null, null)) {
			// Committed once, before both calls. The second call shows the 1 s receive timeout
			// still applies after the first call's IO error.
			service.commitParam(oneSecond());
			// A refused connection (IO error), then a server that never answers.
			for (String to : new String[] { "http://127.0.0.1:" + closedPort() + "/",
					"http://127.0.0.1:" + silent.getLocalPort() + "/" }) {
				ReflectionHelpers.setStaticField(LoginReq.class, "URL", to);
				// Both a refused connection and a receive timeout must map to NETWORK_ERROR.
				assertEquals(String.valueOf(NREConstant.NETWORK_ERROR), code(ex.submit(login)));
			}
		} finally {
			ex.shutdownNow();
			ReflectionHelpers.setStaticField(LoginReq.class, "URL", url);
		}
		BasicServiceParams back = new BasicServiceParams();
		back.setDefaultRecvTimeout(30 * 1000);
		service.resetParam(back);
		BasicServiceParams now = oneSecond();
		// now starts with all three timeouts at 1000, and getParam overwrites it with the agent's
		// values. It must read 30000 for receiving and 0 for connecting, so the reset replaced the
		// committed 1 s values instead of merging with them.
		service.getParam(now);
		assertEquals(30 * 1000, now.getDefaultRecvTimeout());
		assertEquals(0, now.getDefaultConnTimeout());
	}

	/** With the cache on, an error answer (the stub's 404) is passed on but not kept for the next cached read. */
	@Test
	public void cacheKeepsNoErrorAnswer() throws Exception {
		app.launch(); // the cache folder and the error texts
		IPlatCokeService service = NetworkFactory.get().createNetReqService();
		String url = ReflectionHelpers.getStaticField(LoginReq.class, "URL");
		// With the cache on, answers are written to it. The login is pointed at a page the server
		// answers with 404, so the call throws.
		service.setCacheFile(true);
		ReflectionHelpers.setStaticField(LoginReq.class, "URL", GlabAffairConfig.HOST + "API_None.html");
		try {
			assertThrows(NetReqException.class, () -> service.toLogin("admin", "123456", null));
		} finally {
			ReflectionHelpers.setStaticField(LoginReq.class, "URL", url);
		}
		// Reading from the cache and logging in against the restored URL must still give the admin
		// account.
		service.setReadCache(true);
		assertEquals("admin", service.toLogin("admin", "123456", null).LoginName);
	}

	/** Under native graphics, as the start runs, the fetched file is decoded too. */
	@Test
	public void imageLoaderFetchesToAFileAndCallsBack() throws Exception {
		File dir = tmp.getRoot();
		List<String> calls = new ArrayList<>();
		ImageCallBack back = new ImageCallBack() {
			public void success(String path, Object param) { calls.add("success " + param); }
			public void fail(String path, Object param) { calls.add("fail " + param); }
			public void cancel(String path, Object param) { calls.add("cancel " + param); }
		};
		// The three loads run on the loader's threads, and their callbacks add to calls, tagged by
		// the param argument.
		ImageLoader loader = new ImageLoader(100, 100);
		// The d folder does not exist yet, so a success for "a" also means the loader created the
		// parent folder.
		String path = new File(dir, "d/dish4.png").getPath();
		byte[] pic = Files.readAllBytes(new File(PICS, "dish4.png").toPath());
		try (ServerSocket unsized = server("200 OK", pic)) {
			loader.loadImage(GlabAffairConfig.PICHOST + "dish4.png", path, back, "a");
			loader.loadImage(GlabAffairConfig.PICHOST + "nothing.png", new File(dir, "none.png").getPath(), back, "b");
			// The third load goes to the raw server, which sends the picture with no
			// Content-Length, so the loader must read until the close.
			loader.loadImage("http://127.0.0.1:" + unsized.getLocalPort() + "/dish4.png", new File(dir, "u.png").getPath(), back, "c");
			waitFor("three answers", () -> calls.size() == 3);
		}
		// containsAll, not an ordered compare, because the loads finish in any order.
		assertTrue(calls.toString(), calls.containsAll(List.of("success a", "fail b", "success c")));
		assertArrayEquals(pic, Files.readAllBytes(new File(path).toPath()));
	}

	/** Measures and lays the view out at that size, as its parent would. */
	private static void lay(View v, int width, int height) {
		// EXACTLY specs force the size regardless of what the view would ask for.
		v.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
		v.layout(0, 0, width, height);
	}

	/** Lets the flip view's scroll run to its end. */
	private static void scrolled(FlipView flip) {
		// Moving the main looper's clock by a second lets the scroller's time run out.
		// computeScroll then applies its final position.
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
		flip.computeScroll();
	}

	/**
	 * Issue 30: widgets that no screen shows, driven directly on the login screen: the three-page
	 * flip view, the self-fitting text and the stretch bar.
	 */
	@Test
	public void flipViewFittingTextAndStretchBar() {
		Activity host = app.loginScreen();
		// The three children are the left panel, the centre and the right view, in that order of
		// index.
		FlipView flip = new FlipView(host, null);
		flip.setleftLayout(new View(host));
		flip.setCenterLayout(new View(host));
		flip.setRightView(new View(host));
		lay(flip, 480, 800);
		assertEquals(200, flip.getScrollX()); // the centre, after the 200 px left panel
		// Snapping while already at the centre keeps the scroll at 200.
		flip.snapToDestination();
		scrolled(flip);
		assertEquals(200, flip.getScrollX());
		// Opening the left panel scrolls back to 0.
		flip.showView(FlipView.ShowView.Left);
		scrolled(flip);
		flip.getChildAt(1).requestLayout();
		lay(flip, 480, 800); // the open panel stays
		assertEquals(0, flip.getScrollX());
		flip.showView(FlipView.ShowView.Left);
		scrolled(flip);
		flip.getChildAt(0).setVisibility(View.GONE);
		lay(flip, 480, 800); // the centre now lies at 0
		assertEquals(0, flip.getScrollX());

		CusTextView fit = new CusTextView(host);
		fit.setText("午市");
		lay(fit, 100, 20);
		// The upper limit comes from the resources. A 100 x 20 box must force a smaller size than
		// that.
		float max = host.getResources().getDimension(R.dimen.curTextView_maxSize);
		assertTrue(fit.getTextSize() < max);
		lay(fit, 300, 300); // grown: back to the largest size
		assertEquals(max, fit.getTextSize(), 0);
		fit.setPadding(0, 40, 0, 40);
		lay(fit, 200, 60); // more padding than height: the smallest size, no endless shrinking
		assertTrue(fit.getTextSize() > 0);

		StretchBar bar = new StretchBar(host);
		// The list is passed as a new ArrayList in case the bar changes the list it is given.
		bar.setData(new ArrayList<>(List.of("午市", "晚市", "夜宵")));
		lay(bar, 480, 48);
		lay(bar, 480, 48);
		assertEquals(List.of("午市", "晚市", "夜宵"), texts(bar));
		TextView item = (TextView) bar.getChildAt(1);
		// The middle item's text and background are both fully opaque, with alpha 255.
		assertEquals(255, Color.alpha(item.getCurrentTextColor()));
		assertEquals(255, Color.alpha(((android.graphics.drawable.ColorDrawable) item.getBackground()).getColor()));
		// New data replaces the three items; it does not add to them.
		bar.setData(new ArrayList<>(List.of("大厅", "包间")));
		lay(bar, 480, 48);
		assertEquals(List.of("大厅", "包间"), texts(bar));
	}
}
