/*
 * Saves and loads a package name string in the default shared preferences under the fixed key
 * "pkgname".
 */
package com.pridanor.appslock.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class PreferenceData {
    public static SharedPreferences getSharedPreferences(Context ctx) {
        return PreferenceManager.getDefaultSharedPreferences(ctx);
    }

    public static void setPackage(Context ctx, String packagename) {
        SharedPreferences.Editor editor = getSharedPreferences(ctx).edit();
        editor.putString("pkgname", packagename);
        editor.commit();
    }

    public static String getPackage(Context ctx) {
        // An unset value reads as "nodata" rather than null, so callers can compare strings
        // without a null check.
        return getSharedPreferences(ctx).getString("pkgname", "nodata");

    }
}
