/*
 * Checks the theme list against the themes that ThemeServer serves from its themes.txt. The same
 * three rows with loaded banners must appear in both the Themes activity and MainActivity's Themes
 * drawer entry. A row's download button must start a VIEW intent, and a "pkgname" extra must store
 * that package through PreferenceData. A server that reports an error, or that answers with a body
 * that isn't JSON, must leave the list without an adapter. All tests share one server, whose port
 * is held in the http.proxyPort system property.
 */
package com.pridanor.appslock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.pridanor.appslock.preferences.PreferenceData;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import themeserver.ThemeServer;

@RunWith(RobolectricTestRunner.class)
public class ThemesTest {

	@Before
	public void setUp() throws Exception {
		// startThemeServer creates the server only on its first call, so this runs before every
		// test but sets the proxy properties just once per JVM.
		TestSupport.startThemeServer();
	}

	/* The served themes' rows, each with its banner once loaded. */
	private static ListView assertListsServedThemes(View root) throws Exception {
		final ListView list = (ListView) root.findViewById(R.id.lvsGroup);
		// The adapter is only set once the fetch finishes, so the helper waits for the progress
		// dialog to close before reading it.
		TestSupport.waitForProgress();
		ListAdapter adapter = list.getAdapter();
		// The expected order follows the server's numbering, name1 to name3, which it assigns in
		// the order of the lines in themes.txt.
		String[] names = { "Ocean", "Sunset", "Forest" };
		assertEquals(names.length, adapter.getCount());
		for (int i = 0; i < names.length; i++) {
			View row = adapter.getView(i, null, list);
			assertEquals(names[i], ((TextView) row.findViewById(R.id.tvGroupName)).getText().toString());
			final View progress = row.findViewById(R.id.progress);
			// Each row's progress view is hidden when its banner arrives. waitFor idles the main
			// looper and sleeps 10 ms per try, failing after about 1000 tries.
			TestSupport.waitFor(new Callable<Boolean>() {
				public Boolean call() {
					return progress.getVisibility() == View.GONE;
				}
			});
			ImageView banner = (ImageView) row.findViewById(R.id.iv_theme_banner);
			// The cast to BitmapDrawable and the width check show that the served banner bytes
			// were decoded into the row's ImageView.
			assertEquals(74, ((BitmapDrawable) banner.getDrawable()).getBitmap().getWidth());
		}
		return list;
	}

	@Test
	public void themesAndTheStartsThemesEntryListTheServedThemes() throws Exception {
		Activity themes = Robolectric.buildActivity(Themes.class).setup().get();
		assertListsServedThemes(themes.getWindow().getDecorView());

		// The Themes drawer entry puts the same lvsGroup list inside MainActivity, so the same
		// helper checks it through that activity's decor view.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		TestSupport.waitForProgress();
		TestSupport.clickItem((ListView) main.findViewById(R.id.left_drawer), 1);
		assertListsServedThemes(main.getWindow().getDecorView());
	}

	@Test
	public void downloadButtonOpensThePlayStorePage() throws Exception {
		Activity themes = Robolectric.buildActivity(Themes.class).setup().get();
		ListView list = assertListsServedThemes(themes.getWindow().getDecorView());
		// Row 1 is "Sunset", so the intent must carry that row's package in its store URL.
		list.getAdapter().getView(1, null, list).findViewById(R.id.download).performClick();

		Intent started = shadowOf(themes).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, started.getAction());
		assertEquals("https://play.google.com/store/apps/details?id=com.example.theme.sunset", started.getDataString());
	}

	@Test
	public void pkgnameAppliesTheTheme() throws Exception {
		// A "pkgname" extra makes the activity apply that theme at start instead of listing
		// themes.
		Intent intent = new Intent().putExtra("pkgname", "com.example.theme.ocean");
		Activity themes = Robolectric.buildActivity(Themes.class, intent).setup().get();
		assertEquals("com.example.theme.ocean", PreferenceData.getPackage(themes));
		assertEquals("Theme Applied", ShadowToast.getTextOfLatestToast());
		// Applying the theme shows a toast and finishes the activity, without waiting for any
		// network result.
		assertTrue(themes.isFinishing());

		intent = new Intent().putExtra("pkgname", "com.example.theme.forest");
		MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		TestSupport.waitForProgress();
		TestSupport.clickItem((ListView) main.findViewById(R.id.left_drawer), 1);
		// Given to MainActivity, the same extra has been applied by the time the Themes entry is
		// opened.
		assertEquals("com.example.theme.forest", PreferenceData.getPackage(main));
	}

	@Test
	public void errorOrGarbageLeavesTheListEmpty() throws Exception {
		// Nothing creates this folder here, so reading its themes.txt throws and the server
		// answers {"error":1}.
		ThemeServer failing = new ThemeServer(0, new File("target/no-themes"));
		HttpServer garbage = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		garbage.createContext("/", new HttpHandler() {
			public void handle(HttpExchange exchange) throws java.io.IOException {
				// The declared length 5 matches the five bytes of "oops<", so the client gets a
				// complete 200 response that can't be parsed.
				exchange.sendResponseHeaders(200, 5);
				exchange.getResponseBody().write("oops<".getBytes());
				exchange.close();
			}
		});
		garbage.start();
		// The shared server's port is saved and put back in finally, so later tests still reach
		// ThemeServer through the proxy.
		String port = System.getProperty("http.proxyPort");
		try {
			// On the first pass the proxy points at the error-reporting server, and on the second
			// at the garbage server.
			for (int serverPort : new int[] { failing.getPort(), garbage.getAddress().getPort() }) {
				System.setProperty("http.proxyPort", String.valueOf(serverPort));
				Activity themes = Robolectric.buildActivity(Themes.class).setup().get();
				TestSupport.waitForProgress();
				// With no usable theme data no adapter is set, and the activity stays open instead
				// of crashing or finishing.
				assertNull(((ListView) themes.findViewById(R.id.lvsGroup)).getAdapter());
				assertTrue(!themes.isFinishing());
			}
		} finally {
			System.setProperty("http.proxyPort", port);
			failing.stop();
			garbage.stop(0);
		}
	}
}
