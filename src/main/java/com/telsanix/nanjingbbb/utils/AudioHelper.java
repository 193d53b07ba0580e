/*
 * Sets the device's music stream to seventy percent of its maximum volume.
 */
package com.telsanix.nanjingbbb.utils;

import android.content.Context;
import android.media.AudioManager;

public class AudioHelper {
    public static void setMusicVolume(Context context) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // The cast truncates, so a maximum of 15 gives 10.5, then 10.
        int newVolume = (int) (maxVolume * 0.7f);
        if (audioManager != null) {
            // Flags of zero change the level without showing the volume panel.
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
                    newVolume, 0);
        }
    }
}
