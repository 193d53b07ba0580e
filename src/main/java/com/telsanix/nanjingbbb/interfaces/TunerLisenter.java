package com.telsanix.nanjingbbb.interfaces;

import com.telsanix.nanjingbbb.tuningmodel.PitchDifference;

import java.util.HashMap;

/**
 * Receives what the meter works out for each reading.
 */
public interface TunerLisenter {
    /**
     * The meter's pointer: its position in the meter, its type (TunerView's TYPE_IN_TUNE,
     * TYPE_OFF or TYPE_NONE), the note's name and the reading.
     */
    void updatePosition(int xPos, int yPos, int type, String flag, PitchDifference diff);

    void updateMap(HashMap<Float, String> map);

    void updateName(String name);
}
