/*
 * Decodes a recorded PCM sample buffer into framed bytes by measuring half-waves (runs of
 * same-sign samples), their widths and their peaks. findStart picks which of the four width bands
 * a steady run of half-waves falls into. findPreamble then uses that band to measure a preamble of
 * at least 20 half-waves, and buildTiming turns the preamble's average width into bit-width
 * tolerances. decodeBits repeats preamble search and bit decoding across the buffer, and for
 * clocks 1 and 3 it reads each pair of half-waves as a 0 or 1 by their summed width; parseFrame
 * packs those bits into parity-checked bytes and validates the frame. The static thresholds,
 * chosen once from the device model, decide in every scan which peaks count as strong enough.
 */
package com.newland.audio;

import android.os.Build;

public final class WaveDecoder {
	
	/**
	 * Peaks must rise above highThreshold or fall below lowThreshold to count as a half-wave in
	 * every scan below; both are public and mutable, and the static block sets them when the class
	 * loads.
	 */
	public static short highThreshold = 2000;
	public static short lowThreshold = -2000;
	
	static {
		// Build.MODEL selects the thresholds: models matching the first prefix get ±10000, and any
		// other model keeps ±2000.
		String mode = Build.MODEL;
		if(mode != null)
		{
			if(mode.startsWith("GT-S5830"))
			{
				highThreshold = 10000;
				lowThreshold = -10000;
			}
			else if(mode.startsWith("MI-ONE"))
			{
				highThreshold = 2000;
				lowThreshold = -2000;
			}
				
		}		
	}	
	
	// allowed half-wave width range for each clock index
	public static final int[][] cycleRanges = new int[][] {
		{3,8},
		{9,13},
		{14,21},
		{22,28},
	};
	
	/**
	 * When true, every method prints its intermediate widths, peaks and decisions to standard
	 * output.
	 */
	public static boolean debug = false;	
	
	/**
	 * Derives tolerances from a preamble of waveCount half-waves totalling totalCycles samples;
	 * cycle is the width of two half-waves, which decodeBits treats as one bit. For 200 samples
	 * over 20 half-waves the results are cycle 20, average 10, minCycle 15, maxCycle 26, minHalf 7
	 * and maxHalf 14. waveCount must be non-zero; findPreamble only calls this after at least 20
	 * half-waves.
	 */
	public static CycleParams buildTiming(int startIndex, int totalCycles, int waveCount, int clock) {
		CycleParams params = new CycleParams();
		params.clock = clock;
		params.startIndex = startIndex;
		params.cycle = (int)Math.round(totalCycles * 2 /  (double) waveCount);//2 times the width, to be used as bit width
		//average
		params.average = Math.round(totalCycles / waveCount);
		// min cycle
		params.minCycle = (int)Math.ceil(totalCycles * 2 * 0.75 / (double) waveCount);
		// max cycle
		params.maxCycle = (int)Math.ceil(totalCycles * 2 * 1.3 / (double) waveCount);
		// minHalf and maxHalf bound a single half-wave at 70% and 140% of the mean width.
		params.minHalf = (int)Math.floor(totalCycles * 0.7 / (double) waveCount);
		params.maxHalf = (int)Math.floor(totalCycles * 1.4 / (double) waveCount);
		if(debug) System.out.printf("cycle=%d, min=%d, max=%d, minHalf=%d, maxHalf=%d\n", 
			params.cycle, params.minCycle, params.maxCycle, params.minHalf, params.maxHalf);
		return params;
	}
	
