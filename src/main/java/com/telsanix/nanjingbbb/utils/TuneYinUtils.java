package com.telsanix.nanjingbbb.utils;

import java.util.Arrays;

public class TuneYinUtils {
    private static final String[] NAMES = {"C", "C#", "D", "D#", "E", "F", "F#", "G", "G#", "A", "A#", "B"};

    /**
     * The note's neighbours: two below, the note itself, two above, round the octave (B is followed
     * by C).
     */
    public static String[] getYin(String name) {
        int index = Arrays.asList(NAMES).indexOf(name);
        String[] yin = new String[5];
        for (int i = 0; i < 5; i++) {
            yin[i] = NAMES[(index + i - 2 + NAMES.length) % NAMES.length];
        }
        return yin;
    }
}
