package com.telsanix.nanjingbbb.tuningmodel;

/**
 * A note's letter, with its place in the octave in semitones above C.
 */
public enum NoteName {
    C("C", 0), D("D", 2), E("E", 4), F("F", 5), G("G", 7), A("A", 9), B("B", 11);

    private final String scientific;
    private final int semitone;

    NoteName(String scientific, int semitone) {
        this.scientific = scientific;
        this.semitone = semitone;
    }

    public String getScientific() {
        return scientific;
    }

    public int getSemitone() {
        return semitone;
    }
}
