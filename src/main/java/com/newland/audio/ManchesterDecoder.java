/*
 * Turns a block of 16-bit PCM samples into byte frames. decode runs decodeWithMode with mode 0
 * and, if no frame was accepted, again with mode 1. Each run makes up to three passes: findWave
 * locks onto a run of regular alternating half-waves and derives the expected timing, then a state
 * machine turns the widths and polarities of the following half-waves into bits. processBits packs
 * the bits into parity-checked bytes, validates header, length, trailer and CRC, and stores good
 * frames in the DecodeResult whose error code steers the fallbacks.
 */
package com.newland.audio;

import android.os.Build;

import java.io.PrintStream;

public final class ManchesterDecoder {

    /**
     * Accepted preamble half-wave widths in samples, inclusive: index 0 covers 3–7 and index 1
     * covers 14–22. rangeIndex selects the row.
     */
    public final static int[][] cycleRanges = {{3,7},{14,22}};
    
    public static String model = null;
    
    public static boolean debug = false;
    
    /**
     * Half-waves whose peak does not pass these levels count as noise in findWave and as invalid
     * edges while decoding bits; the static initializer changes them for some device models.
     */
    public static short positiveThreshold = 2000;
    public static short negativeThreshold = -2000;
    
    /**
     * Gives the level that ends a half-wave. Mode 0 ends it when the sample reaches zero or
     * crosses it. Mode 1 needs a swing past zero of a quarter of the peak: for a peak of 8000 the
     * half-wave continues while samples stay above -2000.
     */
    public static int decayThreshold(short sampleValue, int mode){
        if(mode == 0)
            return 0;
        else if(mode == 1)
            return -sampleValue / 4;
        
        return 0;        
    }
    
    static{
        // Per-model thresholds are chosen once, when the class loads.
        String deviceModel = Build.MODEL;
        if(deviceModel != null){
            if(deviceModel.startsWith("GT-S5830")){
                positiveThreshold = 10000;
                negativeThreshold = -10000;
            } else if(deviceModel.startsWith("MI-ONE")){
                positiveThreshold = 2000;
                negativeThreshold = -2000;
            }
        }
    }

    /**
     * totalWidth / waveCount is the mean preamble half-wave width. For totalWidth=100 and
     * waveCount=20 (mean 5): cycle=10, half=5, cycleMin=ceil(7.5)=8, cycleMax=ceil(13)=13,
     * halfMin=floor(3.5)=3, halfMax=floor(7)=7.
     */
    public static CycleParams computeCycle(int startAt, int totalWidth, int waveCount, int rangeIndex){
        
        CycleParams params = new CycleParams();
        params.rangeIndex = rangeIndex;
        params.start = startAt;
        params.cycle = (int) Math.round(2d * totalWidth / waveCount);
        params.half = (int) Math.round(1d * totalWidth / waveCount);
        params.cycleMin = (int) Math.ceil(1.5d * totalWidth / waveCount);
        params.cycleMax = (int) Math.ceil(2.6d * totalWidth /  waveCount);                
        params.halfMin = (int) Math.floor(0.7d * totalWidth /  waveCount);
        params.halfMax = (int) Math.floor(1.4d * totalWidth /  waveCount);
        
        if(debug){
            System.out.printf("cycle=%d, min=%d, max=%d, minHalf=%d, maxHalf=%d\n", params.cycle, params.cycleMin, params.cycleMax, params.halfMin, params.halfMax);
        }
        
        return params;
    }

