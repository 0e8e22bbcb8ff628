/*
 * Drives the lock settings end to end under Robolectric: the drawer's Settings row opens
 * CustomDialogClass, its Password or Pattern button leads through DialogActivity's recovery code
 * prompt to LockService's create window, and its hide button disables the MainActivity component
 * after confirmation. The helpers share the main and service fields, which openSettings and
 * newLock fill, and read windows back from the shadow window manager. The tests check toasts,
 * saved preferences, which windows remain and component enabled state.
 */
package com.pridanor.appslock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.pridanor.appslock.lock.LockService;
import com.pridanor.appslock.mypreferences.PreferenceData;
import com.pridanor.appslock.ui.CustomDialogClass;
import com.pridanor.appslock.ui.DialogActivity;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

@RunWith(RobolectricTestRunner.class)
public class LockSettingsTest {

	private MainActivity main;
	private LockService service;

	/* The start's Settings entry: the lock settings dialog. */
	private CustomDialogClass openSettings() throws Exception {
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		TestSupport.waitForProgress();
		// Row 2 falls to selectItem's default branch, which shows the settings dialog.
		TestSupport.clickItem((ListView) main.findViewById(R.id.left_drawer), 2);
		return (CustomDialogClass) ShadowDialog.getLatestDialog();
	}

