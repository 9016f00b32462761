/*
 * Captures mono 16-bit microphone audio at 44100 Hz on a background thread, low-pass filters it
 * block by block and hands each block to the shared SampleQueue for a consumer. start() sets
 * running and launches a RecordingTask, which calls runRecord and so record(). record() loops
 * while running is true, and stop() clears the flag and waits for the thread. Setup and read
 * failures are reported through session.completeWithError. For simulated sessions the filtered
 * samples are also appended to a timestamped log file in the session's data directory.
 */
package com.newland.audio;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Build;
import android.text.format.Time;

import java.io.File;
import java.io.FileOutputStream;

public final class AudioRecorder {
    
    /**
     * Receives one filtered 2205-sample frame per successful read; it is emptied when it holds
     * more than 50 frames.
     */
    public SampleQueue buffer;
    
    public Thread thread;
    
    public final int sampleRate = 44100;    
    
    /**
     * Loop flag for record(); start() sets it before the thread starts and stop() clears it.
     */
    public boolean running = false;
    
    public ReaderSession session = null;
    
    public String saveDir = null;
    
    /**
     * Created inside record() and released in its finally block when the loop ends.
     */
    public AudioRecord recorder = null;
        
    
    public AudioRecorder(ReaderSession session, SampleQueue buffer) {
        this.buffer = buffer;
        
        this.session = session;
        
        saveDir = this.session.getDataDir();
    }
    
    /**
     * Entry point used by RecordingTask, so the recording loop runs on the thread that start()
     * creates.
     */
    public static void runRecord(AudioRecorder recorder){
        recorder.record();
    }
        
