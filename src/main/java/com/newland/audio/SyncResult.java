/*
 * Plain mutable holder that findStart fills with a start sample and clock index.
 */
package com.newland.audio;

public class SyncResult {
    public int startIndex;
    public int waveCount;
    public int clock;
}
