/*
 * Drives the app screen by screen: a screen that finishes itself is replaced by the one
 * AppRunner.follow returns, and show records every screen, plus the guide's last page, under a
 * rising number before the loop moves on to the next.
 */
package com.dratatec.start;

import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.time.Duration;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.view.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

import com.dratatec.cantinbooking.AppRunner;
import com.dratatec.cantinbooking.R;
import com.dratatec.cantinbooking.StubRunner;
import com.dratatec.cantinbooking.ui.HelpActivity;

/**
 * The start: Robolectric is the host. It starts the stub server, points HOST at it, starts the
 * app from the manifest's launcher intent, follows each screen that the app opens (on a new
 * install: the guide, paged to its end and its start button pressed, then the login screen),
 * and for each writes target/start-N.png and prints the texts it shows.
 * Run: mvn test -Dtest=Start
 */
@RunWith(StubRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	public void start() throws Exception {
		AppRunner app = new AppRunner();
		System.out.println("stub server: " + AppRunner.server().baseUrl());
		Activity screen = app.launch();
		int n = 1;
		show(screen, n++);
		// A finished screen has handed over to another one, so the loop stops at the first screen
		// that stays open.
		while (screen.isFinishing()) {
			screen = app.follow(screen);
			show(screen, n++);
			if (screen instanceof HelpActivity) {
				// The user pages to the guide's end and presses its start button.
				((ViewPager) screen.findViewById(R.id.jvp_helper)).setCurrentItem(2);
				// Idling the main looper for a simulated second lets the pager's page change
				// finish before the next picture is taken.
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
				show(screen, n++);
				// If this press does not finish the guide, the loop test fails and the run ends on
				// the guide.
				AppRunner.click(screen.findViewById(R.id.ibtn_start_now));
			}
		}
	}

	private static void show(Activity screen, int n) throws Exception {
		File png = new File("target/start-" + n + ".png");
		AppRunner.screenshot(screen, png);
		System.out.println("== screen " + n + ": " + screen.getClass().getName() + " -> " + png);
		for (String text : AppRunner.texts(screen)) {
			System.out.println("   " + text);
		}
	}
}