	/* Answers DialogActivity's recovery code dialog with code and Ok. */
	private static DialogActivity answerRecoveryCode(Intent intent, String code) {
		DialogActivity activity = Robolectric.buildActivity(DialogActivity.class, intent).setup().get();
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		// The alert's custom view is the code field itself.
		EditText input = (EditText) shadowOf(alert).getView();
		// With type 0 the prompt must open already showing the stored recovery code.
		if (intent.getIntExtra("type", -1) == 0) {
			assertEquals(PreferenceData.getRecovery(activity), input.getText().toString());
		}
		input.setText(code);
		alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling runs the work the click posted to the main looper before the caller inspects the
		// result.
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	/* Password or Pattern in the settings, recovery code 4321: the create screen that LockService shows. */
	private ViewGroup newLock(int button) throws Exception {
		openSettings().findViewById(button).performClick();
		// The settings button starts DialogActivity from MainActivity, and that intent is answered
		// here with the new recovery code.
		DialogActivity activity = answerRecoveryCode(shadowOf(main).getNextStartedActivity(), "4321");
		assertEquals("4321", PreferenceData.getRecovery(activity));
		assertTrue(activity.isFinishing());

		// The service is built from the intent DialogActivity started; startCommand runs
		// onStartCommand, which adds the create window.
		service = Robolectric.buildService(LockService.class, shadowOf(activity).getNextStartedService())
				.create().startCommand(0, 1).get();
		shadowOf(Looper.getMainLooper()).idle();
		List<View> windows = windows();
		// Views come back in the order they were added, so the last is the create screen.
		return (ViewGroup) windows.get(windows.size() - 1);
	}

	private static List<View> windows() {
		WindowManager windowManager = (WindowManager) org.robolectric.RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
		return ((ShadowWindowManagerImpl) Shadow.extract(windowManager)).getViews();
	}

	/**
	 * Returns the first direct child of that type; the create screen holds a title, then the field
	 * or pattern view, then the OK button.
	 */
	private static <T extends View> T child(ViewGroup screen, Class<T> type) {
		for (int i = 0; i < screen.getChildCount(); i++) {
			if (type.isInstance(screen.getChildAt(i))) {
				return type.cast(screen.getChildAt(i));
			}
		}
		throw new AssertionError("no " + type);
	}

	private static SharedPreferences preferences() {
		return PreferenceManager.getDefaultSharedPreferences(org.robolectric.RuntimeEnvironment.getApplication());
	}

	@Test
	public void passwordIsCreatedAfterTheRecoveryCode() throws Exception {
		ViewGroup screen = newLock(R.id.btn_password);
		// OK on an empty field shows a toast and leaves the window up.
		child(screen, Button.class).performClick();
		assertEquals("Enter a password", ShadowToast.getTextOfLatestToast());
		assertTrue(windows().contains(screen));

		child(screen, EditText.class).setText("secret");
		child(screen, Button.class).performClick();
		assertEquals("pass", preferences().getString(LockService.PREF_LOCK_TYPE, null));
		assertEquals("secret", preferences().getString(LockService.PREF_LOCK_CODE, null));
		assertFalse(windows().contains(screen));
		// Saving the lock removes the window and stops the service.
		assertTrue(shadowOf(service).isStoppedBySelf());
	}

	private static void drag(View pattern, int... dots) {
		// Both axes use the width, as PatternView is square.
		float cell = pattern.getWidth() / 3f;
		long now = SystemClock.uptimeMillis();
		for (int i = 0; i < dots.length; i++) {
			// Each step touches a dot's centre, so dot 5 is x = 2.5 cells, y = 1.5 cells; the
			// first event is a down, which starts a new pattern, and the rest are moves.
			float x = (dots[i] % 3 + 0.5f) * cell, y = (dots[i] / 3 + 0.5f) * cell;
			pattern.dispatchTouchEvent(MotionEvent.obtain(now, now, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, y, 0));
		}
	}

	@Test
	public void patternIsCreatedAfterTheRecoveryCode() throws Exception {
		ViewGroup screen = newLock(R.id.btn_pattern);
		// Child 0 is the title; a non-zero width shows layout has run, which the drag's
		// coordinates depend on.
		View pattern = screen.getChildAt(1);
		assertTrue(pattern.getWidth() > 0);

		// Three dots are one short of the minimum.
		drag(pattern, 0, 1, 2);
		child(screen, Button.class).performClick();
		assertEquals("Connect at least 4 dots", ShadowToast.getTextOfLatestToast());
		assertTrue(windows().contains(screen));

		drag(pattern, 0, 4, 8, 5);
		child(screen, Button.class).performClick();
		assertEquals("pattern", preferences().getString(LockService.PREF_LOCK_TYPE, null));
		// The dot indices joined in drag order.
		assertEquals("0485", preferences().getString(LockService.PREF_LOCK_CODE, null));
		assertFalse(windows().contains(screen));
	}

	@Test
	public void enteredRecoveryCodeOpensSettingsOrCloses() {
		Intent intent = new Intent().putExtra("type", 1);
		// The test treats 1234 as the right code and 9999 as a wrong one.
		answerRecoveryCode(intent, "1234");
		assertTrue(ShadowDialog.getLatestDialog() instanceof CustomDialogClass);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());

		DialogActivity activity = answerRecoveryCode(intent, "9999");
		assertEquals("Wrong Recevery Code", ShadowToast.getTextOfLatestToast());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void hideConfirmedDisablesTheLauncher() throws Exception {
		PackageManager packageManager = org.robolectric.RuntimeEnvironment.getApplication().getPackageManager();
		// No comes first: once Yes disables the launcher nothing here enables it again, so a later
		// No could not be told apart.
		for (boolean yes : new boolean[] { false, true }) {
			openSettings().findViewById(R.id.btn_hide).performClick();
			ShadowAlertDialog.getLatestAlertDialog().getButton(yes ? AlertDialog.BUTTON_POSITIVE : AlertDialog.BUTTON_NEGATIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			int state = packageManager.getComponentEnabledSetting(main.getComponentName());
			assertEquals(yes, state == PackageManager.COMPONENT_ENABLED_STATE_DISABLED);
		}
	}

	@Test
	public void hideAfterTheRecoveryCodeDisablesTheLauncher() {
		DialogActivity activity = answerRecoveryCode(new Intent().putExtra("type", 1), "1234");
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_hide).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		PackageManager packageManager = activity.getPackageManager();
		assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
				packageManager.getComponentEnabledSetting(new ComponentName(activity, MainActivity.class)));
		// Only MainActivity is hidden; the DialogActivity component stays enabled.
		assertFalse(packageManager.getComponentEnabledSetting(activity.getComponentName()) == PackageManager.COMPONENT_ENABLED_STATE_DISABLED);
	}
}
