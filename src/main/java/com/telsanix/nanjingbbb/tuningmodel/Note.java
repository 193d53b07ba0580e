package com.telsanix.nanjingbbb.tuningmodel;

/**
 * A note of the equal-tempered scale, such as A4 or C#3.
 */
public class Note {
    private final NoteName name;
    private final boolean sharp;
    private final int octave;

    public Note(NoteName name, boolean sharp, int octave) {
        this.name = name;
        this.sharp = sharp;
        this.octave = octave;
    }

    public NoteName getName() {
        return name;
    }

    /** "#" for a sharp, else "". */
    public String getSign() {
        return sharp ? "#" : "";
    }

    public int getOctave() {
        return octave;
    }

    /** Semitones above C0. */
    public int getSemitones() {
        return octave * 12 + name.getSemitone() + (sharp ? 1 : 0);
    }
}
