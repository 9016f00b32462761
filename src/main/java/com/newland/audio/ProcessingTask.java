/*
 * Runnable that calls Transmitter.runTransmission on the given worker, so transmission can run on
 * its own thread.
 */
package com.newland.audio;

public class ProcessingTask implements Runnable{

    public final Transmitter worker;
    
    public ProcessingTask(Transmitter worker){
        this.worker = worker;
    }
    
    @Override
    public void run() {
        Transmitter.runTransmission(this.worker);
    }
    
}
