package com.telsanix.nanjingbbb.tuningmodel;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Sampler {

    /**
     * The note met most often among the readings, with the mean deviation of the readings of that
     * note; a stray reading of another note does not pull the mean.
     */
    public static PitchDifference calculateAverageDifference(List<PitchDifference> samples) {
        Map<Note, Integer> counts = new HashMap<>();
        Note mostFrequent = null;
        for (PitchDifference sample : samples) {
            int count = counts.merge(sample.closest, 1, Integer::sum);
            if (mostFrequent == null || count > counts.get(mostFrequent)) {
                mostFrequent = sample.closest;
            }
        }
        double sum = 0;
        for (PitchDifference sample : samples) {
            if (sample.closest == mostFrequent) {
                sum += sample.deviation;
            }
        }
        return new PitchDifference(mostFrequent, sum / counts.get(mostFrequent));
    }
}
