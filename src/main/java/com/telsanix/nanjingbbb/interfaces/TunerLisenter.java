package com.telsanix.nanjingbbb.interfaces;

import com.telsanix.nanjingbbb.tuningmodel.PitchDifference;

import java.util.HashMap;

/**
 * Receives what the meter works out for each reading.
 */
public interface TunerLisenter {
    /**
     * The meter's pointer: its position in the meter, its type (0 in tune, 1 off, 2 nothing to
     * show), the note's name and the reading.
     */
    void updatePosition(int xPos, int yPos, int type, String flag, PitchDifference diff);

    void updateMap(HashMap<Float, String> map);

    void updateName(String name);
}
