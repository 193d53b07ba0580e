package com.telsanix.nanjingbbb.utils;

import com.telsanix.nanjingbbb.tuningmodel.Note;
import com.telsanix.nanjingbbb.tuningmodel.PitchDifference;

import java.util.Arrays;
import java.util.List;

public class NoteUtil {
    /** The guitar's open strings, as the string buttons name them. */
    private static final List<String> GUITAR_STRINGS = Arrays.asList("E2", "A2", "D3", "G3", "B3", "E4");

    /** Whether the reading's closest note is one of the guitar's open strings. */
    public static boolean isContans(PitchDifference diff) {
        Note note = diff.closest;
        return GUITAR_STRINGS.contains(note.getName().getScientific() + note.getSign() + note.getOctave());
    }
}