    private void record(){
        
        FileOutputStream outputStream = null;
        File dataFile = null;
        
        // If anything here throws, outputStream stays null, so recording still proceeds without a
        // log file.
        if(session.isSimulated()){
            
            try {
                                
                System.out.println(saveDir);
                
                File directory = new File(saveDir);
                
                if(!directory.exists()){
                    if(!directory.mkdirs()){
                        System.err.println("Create Dir error");
                    }
                }
                
                Time time = new Time();
                time.setToNow();
                
                // Time.month is zero-based, hence the +1; the name joins device model, OS release
                // and the local time to the second.
                dataFile = new File(saveDir + "/" +Build.MODEL + "_" + Build.VERSION.RELEASE + "_" + String.format("%04d-%02d-%02d_%02d-%02d-%02d", time.year, time.month+1, time.monthDay, time.hour,time.minute, time.second) + ".log");
                
                if(dataFile.exists()){                
                    dataFile.delete();
                }
                
                dataFile.createNewFile();
                
                System.out.println(dataFile.getAbsolutePath());
                
                outputStream = new FileOutputStream(dataFile, true);                
                
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            
        }
            
        try {
                 
            int bufferSizeBytes = AudioRecord.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
                         
            // The buffer is at least sampleRate / 5 = 8820 bytes. For example, a platform minimum
            // of 3584 is raised to 8820, and the next step doubles it to 17640.
            bufferSizeBytes = bufferSizeBytes < sampleRate / 5 ? sampleRate / 5 : bufferSizeBytes;                  
            
            bufferSizeBytes <<= 1;
            
            // An AudioRecord left from an earlier run is released before a new one is created.
            if(recorder != null && recorder.getState() != AudioRecord.STATE_UNINITIALIZED){ 
                recorder.release();
            }
                        
            recorder = new AudioRecord(MediaRecorder.AudioSource.MIC, sampleRate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSizeBytes);
                
                
            // Waits at most 5 × 50 ms = 250 ms for the recorder to reach STATE_INITIALIZED.
            for(int i = 0; i < 5 && recorder.getState() != AudioRecord.STATE_INITIALIZED; i++){
                try{
                    Thread.sleep(50);
                }
                catch(Exception ex){
                    
                }
            }
                        
            // Returning here still runs the finally block, which releases the uninitialized
            // recorder.
            if(recorder.getState() != AudioRecord.STATE_INITIALIZED){
                session.completeWithError(ErrorCode.AUDIO_RECORD_INIT_ERROR);
                return;
            }
            
            recorder.startRecording();    
            
            // 2205 samples is 50 ms of audio at 44100 Hz.
            final short[] frameBuffer = new short[2205];
            
            // last two samples of the previous frame, carried over so smoothing spans frame boundaries
            short[] previousFrame = new short[4];
            // Holds the two carried samples at indices 0–1, followed by the 2205 new samples at
            // indices 2–2206.
            short[] workingFrame = new short[frameBuffer.length + 4];
            
            // consecutive failed reads
            int errorCount = 0;
            
            // An InterruptedException from either sleep ends the loop through the outer catch, and
            // the finally block still stops the recorder.
            while (running){
                                
                Thread.sleep(5);
                
                int readLen = recorder.read(frameBuffer, 0, frameBuffer.length);
                
                // After more than five consecutive failed reads, each further failure reports
                // AUDIO_RECORD_ERROR; the loop keeps running until running is cleared.
                if (readLen <= 0) {
                    if(++errorCount > 5)
                        session.completeWithError(ErrorCode.AUDIO_RECORD_ERROR);
                    
                    continue;
                }
                
                System.arraycopy(previousFrame, 0, workingFrame, 0, 2);                      
                System.arraycopy(frameBuffer, 0, workingFrame, 2, frameBuffer.length);
                
                // Two passes of the filter give a stronger low-pass effect than one.
                AudioRecorder.smooth(workingFrame, 3);
                AudioRecorder.smooth(workingFrame, 3);
                                
                short[] smoothedFrame = new short[frameBuffer.length];                                                                                                         
                
                // The window 1..2205 emits the second carried sample plus the first 2204 new
                // samples. Output therefore lags by one sample; on the first frame the carried
                // values are zeros.
                System.arraycopy(workingFrame, 1, smoothedFrame, 0, smoothedFrame.length);                
                
                // Indices 2205 and 2206 become the next frame's indices 0 and 1. Index 2206, the
                // last new sample, is emitted with the next frame, and index 2205 serves only as
                // filter context, so each position is output once.
                System.arraycopy(workingFrame, smoothedFrame.length, previousFrame, 0, 2);                                                
                
                // More than 50 pending frames is over 2.5 s of audio; the backlog is dropped
                // rather than left to grow.
                if(buffer.size() > 50){
                    System.out.println("Incoming Queue full!, Clear It!\n");
                   
                    buffer.clear();
                }   
                
                buffer.offer(smoothedFrame);        
                                                                
                if(outputStream != null){
                    try{
                        // 16-bit little-endian PCM
                        byte[] streamData = new byte[smoothedFrame.length << 1];
                            
                        for(int i = 0; i < smoothedFrame.length; i++){                                
                            streamData[i << 1] = (byte) (smoothedFrame[i] & 0xff);
                            streamData[(i << 1) + 1] = (byte)(smoothedFrame[i]>>>8);
                        }
                                                
                        outputStream.write(streamData);
                        outputStream.flush();
                    }
                    catch(Exception ex){                                                
                        // A write failure closes and drops the log stream, so logging stops but
                        // capture and queueing continue.
                        ex.printStackTrace();
                        
                        try{
                            outputStream.close();
                        }
                        catch(Exception e){
                            
                        }
                        
                        outputStream = null;
                    }                        
                }
                
                Thread.sleep(10);
                
                // Reset only after a frame has been queued, so errorCount counts consecutive
                // failures.
                errorCount = 0;
            }                                
        } catch (Exception e) {                        
            e.printStackTrace();
        }
        finally{
            if (recorder != null) {
                try {
                    // stop() is called only while actively recording; release() runs in any case.
                    if (recorder.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
                        recorder.stop();
                    }
                } catch (Exception e) {
                    System.err.println("unexcept recorder status!");
                    e.printStackTrace();
                }
                recorder.release();
            }
                
            if(outputStream != null){                
                try{
                    outputStream.close();
                }
                catch(Exception ex){
                    ex.printStackTrace();
                }
            }
        }
    }

    // 3-tap [1 2 1]/4 low-pass filter applied in place
    public static void smooth(short[] frame, int filterSize){
        
        switch(filterSize){            
            case 3:{                
                // Because the filter works in place, frame[k-2] already holds the smoothed value,
                // so each output feeds the next. For {0,4,0,0}: k=2 gives frame[1]=(0+8+0)/4=2,
                // then k=3 gives frame[2]=(2+0+0)/4=0. The first and last elements are left
                // unchanged, and any filterSize other than 3 does nothing.
                for(int k = 2; k < frame.length; k++){
                    frame[k-1] = (short)((frame[k-2] + (frame[k-1] << 1) + frame[k]) / 4);            
                }
                
                break;
            }
            default:{
                break;
            }            
        }        
    }
    
    public void start() {
        // A second call while running does nothing; after stop() a fresh Thread is created.
        if (isRunning()) {
            return;
        }

        thread = new Thread(new RecordingTask(this));
        
        thread.setPriority(Thread.NORM_PRIORITY);
        
        // running is set before thread.start() so the new thread's loop condition already sees
        // true.
        running = true;
        thread.start();
    }

    public void stop() {
        // Clears running so the loop exits at its next check, then waits at most 1 s for the
        // thread; exceptions from the wait are ignored.
        synchronized (this) {
           
            if(running)
            {
                running = false;
            }

            try {

                if (this.thread.isAlive()) {
                    this.thread.join(1000);
                }
            } catch (Exception e) {
            }
        }
    }

    public boolean isRunning() {
        return running;
    }   
}
