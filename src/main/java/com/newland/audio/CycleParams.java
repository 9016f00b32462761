/*
 * A plain mutable holder that two decoders use to pass preamble timing to the code that slices
 * bits. Each decoder writes only its own group of fields, so fields that no decoder sets keep
 * their default of 0.
 */
package com.newland.audio;

/**
 * Timing measured from a preamble, in samples. WaveDecoder fills clock, startIndex, cycle,
 * average, minCycle, maxCycle, minHalf and maxHalf; ManchesterDecoder fills rangeIndex, start,
 * cycle, half, cycleMin, cycleMax, halfMin and halfMax.
 */
public final class CycleParams {
    public int clock;
    public int startIndex;
    public int cycle;
    public int average;
    public int minCycle;
    public int maxCycle;
    public int minHalf;
    public int maxHalf;

    public int rangeIndex;
    public int start;
    public int half;
    public int cycleMin;
    public int cycleMax;
    public int halfMin;
    public int halfMax;
}