    // Looks for a run of at least 20 regular preamble waves and returns the timing derived from it
    public static CycleParams findWave(short[] pcmData, int dataStartAt, int dataEndAt, int mode, int rangeIndex){

        int startAt = dataStartAt;
        int endAt = dataEndAt;

        int totalWidth = 0;
        
        int lastPeak = 0;
        int lastNege = 0;
        
        short peak = 0;
        
        int i = 0;
        
        // The outer scan looks for a loud sample to anchor a candidate preamble. After a failed
        // candidate it resumes just past where that candidate ended.
        for(i = startAt; i < endAt; ){

            if(pcmData[i] <= positiveThreshold && pcmData[i] >= negativeThreshold){
                i++;
                continue;
            }
            
            peak = pcmData[i];
            
            totalWidth = 0;
            lastPeak = 0;
            lastNege = 0;
            int j = i;
            int waveWidth = 0;
            int waveCount = 0;
            // Measures consecutive half-waves: waveWidth counts samples of one polarity, and peak
            // tracks the largest magnitude seen.
            for(; j < endAt; ){
                
                if(peak == 0){

                    if(pcmData[j] != 0){
                        peak = pcmData[j];
                        waveWidth++;
                    }
                }
                else if(peak > 0){
                    short val = pcmData[j];
                    // A sample on the same side of the decay threshold extends the current
                    // positive half-wave; otherwise the half-wave has ended at j.
                    if(val > decayThreshold(peak, mode)){
                        if(peak < val){
                            peak = val;
                        }
                        waveWidth++;
                    }
                    else {
                        
                        if(debug)
                            System.out.printf("waveWidth=%d, waveCount=%d, index=%d, peak=%d\n", waveWidth, waveCount, j, peak);
                        
                        // A finished half-wave joins the preamble only if its width is within the
                        // range, its peak passes the threshold, and its peak exceeds half the
                        // previous accepted positive peak.
                        if(waveWidth >= cycleRanges[rangeIndex][0] && waveWidth <= cycleRanges[rangeIndex][1] && 
                           peak > positiveThreshold && peak > lastPeak){
                                                   
                            totalWidth += waveWidth; 
                           
                            waveCount++;
                            
                            // The halved peak is kept as lastPeak, so the amplitude may fall by up
                            // to half between consecutive positive half-waves.
                            peak = (short) (peak / 2);
                            
                            lastPeak = peak;

                            if(waveCount > 8000){
                                if(debug)
                                System.out.println("Too Long Pre cycles!");
                                break;
                            }
                            
                            // The sample that ended this half-wave is the first sample of the next
                            // one, so waveWidth restarts at 1.
                            peak = pcmData[j];
                            waveWidth = 1;
                                                       
                        }
                        else if(waveWidth > cycleRanges[rangeIndex][1] && waveCount >= 20 && peak > positiveThreshold ){
                            // A half-wave wider than the range after at least 20 good ones marks
                            // the end of the preamble. Decoding starts at its midpoint: a
                            // 30-sample half-wave ending before j=1000 gives startAt=985.
                            startAt = j - (waveWidth >> 1);
                            
                            if(debug)
                            System.out.printf("startAt=%d, dataStartAt=%d, waveCount=%d\n", i, startAt, waveCount);

                            return computeCycle(startAt, totalWidth, waveCount, rangeIndex);
                        }
                        else{
                            if(debug)
                            System.out.printf("invalid wave, index=%d, waveWidth=%d, peak=%d\n", j, waveWidth, peak);
                            // Anything else rejects the candidate, and the outer scan continues
                            // from j + 1.
                            break;
                        }
                    }
                    
                }
                else{
                    // Mirror of the positive case for negative half-waves, comparing against
                    // lastNege and negativeThreshold.
                    short val = pcmData[j];
                    if(val < decayThreshold(peak, mode)){
                        if(peak > val){
                            peak = val;
                        }
                        waveWidth++;
                    }
                    else {
                        
                        if(debug)
                            System.out.printf("waveWidth=%d, waveCount=%d, index=%d, peak=%d\n", waveWidth, waveCount, j, peak);
                        
                        if(waveWidth >= cycleRanges[rangeIndex][0] && waveWidth <= cycleRanges[rangeIndex][1] && 
                           peak < negativeThreshold && peak < lastNege){
                                                   
                            totalWidth += waveWidth; 
                           
                            waveCount++;
                            
                            peak = (short) (peak / 2);
                            
                            lastNege = peak;

                            if(waveCount > 8000){
                                if(debug)
                                    System.out.println("Too Long Pre cycles!");
                                break;
                            }
                            
                            peak = pcmData[j];
                            waveWidth = 1;
                                                       
                        }
                        else if(waveWidth > cycleRanges[rangeIndex][1] && waveCount >= 20 && peak < negativeThreshold){
                            
                            startAt = j - (waveWidth >> 1);
                                                
                            if(debug)
                                System.out.printf("startAt=%d, dataStartAt=%d, waveCount=%d\n", i, startAt, waveCount);

                            return computeCycle(startAt, totalWidth, waveCount, rangeIndex);
                        }
                        else{
                            if(debug)
                                System.out.printf("invalid wave, index=%d, waveWidth=%d, peak=%d\n", j, waveWidth, peak);
                            break;
                        }
                    }
                }
                
                j++;   
            }
            i = j + 1;
            
        }
        
        return null;
    }
    
