/*
 * Runnable that AudioRecorder.start gives to a new Thread; run blocks in the recording loop until
 * running is cleared.
 */
package com.newland.audio;

public class RecordingTask implements Runnable{
    
    public final AudioRecorder recorder;
    
    public RecordingTask(AudioRecorder recorder){
        this.recorder = recorder;
    }
    
    @Override
    public void run() {
        AudioRecorder.runRecord(this.recorder);
    }
    
}
