/*
 * Stores and reads the recovery code in the default shared preferences. The key comes from a
 * string resource, so writer and reader must resolve the same resource.
 */
package com.pridanor.appslock.mypreferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.pridanor.appslock.R;

public class PreferenceData {
    public static SharedPreferences getSharedPreferences(Context ctx) {
        return PreferenceManager.getDefaultSharedPreferences(ctx);
    }

    public static void setRecovery(Context ctx, String code) {
        SharedPreferences.Editor editor = getSharedPreferences(ctx).edit();
        editor.putString(ctx.getResources().getString(R.string.pref_key_recovery_code), code);
        editor.commit();
    }

    public static String getRecovery(Context ctx) {
        // When no code has been saved yet, the fallback "1234" is returned; DialogActivity both
        // prefills and checks against this value.
        return getSharedPreferences(ctx).getString(ctx.getResources().getString(R.string.pref_key_recovery_code), "1234");

    }
}