    public static DecodeResult decode(short[] pcmData, int dataLen){
                    
        // mode here picks the decay threshold; when mode 0 yields no frame, the mode 1 result is
        // returned even if it also failed.
        DecodeResult result = decodeWithMode(pcmData, dataLen, 0);
        
        if(result == null || result.getErrorCode() != 0){
            result = decodeWithMode(pcmData, dataLen, 1);
        }
        
        return result;
    }
  
    public static DecodeResult decodeWithMode(short[] pcmData, int dataLen, int mode){
        // rangeIndex starts at the shorter width range. startAt moves forward on each pass so
        // successive frames in the same block can be found.
        DecodeResult result = new DecodeResult((byte)0);
        
        int startAt = 0;
        
        int rangeIndex = 0;
        
        int loopCount = 0;
        
        for(;;){

            if (debug) {
                System.out.printf("Loop=%d, start At %d and end at %d\n", loopCount, startAt, dataLen);
            }
            
            CycleParams params = findWave(pcmData, startAt, dataLen, mode, rangeIndex);
            
            // The longer width range is tried only while still on range 0 with no preamble found
            // and no frame decoded yet. The initial -1 counts as not decoded.
            if(params == null && result.getErrorCode() != 0 && rangeIndex == 0){
                params = findWave(pcmData, startAt, dataLen, mode, rangeIndex = 1);                
            }
            
             
            if(params == null){
                return result;
            }
            
            // Once a preamble is found in range 1, later passes keep searching that range.
            rangeIndex = params.rangeIndex;
            
            startAt = params.start;
            int cycle = params.cycle;
            int half = params.half;
            int halfMin = params.halfMin;
            int halfMax = params.halfMax;            
            int cycleMin = params.cycleMin;
            int cycleMax = params.cycleMax;            
            
            if(debug)
                System.out.printf("startAt=%d, cycle=%d(%d~%d), half=%d(%d~%d)\n", startAt, cycle, cycleMin, cycleMax, half, halfMin, halfMax);
 
            byte[] bits = new byte[3200];
            
            // Decoding starts mid-way through the long half-wave that ended the preamble, so the
            // first edge measures only its remaining part.
            short sign = pcmData[startAt];
            int waveWidth = 0;
            
            int status = 1; // 1 WAITING_HALF, 2 WAITING_CYCLE
            int bitCount = 0;
            int index = startAt; 
            
            boolean firstEdge = true;
            
            while (true) {

                if(index >= dataLen){
                    break;
                }

                // A zero sample has no polarity; the half-wave starts at the next non-zero sample.
                if(sign == 0){
                    if(pcmData[index] != 0){
                        sign = pcmData[index];
                        waveWidth++; 
                    }
                    
                    index++;
                    continue;
                }
                
                // The bit emitted at an edge is the polarity of the half-wave that just ended: 1
                // for positive, 0 for negative.
                int level = (sign > 0)? 1: 2; //sign > 0 pulse-up, else pulse-down
                
                if (level == 1 && pcmData[index] > decayThreshold(sign, mode)) {                    
                    if(sign < pcmData[index])
                        sign = pcmData[index];
                    
                    waveWidth++;   
                    index++;
                    continue;                    
                } else if (level == 2 && pcmData[index] < decayThreshold(sign, mode)) {                   
                    if(sign > pcmData[index])
                        sign = pcmData[index];
                    
                    waveWidth++;                                           
                    index++;
                    continue;
                } else {

                    // Any edge outside [halfMin, cycleMax] or with too weak a peak ends the pass.
                    // The first, partial half-wave is exempt from the amplitude check.
                    if ((level == 1 && (waveWidth < halfMin || waveWidth > cycleMax || sign < positiveThreshold && !firstEdge)) ||
                        (level == 2 && (waveWidth < halfMin || waveWidth > cycleMax || sign > negativeThreshold && !firstEdge))) {
                        if (debug) {                            
                            System.out.printf(level == 1 ? "无效下降边沿, index=%d, waveWidth=%d\n" : "无效上升边沿, index=%d, waveWidth=%d\n", index, waveWidth);
                        }
                        
                        break;
                    }
                    
                    if(debug)
                        System.out.printf("status=%d, waveWidth=%d, index=%d\n", status, waveWidth, index);
                    
                    if(status == 1){
                        // WAITING_HALF accepts only a short half-wave, width halfMin to halfMax +
                        // 1. It emits a bit and moves to WAITING_CYCLE.
                        if(waveWidth < halfMin || waveWidth > halfMax + 1)
                        {
                            if(debug){
                                System.out.printf("WAITING_HALF, index=%d, waveWidth=%d\n", index, waveWidth);
                            }
                            
                            break;
                        }
                        else{
                            if(level == 1){
                                bits[bitCount++] = 1;
                            }
                            else{
                                bits[bitCount++] = 0;
                            }
                            
                            if(bitCount >= bits.length){
                                if(debug)System.out.printf("Buffer Overflow\n");
                                break;
                            }
                                    
                            status = 2;
                        }
                    }
                    else if(status == 2){
                        
                        // In WAITING_CYCLE a half-wave closer to the full cycle width emits a bit
                        // and stays in this state. One closer to half emits nothing and switches
                        // to WAITING_HALF, so the next short half-wave emits the bit. With
                        // cycle=10 and half=5, a width of 7 counts as half (2 < 3).
                        boolean nearHalf = (Math.abs(waveWidth - half) < Math.abs(waveWidth - cycle));
                        
                        if(waveWidth < halfMin || waveWidth > cycleMax + 2){                                
                            
                            if(debug)
                                System.out.printf("WAITING_CYCLE, index=%d, waveWidth=%d\n", index, waveWidth);
                            
                            break;
                        }
                        else if(nearHalf){
                            status = 1;
                        }
                        else{
                            
                            if(level == 1){
                                bits[bitCount++] = 1;
                            }
                            else{
                                bits[bitCount++] = 0;
                            }
                            
                            if(bitCount >= bits.length){
                                if(debug)System.out.printf("Buffer Overflow\n");
                                break;
                            }
                            
                            status = 2;
                        }                        
                    }                    
                    
                    // The sample that triggered the edge starts the next half-wave.
                    waveWidth = 1;
                    sign = pcmData[index];
                    
                    firstEdge = false;
                }
                
                index++;                
            }
            
           
            if(debug){
                System.out.printf("end at %d\n", index);            
                for(int k = 0; k < bitCount; k++){
                System.out.printf("%d", bits[k]);
                }
                System.out.println();
            }
           
            // The width range is passed as processBits' mode, which becomes result.mode if this is
            // the first frame.
            processBits(result, bits, bitCount, params.rangeIndex);
            
            if(debug)
            System.out.printf("ProcessManchesterResult %s\n", (result.getErrorCode() == 0)? "Success": "Error");
                        
            loopCount++;
            
            // The next preamble search starts 100 samples past where bit decoding stopped. At most
            // three passes run, and the loop also stops when fewer than 1000 samples remain.
            startAt = index + 100;
            
            if(loopCount >= 3)
               break;           
                        
            if(startAt <= 0 || startAt >= dataLen - 1000)
                break;
        }
        
        return result;
    }
    
