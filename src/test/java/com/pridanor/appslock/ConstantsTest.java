/*
 * Checks Constants.fetchResources step by step on one context in four states: no theme applied, a
 * theme applied but not installed, installed without the drawable, and installed with it; only the
 * last yields the theme's drawable.
 */
package com.pridanor.appslock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import com.pridanor.appslock.preferences.PreferenceData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

@RunWith(RobolectricTestRunner.class)
public class ConstantsTest {

	@Test
	public void fetchResourcesTakesTheAppliedThemesDrawableElseTheAppsOwn() {
		Context context = RuntimeEnvironment.getApplication();
		// Drawables are compared by ConstantState, since each getDrawable call builds a new object
		// that shares the resource's state.
		Drawable.ConstantState own = context.getResources().getDrawable(R.drawable.k1).getConstantState();
		String theme = "com.example.theme.ocean";

		assertEquals(own, Constants.fetchResources(context, "k1").getConstantState());

		// applied, not installed
		PreferenceData.setPackage(context, theme);
		// The package lookup throws NameNotFoundException, which fetchResources swallows before
		// falling back.
		assertEquals(own, Constants.fetchResources(context, "k1").getConstantState());

		// installed, without a drawable of that name
		PackageInfo info = new PackageInfo();
		info.packageName = theme;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = theme;
		shadowOf(context.getPackageManager()).installPackage(info);
		// Installed but without k1, so the lookup finds nothing and the app's own is used.
		assertEquals(own, Constants.fetchResources(context, "k1").getConstantState());

		// installed, with one
		final Drawable themed = new ColorDrawable(Color.RED);
		Resources app = context.getResources();
		// Registers the Resources the shadow package manager hands out for the theme; this one
		// knows only k1 as a drawable of that package.
		ShadowPackageManager.resources.put(theme, new Resources(app.getAssets(), app.getDisplayMetrics(), app.getConfiguration()) {
			@Override
			public int getIdentifier(String name, String type, String pkg) {
				return name.equals("k1") && type.equals("drawable") && pkg.equals("com.example.theme.ocean") ? 0x7f0f0001 : 0;
			}

			@Override
			public Drawable getDrawable(int id) {
				return id == 0x7f0f0001 ? themed : null;
			}
		});
		// assertSame, because the exact themed object must come back.
		assertSame(themed, Constants.fetchResources(context, "k1"));
	}
}
