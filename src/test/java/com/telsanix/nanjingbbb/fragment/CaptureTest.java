/*
 * Runs live tuning end to end under Robolectric, with a generated sine wave as the microphone. The
 * tone's frequency sits in toneHz, which a test may change while capture keeps reading. The tests
 * poll the main looper until the screen shows the expected frequency, neighbours, string selection
 * or pointer. Before each test RECORD_AUDIO is granted and the source installed; tearDown pauses
 * the activity and waits for TunerFragment.IS_RECORDING to clear before destroying it.
 */
package com.telsanix.nanjingbbb.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import com.telsanix.nanjingbbb.MainActivity;
import com.telsanix.nanjingbbb.R;
import com.telsanix.nanjingbbb.constant.Constant;
import com.telsanix.nanjingbbb.utils.SharedPreferencesUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioRecord;

import java.util.function.BooleanSupplier;

/** Live tuning from the launcher activity, with a synthetic tone at the microphone. */
@RunWith(RobolectricTestRunner.class)
public class CaptureTest {
    /**
     * volatile because the test thread changes it while the thread reading audio reads it.
     */
    private static volatile double toneHz;
    /** Samples given so far: Robolectric asks the provider for a source at each read. */
    private static long sample;
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void microphone() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        ShadowAudioRecord.setSourceProvider(record -> new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] audioData, int offset, int size, boolean isBlocking) {
                // Writes 16-bit little-endian PCM at 44100 samples per second and amplitude 8000.
                // The running sample counter keeps the sine continuous across reads. A trailing
                // odd byte is left unwritten.
                for (int i = offset; i + 1 < offset + size; i += 2, sample++) {
                    // At 196 Hz one period spans 44100 / 196 = 225 samples.
                    short value = (short) (8000 * Math.sin(2 * Math.PI * toneHz * sample / 44100));
                    audioData[i] = (byte) value;
                    audioData[i + 1] = (byte) (value >> 8);
                }
                try {
                    Thread.sleep(1);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                // Reports the whole request as filled.
                return size;
            }
        });
    }

    @After
    public void tearDown() {
        controller.pause();
        // Waits for capture to stop after the pause before destroying, so no test ends with
        // recording still marked on.
        waitFor(() -> !TunerFragment.IS_RECORDING);
        controller.stop().destroy();
    }

    private void start(double hz) {
        toneHz = hz;
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    private TunerFragment fragment() {
        return (TunerFragment) activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    private static void waitFor(BooleanSupplier condition) {
        // Polls every 20 ms for up to 10 seconds, idling the main looper first so posted screen
        // updates run before each check.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Waits until the shown frequency is within 1 Hz of hz. */
    private void waitForFrequency(double hz) {
        waitFor(() -> {
            String shown = text(R.id.activity_main_fb);
            // Expects a number followed by HZ and accepts it within 1 Hz, so slight
            // pitch-detection error passes.
            return shown.endsWith("HZ") && Math.abs(Double.parseDouble(shown.replace("HZ", "")) - hz) < 1;
        });
    }

    private void assertNeighbours(String... names) {
        // Only the two names on each side are checked, not the centre note.
        assertEquals(names[0], text(R.id.activity_main_yin_left1));
        assertEquals(names[1], text(R.id.activity_main_yin_left2));
        assertEquals(names[2], text(R.id.activity_main_yin_right1));
        assertEquals(names[3], text(R.id.activity_main_yin_right2));
    }

    private boolean selected(int id) {
        return activity.findViewById(id).isSelected();
    }

    @Test
    public void toneShowsNeighboursFrequencyAndPointer() {
        start(196);
        waitForFrequency(196);
        // 196 Hz is G3, with F and F# below and G# and A above.
        assertNeighbours("F", "F#", "G#", "A");
        // At least one pointer image has been added to the trail.
        assertTrue(((ViewGroup) activity.findViewById(R.id.activity_main_auto_frame)).getChildCount() > 0);
    }

    @Test
    public void autoModeSelectsUkuleleStringOfDetectedLetter() {
        start(440);
        // 440 Hz, A4, selects the ukulele A string in auto mode.
        waitFor(() -> selected(R.id.activity_main_ykll_right_a));

        toneHz = 261.6;
        // 261.6 Hz, C4, moves the selection to C and clears A.
        waitFor(() -> selected(R.id.activity_main_ykll_left_c));
        assertFalse(selected(R.id.activity_main_ykll_right_a));

        toneHz = 293.7;
        // 293.7 Hz is D4, a letter with no ukulele string, so no string stays selected once it
        // shows.
        waitForFrequency(293.7);
        for (int id : new int[]{R.id.activity_main_ykll_left_c, R.id.activity_main_ykll_left_g,
                R.id.activity_main_ykll_right_e, R.id.activity_main_ykll_right_a}) {
            assertFalse(selected(id));
        }
    }

    @Test
    public void frozenDisplayDropsReadingsUntilResumed() throws InterruptedException {
        start(196);
        waitForFrequency(196);
        String shown = text(R.id.activity_main_fb);

        // setMemeber(false) freezes the display and shows zz_down.
        fragment().setMemeber(false);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.activity_main_zz_down).getVisibility());
        toneHz = 440;
        // About one second of a 440 Hz tone must leave the shown frequency unchanged.
        for (int i = 0; i < 50; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(shown, text(R.id.activity_main_fb));

        // Unfreezing hides zz_down again, and readings move on to 440 Hz.
        fragment().setMemeber(true);
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.activity_main_zz_down).getVisibility());
        waitForFrequency(440);
    }

    @Test
    public void storedReferencePitchSetsWhatIsInTune() {
        // Stored before start so the fragment reads 432 Hz as its reference pitch when it starts.
        RuntimeEnvironment.getApplication().getSharedPreferences(TunerFragment.PREFS_FILE, Context.MODE_PRIVATE)
                .edit().putInt(TunerFragment.REFERENCE_PITCH, 432).commit();
        start(432);
        waitForFrequency(432);
        // At reference 432, a 432 Hz tone is A4 in tune: G, G# below and A#, B above.
        assertNeighbours("G", "G#", "A#", "B");
        ViewGroup pointers = activity.findViewById(R.id.activity_main_auto_frame);
        ImageView newest = (ImageView) pointers.getChildAt(pointers.getChildCount() - 1);
        // No colour filter means the pointer was added as TYPE_IN_TUNE, the only type
        // AutoFrameLayout leaves unfiltered.
        assertNull(newest.getColorFilter());
    }

    @Test
    public void tuneSwitchStartsAndStopsCaptureAtOnce() {
        RuntimeEnvironment.getApplication().getSharedPreferences(SharedPreferencesUtils.FILE_NAME, Context.MODE_PRIVATE)
                .edit().putBoolean(Constant.isTune, false).commit();
        start(196);
        Switch tuneSwitch = activity.findViewById(R.id.activity_main_tune_auto);
        assertEquals("开始调音", text(R.id.activity_main_tune_txt));
        assertFalse(TunerFragment.IS_RECORDING);

        tuneSwitch.setChecked(true);
        // Turning the switch on changes the label to 停止调音 at once, and readings start to arrive.
        assertEquals("停止调音", text(R.id.activity_main_tune_txt));
        waitForFrequency(196);

        // Turning it off restores 开始调音 at once, and capture then stops.
        tuneSwitch.setChecked(false);
        assertEquals("开始调音", text(R.id.activity_main_tune_txt));
        waitFor(() -> !TunerFragment.IS_RECORDING);
    }
}