	/**
	 * Returns timing for the first preamble in [startAt, endAt), or null. A negative clock makes
	 * it first run findStart over the same range to choose the band, and it returns null if no
	 * band is found; the preamble search itself still begins at startAt.
	 */
	public static CycleParams findPreamble(short[] buffer, int startAt, int endAt, int clock, int threshold) {
		if(clock < 0) {
			SyncResult result = findStart(buffer, startAt, endAt);
			if(result.startIndex < 0)
				return null;
			clock = result.clock;
		}
		// Each pass starts at a sample beyond a threshold and follows half-waves until one fails;
		// the outer index then jumps past the failed run so its samples are not scanned again.
		for(int i = startAt; i < endAt; i++) {
			int waveWidth = 0;
			short peak = 0;
			int waveCount = 0;
			int totalCycles = 0;
			int lastPositivePeak = 0;
			int lastNegativePeak = 0;
			
			if(buffer[i] > highThreshold || buffer[i] < lowThreshold) {
				peak = buffer[i];
				int j = i;
				for(; j < endAt; j++) {
					// A peak of 0 means the previous half-wave ended on a zero sample; zeros are
					// skipped until a non-zero sample opens the next half-wave.
					if(peak == 0) {
						if(buffer[j] != 0) 
						{
							peak = buffer[j];
							++waveWidth;
						}
						continue;
					}
					if(peak > 0) {
						if(buffer[j] > 0) {
							if(peak < buffer[j]) peak = buffer[j];
							++waveWidth;
							continue;
						}
						if(debug) System.out.printf("waveWidth=%d, waveCount=%d, index=%d, peak=%d\n", waveWidth, waveCount, j, peak);
						// A positive half-wave joins the preamble when its width lies in the
						// clock's band and its peak is strong and above half the previous positive
						// peak; after a peak of 8000, the next must exceed 4000.
						if(waveWidth >= cycleRanges[clock][0] && waveWidth <= cycleRanges[clock][1] && peak > highThreshold
								&& peak > lastPositivePeak) {
							lastPositivePeak = peak / 2;
							waveCount++;
							totalCycles += waveWidth;
							
							// More than 240 accepted half-waves abandons this run instead of
							// treating it as a preamble.
							if(waveCount > 240){
								if(debug) System.out.println("Too Long Pre cycles!");
								break;
							}
							// The sample that ended this half-wave is the first of the next one,
							// hence width 1.
							peak = buffer[j];
							waveWidth = 1;
							continue;
						}
						// After at least 20 preamble half-waves, a half-wave narrower than the
						// band marks the start of data; its first sample, j minus its width,
						// becomes the start index.
						if(waveWidth < cycleRanges[clock][0] && waveCount >= 20 && peak > highThreshold) {
							int dataStartAt = j - waveWidth;
							if(debug) System.out.printf("startAt=%d, dataStartAt=%d, waveCount=%d\n", i, dataStartAt, waveCount);
							return buildTiming(dataStartAt, totalCycles, waveCount, clock);
						}
						if(debug) System.out.printf("invalid wave, index=%d, waveWidth=%d, peak=%d\n", j, waveWidth, peak);
						break;
					} else if(buffer[j] < 0) {
						if(peak > buffer[j]) peak = buffer[j];
						++waveWidth;
						continue;
					}
					if(debug) System.out.printf("waveWidth=%d, waveCount=%d, index=%d, peak=%d\n", waveWidth, waveCount, j, peak);
					// Negative half-waves follow the same rules in mirror image, tracking half of
					// the previous negative peak.
					if(waveWidth >= cycleRanges[clock][0] && waveWidth <= cycleRanges[clock][1] && peak < lowThreshold
							&& peak < lastNegativePeak) {
						lastNegativePeak = peak / 2;
						waveCount++;
						totalCycles += waveWidth;
						if(waveCount > 240){
							if(debug) System.out.println("Too Long Pre cycles!");
							break;
						}
						peak = buffer[j];
						waveWidth = 1;
						continue;
					}
					if(waveWidth < cycleRanges[clock][0] && waveCount >= 20 && peak < lowThreshold) {
						int dataStartAt = j - waveWidth;
						if(debug) System.out.printf("startAt=%d, dataStartAt=%d, waveCount=%d\n", i, dataStartAt, waveCount);
						return buildTiming(dataStartAt, totalCycles, waveCount, clock);
					}
					if(debug) System.out.printf("invalid wave, index=%d, waveWidth=%d, peak=%d\n", j, waveWidth, peak);
					break;
				}
				i = j;
			}
		}
		return null;
	}
	
