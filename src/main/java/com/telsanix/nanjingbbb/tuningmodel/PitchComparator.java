package com.telsanix.nanjingbbb.tuningmodel;

import com.telsanix.nanjingbbb.fragment.TunerFragment;
import com.telsanix.nanjingbbb.tuning.NoteFrequencyCalculator;

public class PitchComparator {

    /**
     * The note of the current tuning closest to the pitch, at the current reference pitch, and the
     * pitch's distance from it in Hz.
     */
    public static PitchDifference retrieveNote(float pitch) {
        NoteFrequencyCalculator calculator = new NoteFrequencyCalculator(TunerFragment.getReferencePitch());
        Note closest = null;
        double deviation = Double.MAX_VALUE;
        for (Note note : TunerFragment.getCurrentTuning().getNotes()) {
            double difference = pitch - calculator.getFrequency(note);
            if (Math.abs(difference) < Math.abs(deviation)) {
                closest = note;
                deviation = difference;
            }
        }
        return new PitchDifference(closest, deviation);
    }
}
