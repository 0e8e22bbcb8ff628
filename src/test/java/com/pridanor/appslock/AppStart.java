package com.pridanor.appslock;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;

import java.io.FileOutputStream;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

/* The start: runs the app under Robolectric, its host, on a device with storage, with the theme
 * server stand-in running; opens MainActivity and saves its window as target/start.png, then its
 * Themes entry as target/start-themes.png. Not a test (surefire leaves it out): see README. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	@Test
	public void start() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		TestSupport.startThemeServer();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		TestSupport.waitForProgress();
		screenshot(main, "target/start.png");

		final ListView drawer = (ListView) main.findViewById(R.id.left_drawer);
		TestSupport.clickItem(drawer, 1);
		TestSupport.waitForProgress();
		final ListView themes = (ListView) main.findViewById(R.id.lvsGroup);
		TestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				for (int i = 0; i < themes.getChildCount(); i++) {
					if (themes.getChildAt(i).findViewById(R.id.progress).getVisibility() != View.GONE) {
						return false;
					}
				}
				return themes.getChildCount() > 0;
			}
		});
		screenshot(main, "target/start-themes.png");
	}

	private static void screenshot(Activity activity, String path) throws Exception {
		View root = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		FileOutputStream out = new FileOutputStream(path);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("saved " + path);
	}
}
