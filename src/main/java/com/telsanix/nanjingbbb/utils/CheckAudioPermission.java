/*
 * Reports whether a permission, RECORD_AUDIO through the first helper, is granted, by comparing
 * ContextCompat.checkSelfPermission's answer with PERMISSION_GRANTED.
 */
package com.telsanix.nanjingbbb.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

public class CheckAudioPermission {
    /** Whether the app may record from the microphone. */
    public static boolean checkRecordPermission(Context context) {
        return checkPermission(context, Manifest.permission.RECORD_AUDIO);
    }

    public static boolean checkPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }
}