	/**
	 * Modes 0 and 2 go to ManchesterDecoder; mode 1 and any other value use decodeBits, with
	 * fixedDataLen as the exclusive end sample.
	 */
	public static DecodeResult decodeByMode(int decMode, short[] recordBuf, int fixedDataLen) {
		DecodeResult result = null;
		if(decMode == 0 || decMode == 2) {
			result = ManchesterDecoder.decode(recordBuf, fixedDataLen);
		} else if(decMode == 1) {
			result = decodeBits(recordBuf, 0, fixedDataLen, 1);
		} else {
			result = decodeBits(recordBuf, 0, fixedDataLen, 3);
		}
		return result;
	}

	/**
	 * Repeatedly finds a preamble, decodes the bits after it and parses them as a frame, until no
	 * further preamble exists before endAt. bestResult keeps the first frame that parses. A later
	 * frame replaces it only with a higher checkNum, or with an equal checkNum at a lower clock
	 * index.
	 */
	public static DecodeResult decodeBits(short[] buffer, int startAt, int endAt, int clock) {
		DecodeResult bestResult = new DecodeResult(-1);
        DecodeResult result;
        int last_checkNum = -1;
        int best_clock = -1;
		int i = startAt;
		while(i < endAt) {
			int waveWidth = 0;
			short peak = 0;
			int waveCount = 0;
            int bitCount = 0;
			// -1: the clock is detected from the signal
			CycleParams params = findPreamble(buffer, i, endAt, -1, 0);
			// When no further preamble is found, the search ends and returns the best result so
			// far, which may carry the error code of its last failed parse.
			if(params == null) {
                if(debug) System.out.println("2");
				return bestResult;
			}
            if(debug) System.out.println("cycleWidth = " +params.cycle);
			i = params.startIndex;
			int j = i;
			// Holds one byte per bit, with room for 3200 bits; decoding stops once the array is
			// full.
			byte[] bytes = new byte[200 * 16];
			int checkNum = 0;
			result = new DecodeResult(-1);
			peak = buffer[j];
			for(; j < endAt; j++) {
				if(peak == 0) 
				{
					if(buffer[j] != 0) 
					{
						peak = buffer[j];
						++waveWidth;
					}
					continue;
				}
				if(peak > 0) {
					if(buffer[j] > 0) {
						if(peak < buffer[j]) peak = buffer[j];
						++waveWidth;
						continue;
					}
					// Every data half-wave must reach the threshold; a weak one ends the frame.
					if(peak <= highThreshold) 
					{
						if(debug) System.out.println("pulse err = "+ peak);
						break;
					}
					++waveCount;
					if(debug) System.out.printf("waveWidth=%d, waveCount=%d, index=%d, peak=%d\n", waveWidth, waveCount, j, peak);
				} else if(buffer[j] < 0) {
					if(peak > buffer[j]) peak = buffer[j];
					++waveWidth;
					continue;
				} else {
					if(peak >= lowThreshold) 
					{
						if(debug) System.out.println("pulse err = "+peak);
						break;
					}
					++waveCount;
					if(debug) System.out.printf("waveWidth=%d, waveCount=%d, index=%d, peak=%d\n", waveWidth, waveCount, j, peak);
				}

				if((waveCount % 2) != 0) {
					// a bit is measured over two half-waves
					peak = buffer[j];
					continue;
				}
				if(debug) System.out.println("waveCount = " +waveCount +" clockRange = " +params.clock + 
					" waveWidth = " +waveWidth);
				// With clock 1, a bit whose width is near cycle is 0, and one about 6 samples
				// shorter is 1; for cycle 22, widths 19 to 25 give 0 and widths 14 to 18 give 1.
				// Any other width ends the frame. Clocks 0 and 2 record no bits here, so
				// parseFrame rejects those attempts.
				if(params.clock == 1) {
					if(waveWidth >= params.cycle-3 && waveWidth <= params.cycle+3) {
						bytes[bitCount++] = 0;
						// checkNum counts bits within one sample of cycle and serves as the
						// quality score when frames are compared.
						if(waveWidth >= params.cycle-1 && waveWidth <= params.cycle+1) ++checkNum;
						if(debug) System.out.println("0");							
					} else if(waveWidth >= params.cycle-6-2 && waveWidth <= params.cycle-6+2) {
						bytes[bitCount++] = 1;
						if(waveWidth >= params.cycle-1 && waveWidth <= params.cycle+1) ++checkNum;
						if(debug) System.out.println("1");		
					} else {
						if(debug) System.out.println("waveWidth err = " +waveWidth);
						break;
					}
					if(bitCount >= 200 * 16){
						if(debug) System.out.printf("Buffer Overflow\n");
                        break;
                    }
					waveWidth = 1;
				} else if(params.clock == 3) {
					// With clock 3 the tolerances widen: for cycle 50, widths 43 to 57 give 0 and
					// widths 30 to 42 give 1.
					if(waveWidth >= params.cycle-7 && waveWidth <= params.cycle+7) {
						bytes[bitCount++] = 0;
						if(waveWidth >= params.cycle-1 && waveWidth <= params.cycle+1) ++checkNum;
						if(debug) System.out.println("0");	
					} else if(waveWidth >= params.cycle-14-6 && waveWidth <= params.cycle-14+6) {
						bytes[bitCount++] = 1;
						if(waveWidth >= params.cycle-1 && waveWidth <= params.cycle+1) ++checkNum;
						if(debug) System.out.println("1");	
					} else {
						if(debug) System.out.println("waveWidth err = " +waveWidth);
						break;
					}
					if(bitCount >= 200 * 16){
						if(debug) System.out.printf("Buffer Overflow\n");
                        break;
                    }
					waveWidth = 1;
				}
				peak = buffer[j];
			}
			// Scanning resumes where this frame stopped, so the next findPreamble looks past it.
			i = j;

			// Until one frame parses, each attempt writes into bestResult itself, which leaves the
			// latest error code there.
			if(last_checkNum <0)
            {
                parseFrame(bestResult, bytes, bitCount, params.clock);
                if(bestResult.getErrorCode() == 0)
                {
                    best_clock = params.clock;
                    if(debug) System.out.println("last_checkNum = " +checkNum);
                    last_checkNum= checkNum;
                }
			 
            }   
			else 
            {
            	parseFrame(result, bytes, bitCount, params.clock);
            	if(result.getErrorCode() == 0)
            	{
                    // A later frame wins if it has more exact-width bits; on a tie, the lower
                    // clock index wins.
                    if (checkNum > last_checkNum) 
                    {
                        last_checkNum = checkNum;
                        best_clock = params.clock;
                        bestResult = result; 
                    } if (checkNum == last_checkNum) 
                    {
                        if(params.clock < best_clock) {
                            last_checkNum = checkNum;
                            best_clock = params.clock;
                            bestResult = result; 
                        }
                    }
                    if(debug) System.out.println("last_checkNum = " +last_checkNum);
            	}
            }
		}
        if(debug) System.out.println("last_checkNum = " +last_checkNum);
		return bestResult;
	}