    // Packs the bit stream into bytes of 8 data bits followed by one parity bit and validates the frame
    public static void processBits(DecodeResult result, byte[] bits, int bitCount, int mode){
        
        byte[] buffer = null;
        
        int parity = 0;
        int errorBytes = 0;
                
        // Each byte uses 9 bits, so 100 bits give (100-5)/9 = 10 bytes; leftover bits are ignored.
        buffer = new byte[(bitCount - 5)/9];
        
        boolean checkInverted = false;
        int byteIndex = 0;
        int blockSize = 0;
        int bitFlag = 0x80;
        
        if(bitCount <= 32){
            result.setErrorCode(-4);
            return;
        }
        
        for(int start = 0; start < bitCount; start++){                        

            if(byteIndex >= buffer.length) break;
            
            // After 8 data bits, MSB first, bitFlag reaches 0 and the current bit is the parity
            // bit. It must equal the count of ones mod 2, making the 9-bit group's total even.
            if(bitFlag == 0){
                
                // A first byte of 0x5A with a mismatched parity bit is read as inverted polarity.
                // From then on each byte is complemented (0x5A becomes the 0xA5 header). The
                // expected parity flips: eight complemented bits keep their count's parity, but
                // the received parity bit itself is inverted.
                if(byteIndex == 0 && buffer[0] == 0x5A){
                    
                    if(bits[start] != parity % 2)
                        checkInverted = true;
                }
                
                if(checkInverted) {
                    parity = (parity + 1) % 2;                    
                    buffer[byteIndex] = (byte) (~buffer[byteIndex]);
                }
                
                // errorBytes counts parity mismatches; any mismatch later rejects the frame.
                if ((byte)bits[start] != parity % 2) errorBytes++;
            
                if(byteIndex == 2){
                    if(errorBytes == 0){
                        
                        // The length is 12 bits: the low nibble of byte 1 and all of byte 2, so
                        // bytes A5 00 05 give blockSize 5. It is read only if the first three
                        // bytes passed parity; otherwise it stays 0.
                        blockSize = ((buffer[1] & 0x0F) << 8) | (buffer[2] & 0xFF);
                    }
                }
  
                bitFlag = 0x80;                
                byteIndex++;
                parity = 0;
            }
            else {
                
                if(bits[start] == 1){
                    buffer[byteIndex] |= bitFlag;
                        parity++;
                }
                
                bitFlag >>= 1;
            }            
        }
       
        if(debug){
            for(int i = 0; i < buffer.length; i++)
             System.out.printf("%02X", buffer[i]);

            System.out.println();

            System.out.printf("\nCheck Error Bytes:%d\n", errorBytes);
        }
        
        if(buffer.length < 3){
            result.setErrorCode(-4);
            return;
        }
        
        // A frame must begin with 0xA5 after any inversion.
        if(buffer[0] != (byte)0xA5){
            result.setErrorCode(-4);
            return;
        }
        
        // Layout is header, two length bytes, blockSize payload bytes, CRC at 3 + blockSize, then
        // trailer 0x5A at 4 + blockSize, so the buffer needs at least blockSize + 5 bytes.
        if(buffer.length - 5 < blockSize){
            result.setErrorCode(-5);
            System.out.println("1");
        }
        else{
            if(buffer[4 + blockSize] == 0x5A){
                if(errorBytes > 0){
                    result.setErrorCode(-3);
                    return;
                }
                
                byte crc = buffer[3 + blockSize];
                // The CRC8 over the bytes starting at index 1 must equal the stored CRC byte.
                if(Crc8.computeChecksum(buffer, 1, 3 + blockSize) != crc){
                    result.setErrorCode(-3);
                    return;
                }
                
                if(result.getFrameCount() == 0)
                    result.mode = mode;
                
                // The whole buffer is stored, including header, length, CRC, trailer and any
                // trailing bytes.
                result.addFrame(buffer);
            }
            else{
                
                result.setErrorCode(-5);
                
                System.out.println("2");
            }
        }        
    }
}
