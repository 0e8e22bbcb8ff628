package com.pridanor.appslock;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import com.pridanor.appslock.preferences.PreferenceData;

public class Constants {

	/* The drawable called name: from the applied theme's package when it is
	 * installed and has one, else the app's own. */
	public static Drawable fetchResources(Context context, String name) {
		String pkgName = PreferenceData.getPackage(context);
		if (!pkgName.equals("nodata")) {
			try {
				Resources res = context.getPackageManager().getResourcesForApplication(pkgName);
				int id = res.getIdentifier(name, "drawable", pkgName);
				if (id != 0) {
					return res.getDrawable(id);
				}
			} catch (PackageManager.NameNotFoundException e) {
			}
		}
		Resources res = context.getResources();
		return res.getDrawable(res.getIdentifier(name, "drawable", context.getPackageName()));
	}
}
