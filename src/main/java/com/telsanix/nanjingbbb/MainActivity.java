/*
 * Hosts the tuner fragment as the activity's whole content and asks Android for RECORD_AUDIO on
 * the fragment's behalf. onCreate sets the music volume, reuses the fragment already attached to
 * android.R.id.content or adds a new one, and registers itself as that fragment's listener. The
 * fragment calls initPermission, and a refused answer is stored under PERMISSION_REFUSE in the
 * shared settings.
 */
package com.telsanix.nanjingbbb;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentActivity;

import com.telsanix.nanjingbbb.constant.Constant;
import com.telsanix.nanjingbbb.fragment.TunerFragment;
import com.telsanix.nanjingbbb.interfaces.TunerFrLisenter;
import com.telsanix.nanjingbbb.utils.AudioHelper;
import com.telsanix.nanjingbbb.utils.SharedPreferencesUtils;

/**
 * The launcher activity: shows the tuner screen and asks Android for RECORD_AUDIO on its behalf.
 */
public class MainActivity extends FragmentActivity implements TunerFrLisenter {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AudioHelper.setMusicVolume(this);
        // Looking the fragment up first stops a recreated activity from adding a second tuner on
        // top of the one the fragment manager restored.
        TunerFragment fragment = (TunerFragment) getSupportFragmentManager().findFragmentById(android.R.id.content);
        if (fragment == null) {
            fragment = new TunerFragment();
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
        }
        // Set on both paths because a restored fragment is a new instance with no listener yet.
        fragment.setLisenter(this);
    }

    @Override
    public void initPermission() {
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO},
                TunerFragment.RECORD_AUDIO_PERMISSION);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty result array, which Android gives when the request is interrupted, is stored as
        // a refusal too.
        if (requestCode == TunerFragment.RECORD_AUDIO_PERMISSION
                && (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED)) {
            SharedPreferencesUtils.saveBooleanData(this, Constant.PERMISSION_REFUSE, true);
        }
    }
}
