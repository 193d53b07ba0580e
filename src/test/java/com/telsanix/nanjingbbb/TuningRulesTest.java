/*
 * Checks the tuning arithmetic: equal-tempered frequencies at two reference pitches, the
 * closest-note search with its Hz deviation, majority-note averaging, and the five-name neighbour
 * window. Starting the activity before each test sets TunerFragment's reference pitch, which
 * PitchComparator reads, to its default of 440 Hz.
 */
package com.telsanix.nanjingbbb;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.telsanix.nanjingbbb.tuning.NoteFrequencyCalculator;
import com.telsanix.nanjingbbb.tuningmodel.NoteName;
import com.telsanix.nanjingbbb.tuningmodel.Note;
import com.telsanix.nanjingbbb.tuningmodel.PitchComparator;
import com.telsanix.nanjingbbb.tuningmodel.PitchDifference;
import com.telsanix.nanjingbbb.tuningmodel.Sampler;
import com.telsanix.nanjingbbb.utils.TuneYinUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The rules that readings rest on, at the reference pitch the started app sets (440 Hz). */
@RunWith(RobolectricTestRunner.class)
public class TuningRulesTest {

    @Before
    public void startApp() {
        Robolectric.buildActivity(MainActivity.class).setup();
    }

    private static String name(Note note) {
        // Builds names such as G#4 the way TunerView names a reading.
        return note.getName().getScientific() + note.getSign() + note.getOctave();
    }

    @Test
    public void noteFrequenciesFollowTheReferencePitch() {
        assertEquals(440, new NoteFrequencyCalculator(440).getFrequency(new Note(NoteName.A, false, 4)), 1e-9);
        // E2 lies 29 semitones below A4: 440·2^(−29/12) ≈ 82.407.
        assertEquals(82.407, new NoteFrequencyCalculator(440).getFrequency(new Note(NoteName.E, false, 2)), 0.001);
        assertEquals(277.183, new NoteFrequencyCalculator(440).getFrequency(new Note(NoteName.C, true, 4)), 0.001);
        // C4 lies 9 semitones below A4: 432·2^(−9/12) ≈ 256.869.
        assertEquals(256.869, new NoteFrequencyCalculator(432).getFrequency(new Note(NoteName.C, false, 4)), 0.001);
    }

    @Test
    public void closestNoteAndDeviationInHz() {
        PitchDifference sharpA = PitchComparator.retrieveNote(445f);
        assertEquals("A4", name(sharpA.closest));
        assertEquals(5, sharpA.deviation, 0.001);

        PitchDifference flatE = PitchComparator.retrieveNote(81f);
        assertEquals("E2", name(flatE.closest));
        // 81 Hz lies 1.407 Hz under E2, so the deviation is negative.
        assertEquals(81 - 82.407, flatE.deviation, 0.001);

        // 427 Hz lies nearer G#4 (415.3 Hz) than A4.
        assertEquals("G#4", name(PitchComparator.retrieveNote(427f).closest));
    }

    @Test
    public void averageTakesTheMostFrequentNoteAndItsMeanDeviation() {
        // 441 and 443 Hz match A4 (+1 and +3 Hz); 470 Hz matches A#4 (≈466.16 Hz).
        PitchDifference a1 = PitchComparator.retrieveNote(441f), a3 = PitchComparator.retrieveNote(443f);
        PitchDifference stray = PitchComparator.retrieveNote(470f);
        List<PitchDifference> samples = new ArrayList<>();
        samples.add(stray);
        samples.add(a1);
        samples.add(stray);
        samples.add(a3);
        samples.add(a1);

        // The stray leads 2 to 2 until the last a1, because a tie keeps the earlier leader; A4
        // then wins 3 to 2.
        PitchDifference average = Sampler.calculateAverageDifference(samples);

        // assertSame holds because every reading's note comes from the single chromatic Note
        // array, which Sampler compares by identity.
        assertSame(a1.closest, average.closest);
        // Only the A4 readings count: (1 + 3 + 1) / 3 = 5/3.
        assertEquals(5 / 3.0, average.deviation, 0.001);
    }

    @Test
    public void neighboursWrapRoundTheOctave() {
        assertArrayEquals(new String[]{"F", "F#", "G", "G#", "A"}, TuneYinUtils.getYin("G"));
        // Past B the window wraps to C, and before C it wraps back to A# and B.
        assertArrayEquals(new String[]{"A", "A#", "B", "C", "C#"}, TuneYinUtils.getYin("B"));
        assertArrayEquals(new String[]{"A#", "B", "C", "C#", "D"}, TuneYinUtils.getYin("C"));
    }
}