	/**
	 * Looks for more than 20 consecutive half-waves of similar width in one clock band, and
	 * returns that band together with the sample where the scan pass began, or -1 for both if no
	 * such run exists. Each half-wave must be 3 to 28 samples wide, the full span of cycleRanges,
	 * and must pass the same peak tests as in findPreamble.
	 */
	public static SyncResult findStart(short[] buffer, int startAt, int endAt) {
		SyncResult result = new SyncResult();
		result.startIndex = -1; 
		result.clock = -1;
		result.waveCount = 0;

		short peak = 0;
		peak = buffer[0];
		for(int i = startAt; i < endAt; i++) {
			int waveWidth = 0;
			peak = 0;
			int lastPositivePeak = 0;
			int lastNegativePeak = 0;
			int waveCount = 0;
			int lastWidth = 0;
			int clock = -1, lastClock = -1;
			
			if(buffer[i] > highThreshold || buffer[i] < lowThreshold) {
				peak = buffer[i];
				int j = i;
				for(; j < endAt; j++) {
					if(peak == 0) {
						if(buffer[j] != 0) 
						{
							peak = buffer[j];
							++waveWidth;
						}
						continue;
					}
					if(peak > 0) {
						if(buffer[j] > 0) {
							if(peak < buffer[j]) peak = buffer[j];
							++waveWidth;
							continue;
						}//check the duration of half wave in the range .
						if(waveWidth < 3 || waveWidth > 28 || peak <= highThreshold || peak <= lastPositivePeak) break;
						 
                        // The limits 8, 13 and 21 are the upper ends of cycleRanges, so width 10
                        // gives clock 1 and width 22 gives clock 3.
                        if(waveWidth <= 8) clock = 0; 
                        else if(waveWidth <= 13) clock = 1;
                        else if(waveWidth <= 21) clock = 2;
                        else clock = 3;
                        // The run continues only if the band repeats and the width changes by at
                        // most 2 samples; widths 10, 12, 11 keep counting, while 10 followed by 13
                        // restarts the count at 1.
                        if(lastClock >= 0 && clock == lastClock && (Math.abs(waveWidth - lastWidth)) <= 2 )
                            ++waveCount;
                        else
                            waveCount = 1;
						lastPositivePeak = peak / 2;
						peak = buffer[j];
                        lastWidth = waveWidth;
                        waveWidth = 1;
                        lastClock = clock;
					} else if(buffer[j] < 0) {
						if(buffer[j] < peak) peak = buffer[j];
						++waveWidth;
						continue;
					} else {
						//check the duration of half wave in the range .
						if(waveWidth < 3 || waveWidth > 28 || peak >= lowThreshold || peak >= lastNegativePeak) break; 

                        if(waveWidth <= 8) clock = 0; 
                        else if(waveWidth <= 13) clock = 1;
                        else if(waveWidth <= 21) clock = 2;
                        else clock = 3;
                        if(lastClock >= 0 && clock == lastClock && (Math.abs(waveWidth - lastWidth)) <= 2) 
                            ++waveCount;
                        else
                            waveCount = 1;
						lastNegativePeak = peak / 2;//the peak is only a half.
						peak = buffer[j];
                        lastWidth = waveWidth;
                        waveWidth = 1;
                        lastClock = clock;
					}
					// The 21st matching half-wave in a row ends the search.
					if(waveCount > 20) {
						result.startIndex = i;
						result.clock = clock;
                        if(debug) System.out.println("startIndex = " +result.startIndex + " clock = " +result.clock);
						return result;
					}
				}
				i = j; 
			}
		}
		return result;
	}

