/*
 * Starts MainActivity with the JVM's HTTP proxy already pointed at the local ThemeServer, then
 * checks the navigation drawer and each of its entries. The drawer must have three rows, each with
 * text and a left icon, and the content frame must start on VaultFragment. Row 1 must swap in
 * ThemeFragment, and row 2 must show a CustomDialogClass dialog. After each step that loads data
 * in the background, the test waits for the progress dialog to close.
 */
package com.pridanor.appslock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.TextView;

import com.pridanor.appslock.fragments.ThemeFragment;
import com.pridanor.appslock.fragments.VaultFragment;
import com.pridanor.appslock.ui.CustomDialogClass;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void startShowsDrawerAndVaultThenEachEntry() throws Exception {
		// The server and proxy have to be in place before the activity is built, because the
		// activity's first requests go through that proxy.
		TestSupport.startThemeServer();
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		TestSupport.waitForProgress();

		ListView drawer = (ListView) activity.findViewById(R.id.left_drawer);
		assertEquals(3, drawer.getAdapter().getCount());
		String[] names = { "Vault", "Themes", "Settings" };
		for (int i = 0; i < 3; i++) {
			TextView row = (TextView) drawer.getAdapter().getView(i, null, drawer);
			assertEquals(names[i], row.getText().toString());
			// Index 0 of getCompoundDrawables is the left drawable, so every row must carry an
			// icon before its text.
			assertTrue(row.getCompoundDrawables()[0] != null);
		}
		assertTrue(activity.getFragmentManager().findFragmentById(R.id.content_frame) instanceof VaultFragment);

		TestSupport.clickItem(drawer, 1);
		TestSupport.waitForProgress();
		assertTrue(activity.getFragmentManager().findFragmentById(R.id.content_frame) instanceof ThemeFragment);

		TestSupport.clickItem(drawer, 2);
		// The Settings entry opens a dialog instead of replacing the fragment, so ShadowDialog's
		// latest dialog is checked rather than the content frame.
		assertTrue(ShadowDialog.getLatestDialog() instanceof CustomDialogClass);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}
}
