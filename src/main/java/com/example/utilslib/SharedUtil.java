/*
 * Every method passes straight through to PreferenceUtils, so both classes read and write the same
 * store. getString returns null for a missing key, getStringOrEmpty returns "" instead, and
 * putBoolean is written with apply like the others.
 */
package com.example.utilslib;

import android.content.Context;
import android.content.SharedPreferences;

/** The same store as PreferenceUtils, under the names some callers use. */
public class SharedUtil {
    public static final String KEY_ID = "user_id";

    public static SharedPreferences getPreferences(Context context) {
        return PreferenceUtils.getPreferences(context);
    }

    public static void putString(Context context, String key, String value) {
        PreferenceUtils.putString(context, key, value);
    }

    public static String getString(Context context, String key) {
        return PreferenceUtils.getString(context, key);
    }

    public static String getStringOrEmpty(Context context, String key) {
        return PreferenceUtils.getStringOrEmpty(context, key);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        PreferenceUtils.putBoolean(context, key, value);
    }
}
