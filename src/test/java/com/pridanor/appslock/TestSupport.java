package com.pridanor.appslock;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.ListView;

import java.io.File;
import java.util.concurrent.Callable;

import org.robolectric.shadows.ShadowDialog;

import themeserver.ThemeServer;

/* What the tests and the start share: the theme server stand-in, and waiting for the app's own threads. */
public class TestSupport {

	private static ThemeServer server;

	/* Starts the stand-in on stubs/themeserver once, and points the JVM's HTTP proxy at it. */
	public static synchronized void startThemeServer() throws Exception {
		if (server == null) {
			server = new ThemeServer(0, new File("stubs/themeserver"));
			System.setProperty("http.proxyHost", "127.0.0.1");
			System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
		}
	}

	/* Runs the main looper until done, while the app's background threads work. */
	public static void waitFor(Callable<Boolean> done) throws Exception {
		for (int tries = 0; !done.call(); tries++) {
			if (tries > 1000) {
				throw new AssertionError("timed out");
			}
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}

	/* Waits until the latest dialog, a task's progress dialog, is gone. */
	public static void waitForProgress() throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				Dialog dialog = ShadowDialog.getLatestDialog();
				return dialog == null || !dialog.isShowing();
			}
		});
	}

	public static void clickItem(ListView list, int position) {
		list.performItemClick(list.getAdapter().getView(position, null, list), position, 0);
		shadowOf(Looper.getMainLooper()).idle();
	}
}