	/**
	 * Packs bits into bytes of 8 data bits, most significant first, each followed by an
	 * even-parity bit, then validates the frame into decRet. The checks expect 0xA5 first, a
	 * 12-bit length n taken from the low nibble of byte 1 and all of byte 2, a checksum byte at
	 * n+3 and 0x5A at n+4. The error codes are -4 for too few bits or a bad header, -5 for a bad
	 * length or end byte, and -3 for a parity or checksum failure.
	 */
	public static void parseFrame(DecodeResult decRet, byte[] rawbytes, int count, int frequency) {
		int bitPointer = 128;
		// Each byte takes 9 bits; 104 bits give (104-5)/9 = 11 bytes, and bits after the last
		// whole byte are ignored.
		int dataLength = (count - 5) / 9;
		byte[] data = new byte[dataLength];
		int oneBits = 0;
		int pureDataLength = 0;
		int errorCount = 0;
		boolean reverseCheck = false;
		boolean end = false;
		if(count <= 32) {
			decRet.setErrorCode(-4);
			return;
		}
		int index = 0;
		for(int i = 0; i < count && !end; i++) {
			if(index >= data.length) {
				end = true;
				break;
			}
		
			if(bitPointer == 0) {
				// If byte 0 reads 0x5A with a wrong parity bit, the signal is treated as inverted:
				// from then on every byte is complemented and the expected parity flipped, so the
				// 0x5A becomes the 0xA5 that the header check needs.
				if(index == 0 && data[index] == (byte)0x5A && rawbytes[i] != (oneBits % 2)) reverseCheck = true;
				
				int vv = oneBits % 2;
				if(reverseCheck) {
					vv = 1 - vv;
					data[index] = (byte) (0xFF ^ data[index]);
				}
				if(rawbytes[i] != vv) {
					errorCount++;
				}

				// The length is read only if no parity error has occurred up to and including byte
				// 2; otherwise it stays 0. Byte 1 = 0x01 and byte 2 = 0x20 give a length of 288.
				if(index == 2 && errorCount == 0) {
					pureDataLength = ((0x0000000F & (int)data[1]) << 8) | (data[2] & 0x000000FF);
				}
				
				++index;
				bitPointer = 128;
				oneBits = 0;
			} else {
				if(rawbytes[i] == 1) {
					data[index] = (byte) (data[index] | bitPointer);
					++oneBits;
				}
				bitPointer /= 2;
			}
		}
		
		if(debug) {
			for(int i = 0; i < data.length; i++){
				System.out.printf("%02X", data[i]);
			}
			System.out.println();
			System.out.printf("\nCheck Error Bytes:%d\n", errorCount);
		}
		
		if(data.length < 3) {
			decRet.setErrorCode(-4);
		} else if(data[0] != (byte)0xA5) {
			decRet.setErrorCode(-4);
		} else if(data.length - 5 < pureDataLength) {
			decRet.setErrorCode(-5);
		} else if(data[pureDataLength + 4] != 0x5A) {
			decRet.setErrorCode(-5);
		} else if(errorCount > 0) {
			decRet.setErrorCode(-3);
		} else {
			// Check Sum
			int correctCheckSum = Crc8.computeChecksum(data, 1, pureDataLength + 3);
			int checkSum = data[pureDataLength + 3];
			if(correctCheckSum != checkSum) {
				decRet.setErrorCode(-3);
			} else { 
				// The first accepted frame sets the result's mode to the clock index it was
				// decoded at.
				if(decRet.getFrameCount() == 0) decRet.mode = frequency;
				decRet.addFrame(data);
			} 
		}
	}
	
