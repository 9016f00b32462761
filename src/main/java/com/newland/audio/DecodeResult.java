/*
 * Collects the frames decoded from one block of samples together with a status. errorCode starts
 * at -1, becomes 0 once a frame is added, and cannot be overwritten by later errors.
 */
package com.newland.audio;

import java.util.ArrayList;

public final class DecodeResult{
    
    public int errorCode = -1;
    
    public int mode = 0;
    
    public ArrayList frames;
    
    /**
     * decodeWithMode passes 0; processBits replaces mode with the width range of the first
     * accepted frame.
     */
    public DecodeResult(int mode){
        this.mode = mode;
        frames = new ArrayList(3);
    }
    
    public int getErrorCode(){
        return errorCode;
    }
    
    public void setErrorCode(int errorCode){
        
        // Once any frame is stored, later error codes are ignored, so the result stays successful.
        if(frames.size() > 0)
            return;
        
        this.errorCode = errorCode;
    }
    
    public void addFrame(byte[] frame){
        
        if(frame == null) return;
        
        frames.add(frame);
        
        errorCode = 0;
    }
    
    public int getFrameCount(){
        return frames.size();
    }
    
    public byte[] getFrame(int index){
        if(index < frames.size()){
            return (byte[]) frames.get(index);
        }
        
        return null;
    }
}
