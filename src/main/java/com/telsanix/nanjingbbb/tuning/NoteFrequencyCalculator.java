package com.telsanix.nanjingbbb.tuning;

import com.telsanix.nanjingbbb.tuningmodel.Note;

/**
 * Equal-tempered frequencies, with A4 at the reference pitch.
 */
public class NoteFrequencyCalculator {
    private static final int A4_SEMITONES = 4 * 12 + 9;
    private final float referencePitch;

    public NoteFrequencyCalculator(float referencePitch) {
        this.referencePitch = referencePitch;
    }

    /** The note's frequency in Hz. */
    public double getFrequency(Note note) {
        return referencePitch * Math.pow(2, (note.getSemitones() - A4_SEMITONES) / 12.0);
    }
}
