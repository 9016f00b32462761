/*
 * First-in, first-out queue of sample frames passed from the recording thread to a consumer. poll
 * removes the oldest frame or returns null when empty. offer, poll and clear lock both the
 * instance and lock, while size locks the instance only.
 */
package com.newland.audio;

import java.util.ArrayList;
import java.util.List;

public final class SampleQueue {
    
    public List queue = new ArrayList();        
    
    public Object lock = new Object();
    
    public synchronized void offer(short[] samples){
        synchronized(lock){
            queue.add(samples);
        }
    }
    
    public synchronized short[] poll(){
        synchronized(lock){            
           return queue.isEmpty()? null: (short[]) queue.remove(0);           
        }
    }  
    
    public synchronized void clear(){
        synchronized(lock){
            queue.clear();
        }
    }
    
    public synchronized int size(){           
        return queue != null? queue.size() : 0;
    }
}
