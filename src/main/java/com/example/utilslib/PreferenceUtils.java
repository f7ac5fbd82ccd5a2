package com.example.utilslib;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's one preference store. getString defaults to null, getStringOrEmpty to "";
 * getBoolean takes its default.
 */
public class PreferenceUtils {
    public static final String NAME = "zhaowoyou";

    public static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static void putString(Context context, String key, String value) {
        getPreferences(context).edit().putString(key, value).apply();
    }

    /** Counts such as fans and starLevel are stored as ints, the form they are read in. */
    public static void putInt(Context context, String key, int value) {
        getPreferences(context).edit().putInt(key, value).apply();
    }

    public static String getString(Context context, String key) {
        return getPreferences(context).getString(key, null);
    }

    public static String getStringOrEmpty(Context context, String key) {
        return getPreferences(context).getString(key, "");
    }

    public static void putBoolean(Context context, String key, boolean value) {
        getPreferences(context).edit().putBoolean(key, value).apply();
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return getPreferences(context).getBoolean(key, defValue);
    }
}
