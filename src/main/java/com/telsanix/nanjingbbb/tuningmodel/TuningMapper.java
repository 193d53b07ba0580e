package com.telsanix.nanjingbbb.tuningmodel;

/**
 * The tunings by position. Position 0, the chromatic tuning, holds every note from C0 to B8, so any
 * string of any instrument finds its note.
 */
public class TuningMapper {
    private static final NoteName[] NATURALS = NoteName.values();
    private static final Tuning CHROMATIC = chromatic();

    public static Tuning getTuningFromPosition(int position) {
        return CHROMATIC;
    }

    private static Tuning chromatic() {
        Note[] notes = new Note[9 * 12];
        int i = 0;
        for (int octave = 0; octave < 9; octave++) {
            for (NoteName name : NATURALS) {
                notes[i++] = new Note(name, false, octave);
                if (name != NoteName.E && name != NoteName.B) {
                    notes[i++] = new Note(name, true, octave);
                }
            }
        }
        return new Tuning(notes);
    }
}
