package com.telsanix.nanjingbbb.interfaces;

/**
 * What the tuner screen asks of its host activity.
 */
public interface TunerFrLisenter {
    /** Asks Android for RECORD_AUDIO. */
    void initPermission();
}
