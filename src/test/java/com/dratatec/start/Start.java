package com.dratatec.start;

import java.io.File;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

import com.dratatec.cantinbooking.AppRunner;
import com.dratatec.cantinbooking.StubRunner;

/**
 * The start: Robolectric is the host. It starts the stub server, points HOST at it, starts the
 * app from the manifest's launcher intent, follows each screen that the app opens by itself,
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
		while (screen.isFinishing()) {
			screen = app.follow(screen);
			show(screen, n++);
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