	/**
	 * Walks backward from end - 1 over at most 500 samples and returns -1 if it finds more than 3
	 * consecutive strong half-waves, each 3 to 52 samples wide; otherwise it returns end. With the
	 * default thresholds, four half-waves of width 10 and peak ±5000 among the last 500 samples
	 * give -1.
	 */
	public static int findTrailing(short[] buffer, int start, int end) { 
		int waveCount = 0;
		int waveWidth = 0;
		int i = end - 1;
		int maxCount = 500;
		// end must be above 0 and within the buffer, since buffer[end - 1] is read first.
		short peak = buffer[i];
		while(i >= start && maxCount > 0) {
			--maxCount;
			if(peak == 0) {
				if(buffer[i] != 0) {
					peak = buffer[i];
					++waveWidth;
				}
			}
			else if(peak > 0){
				if(buffer[i] > 0) {
					if(peak < buffer[i]) peak = buffer[i];
					++waveWidth;
				} else {
					if(waveWidth >= 3 && waveWidth <= 52 && peak > highThreshold) {
						++waveCount;
					} else {
						// A weak or off-width half-wave resets the run, so only consecutive
						// half-waves count.
						waveCount = 0;
					}
					peak = buffer[i];
					waveWidth = 1;
				}
			} else { // peak < 0
				if(buffer[i] < 0) {
					if(peak > buffer[i]) peak = buffer[i];
					++waveWidth;
				} else {
					if(waveWidth >= 3 && waveWidth <= 52 && peak < lowThreshold) 
						++waveCount;
					else
						waveCount = 0;
					peak = buffer[i];
					waveWidth = 1;
				}
			}
			if(waveCount > 3) {
				return -1;
			}
			--i;
		}
		return end;
	}
	
}
