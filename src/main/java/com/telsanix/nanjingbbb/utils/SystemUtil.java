package com.telsanix.nanjingbbb.utils;

import android.util.Log;

public class SystemUtil {
    private static final String TAG = "nanjingbbb";

    /** Writes one debug line to the log. */
    public static void print(String msg) {
        Log.d(TAG, msg);
    }
}
