package com.telsanix.nanjingbbb.tuningmodel;

/**
 * A reading: the closest note and how far the measured pitch lies from it, in Hz (negative when
 * flat).
 */
public class PitchDifference {
    public final Note closest;
    public final double deviation;

    public PitchDifference(Note closest, double deviation) {
        this.closest = closest;
        this.deviation = deviation;
    }
}
