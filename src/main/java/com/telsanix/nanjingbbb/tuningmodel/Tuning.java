package com.telsanix.nanjingbbb.tuningmodel;

/**
 * The notes that readings are matched against.
 */
public class Tuning {
    private final Note[] notes;

    public Tuning(Note[] notes) {
        this.notes = notes;
    }

    public Note[] getNotes() {
        return notes;
    }
}
