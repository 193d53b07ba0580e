/*
 * Starts the launcher activity under Robolectric, with no audio source, and checks what the tuner
 * screen shows and does. It covers the permission bar and popup, the start-up music volume, the
 * instrument picked from stored settings, the string buttons with their tones and the auto switch,
 * the tune switch and the default reference pitch. Each test builds a fresh activity through
 * start(), and tearDown destroys it. Views are found by id in the activity, popups through
 * Robolectric's latest popup window, and the tone player by reflection on the fragment.
 */
package com.telsanix.nanjingbbb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.SoundPool;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.Switch;
import android.widget.TextView;

import com.telsanix.nanjingbbb.constant.Constant;
import com.telsanix.nanjingbbb.fragment.TunerFragment;
import com.telsanix.nanjingbbb.tuningmodel.PitchComparator;
import com.telsanix.nanjingbbb.utils.SharedPreferencesUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

/** The tuner screen from the launcher activity, without the microphone. */
@RunWith(RobolectricTestRunner.class)
public class TunerScreenTest {
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    /**
     * The instrument is committed synchronously before setup() because the screen reads it while
     * starting; null leaves it unset, which the ukulele test expects to mean ukulele.
     */
    private void start(String instrument) {
        if (instrument != null) {
            app().getSharedPreferences(SharedPreferencesUtils.FILE_NAME, Context.MODE_PRIVATE).edit()
                    .putString(Constant.yq_type, instrument).commit();
        }
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    @After
    public void tearDown() {
        // Runs the rest of the lifecycle so each test ends with its activity destroyed.
        controller.pause().stop().destroy();
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    private <T extends View> T view(int id) {
        return activity.findViewById(id);
    }

    private SoundPool soundPool() {
        // Reads the fragment's private mSoundPool field so its shadow can tell which raw resources
        // were played.
        return ReflectionHelpers.getField(activity.getSupportFragmentManager().findFragmentById(android.R.id.content), "mSoundPool");
    }

    private PopupWindow clickForPopup(int id) {
        view(id).performClick();
        // Assumes the click showed a popup, and returns the newest popup the application has seen.
        return shadowOf(app()).getLatestPopupWindow();
    }

    private int windows() {
        WindowManager windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        // Counts the views attached through the window manager; a showing popup adds one.
        return ((ShadowWindowManagerImpl) Shadow.extract(windowManager)).getViews().size();
    }

    @Test
    public void startShowsTunerScreenAndPermissionBarUntilGranted() {
        start(null);
        assertEquals(View.VISIBLE, view(R.id.activity_main_display).getVisibility());
        // Without RECORD_AUDIO the permission bar is expected to be visible.
        assertEquals(View.VISIBLE, view(R.id.fragment_tuner_permission_all).getVisibility());
        shadowOf(app()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // A pause and resume after the grant is enough for the bar to hide, so the screen
        // re-checks the permission on resume.
        controller.pause().resume();
        assertEquals(View.GONE, view(R.id.fragment_tuner_permission_all).getVisibility());
    }

    @Test
    public void startSetsMusicVolumeTo70Percent() {
        start(null);
        AudioManager audioManager = (AudioManager) app().getSystemService(Context.AUDIO_SERVICE);
        int max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // With a maximum of 15, for example, the expected volume is (int) 10.5 = 10.
        assertEquals((int) (max * 0.7f), audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void guitarStringSelectsItselfPlaysToneAndSwitchesToManual() {
        start("吉他");
        assertEquals(View.VISIBLE, view(R.id.activity_main_left_all).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.activity_main_right_all).getVisibility());
        assertEquals(View.GONE, view(R.id.activity_main_ykll_left_all).getVisibility());
        // Before any string is picked the auto label reads 自动.
        assertEquals("自动", ((TextView) view(R.id.activity_main_auto_txt)).getText().toString());

        view(R.id.activity_main_left_d).performClick();

        assertTrue(view(R.id.activity_main_left_d).isSelected());
        for (int other : new int[]{R.id.activity_main_left_a, R.id.activity_main_left_e,
                R.id.activity_main_right_g, R.id.activity_main_right_b, R.id.activity_main_right_e}) {
            assertFalse(view(other).isSelected());
        }
        // Picking a string plays its tone and turns auto off, with the label 手动.
        assertTrue(shadowOf(soundPool()).wasResourcePlayed(R.raw.d3));
        assertFalse(((Switch) view(R.id.activity_main_auto)).isChecked());
        assertEquals("手动", ((TextView) view(R.id.activity_main_auto_txt)).getText().toString());
        // The D button is stored as 1 in Constant.jtType and its note as D3 in Constant.AUTOTXT.
        assertEquals(1, Constant.jtType);
        assertEquals("D3", Constant.AUTOTXT);

        ((Switch) view(R.id.activity_main_auto)).setChecked(true);
        // Switching auto back on clears the button's selection and the shared note text.
        assertFalse(view(R.id.activity_main_left_d).isSelected());
        assertEquals("", Constant.AUTOTXT);
    }

    @Test
    public void ukuleleIsTheDefaultAndItsStringsPlayTheirTones() {
        start(null);
        // With no stored instrument the ukulele rows show and the guitar rows are gone.
        assertEquals(View.VISIBLE, view(R.id.activity_main_ykll_left_all).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.activity_main_ykll_right_all).getVisibility());
        assertEquals(View.GONE, view(R.id.activity_main_left_all).getVisibility());
        assertEquals(View.GONE, view(R.id.activity_main_right_all).getVisibility());

        view(R.id.activity_main_ykll_right_a).performClick();

        assertTrue(view(R.id.activity_main_ykll_right_a).isSelected());
        assertFalse(view(R.id.activity_main_ykll_left_c).isSelected());
        // The ukulele A string plays the raw resource ua5.
        assertTrue(shadowOf(soundPool()).wasResourcePlayed(R.raw.ua5));
        assertFalse(((Switch) view(R.id.activity_main_auto)).isChecked());
    }

    @Test
    public void storedInstrumentPicksBottomImage() {
        // 贝斯 shows the bs image and hides all four string rows.
        start("贝斯");
        ImageView bottom = view(R.id.activity_main_bottom);
        assertEquals(R.mipmap.bs, shadowOf(bottom.getDrawable()).getCreatedFromResId());
        for (int row : new int[]{R.id.activity_main_left_all, R.id.activity_main_right_all,
                R.id.activity_main_ykll_left_all, R.id.activity_main_ykll_right_all}) {
            assertEquals(View.GONE, view(row).getVisibility());
        }

        app().getSharedPreferences(SharedPreferencesUtils.FILE_NAME, Context.MODE_PRIVATE).edit()
                .putString(Constant.yq_type, "其他乐器").commit();
        // A changed instrument takes effect when the fragment is made visible again: 其他乐器 gives
        // the qtyq image.
        activity.getSupportFragmentManager().findFragmentById(android.R.id.content).setUserVisibleHint(true);
        assertEquals(R.mipmap.qtyq, shadowOf(bottom.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void permissionPopupAsksAndroidThenOffersSettingsAfterRefusal() {
        start(null);
        PopupWindow popup = clickForPopup(R.id.fragment_tuner_permission_start);
        View content = popup.getContentView();
        assertEquals(activity.getString(R.string.pop_permission_content),
                ((TextView) content.findViewById(R.id.pop_permission_content)).getText().toString());
        content.findViewById(R.id.pop_permission_cancle).performClick();
        // The popup shows the permission text, and cancel closes it.
        assertFalse(popup.isShowing());

        content = clickForPopup(R.id.fragment_tuner_permission_start).getContentView();
        // Before any refusal the confirm button reads 确定 and makes the activity request
        // RECORD_AUDIO.
        assertEquals("确定", ((TextView) content.findViewById(R.id.pop_permission_confirm)).getText().toString());
        content.findViewById(R.id.pop_permission_confirm).performClick();
        assertEquals(Manifest.permission.RECORD_AUDIO,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);

        // A result of −1 (PERMISSION_DENIED) is fed straight to the activity, which stores the
        // refusal.
        activity.onRequestPermissionsResult(TunerFragment.RECORD_AUDIO_PERMISSION,
                new String[]{Manifest.permission.RECORD_AUDIO}, new int[]{-1});
        content = clickForPopup(R.id.fragment_tuner_permission_start).getContentView();
        TextView confirm = content.findViewById(R.id.pop_permission_confirm);
        // After a refusal the confirm button reads 前往设置 and opens the app's details page in the
        // system settings.
        assertEquals("前往设置", confirm.getText().toString());
        confirm.performClick();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:com.telsanix.nanjingbbb", settings.getDataString());
    }

    @Test
    public void tuneSwitchWithoutPermissionShowsOnePopupAndStaysOff() {
        start(null);
        // Counted first so the test can show exactly one popup window is added and then removed.
        int before = windows();
        Switch tuneSwitch = view(R.id.activity_main_tune_auto);

        tuneSwitch.setChecked(true);

        assertEquals(before + 1, windows());
        // Without the permission the switch flips back off and its label stays 开始调音.
        assertFalse(tuneSwitch.isChecked());
        assertEquals("开始调音", ((TextView) view(R.id.activity_main_tune_txt)).getText().toString());
        shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.pop_permission_cancle).performClick();
        assertEquals(before, windows());
    }

    @Test
    public void referencePitchDefaultsTo440() {
        start(null);
        assertEquals(440, TunerFragment.getReferencePitch());
        // 440 Hz is exactly A4, so its deviation is 0.
        assertEquals(0, PitchComparator.retrieveNote(440f).deviation, 0.001);
    }
}
