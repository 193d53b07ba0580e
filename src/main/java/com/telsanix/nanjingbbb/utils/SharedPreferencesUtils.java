/*
 * Reads and writes booleans and strings in the private preferences file config, so callers with
 * any Context of the app share the same values.
 */
package com.telsanix.nanjingbbb.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings (Constant's keys), in one private preferences file.
 */
public class SharedPreferencesUtils {
    public static final String FILE_NAME = "config";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static boolean getBooleanData(Context context, String key, boolean defValue) {
        return prefs(context).getBoolean(key, defValue);
    }

    public static void saveBooleanData(Context context, String key, boolean value) {
        // apply() updates the in-memory values at once and writes to disk in the background.
        prefs(context).edit().putBoolean(key, value).apply();
    }

    public static String getStringData(Context context, String key, String defValue) {
        return prefs(context).getString(key, defValue);
    }
}
