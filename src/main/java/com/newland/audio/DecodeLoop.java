/*
 * Runs on the decode thread that SampleReader starts. Every 50 ms it takes one chunk of audio from
 * SampleReader's SampleQueue. While SampleReader's finished flag is false, each chunk is only
 * scanned by WaveDecoder.findStart. Once a sync start is found, the flag is set and chunks are
 * appended to a local buffer until WaveDecoder.findTrailing reports an end or the buffer is nearly
 * full. The collected samples are decoded with the clock from that sync scan and handed to the
 * ReaderSession's onResponse. The flag is then cleared so sync hunting resumes, and the loop exits
 * only when SampleReader's running flag goes false.
 */
package com.newland.audio;

public class DecodeLoop implements Runnable {

    public final SampleReader owner;

    public DecodeLoop(SampleReader sampleReader) {
        this.owner = sampleReader;
    }

    // 先在样本中查找同步头，找到后累积样本直到数据结束或缓冲将满，再整体解码
    public void run() {
        // Holds one collected burst; the later check against 52795 leaves 2205 free slots for the
        // next chunk.
        short[] samples = new short[55000];
        SyncResult syncResult = new SyncResult();
        int maxResult = 0;
        while (true) {
            int pos = 0;
            while (true) {
                // Checked once per pass, so stop() is noticed at the top of the next pass, after
                // any decode already in progress.
                if (!SampleReader.isRunning(owner)) {
                    SampleReader.setRunning(this.owner, false);
                    return;
                }

                short[] tempSamples;
                try {
                    Thread.sleep(50L);
                    tempSamples = SampleReader.bufferOf(owner).poll();
                    if (tempSamples == null) {
                        continue;
                    }

                    if (!SampleReader.isFinished(owner)) {
                        syncResult = WaveDecoder.findStart(tempSamples, 0, tempSamples.length);
                        int startIndex = syncResult.startIndex;
                        if (startIndex >= 0) {
                            if (startIndex > 200) {
                                pos = 0;
                            }

                            // The session's cleanup runs before collection begins; the chunk that
                            // holds the sync start is itself copied below.
                            SampleReader.decoderOf(owner).cleanup();
                            SampleReader.setFinished(owner, true);
                        } else if (maxResult < startIndex) {
                            maxResult = startIndex;
                            pos = 0;
                        } else {
                            if (startIndex >= -3 && maxResult < -50) {
                                pos = 0;
                                System.out.println("Perheps DATA");
                            }

                            // Every negative start leaves pos at 0, so nothing is kept until a
                            // sync start is found.
                            if (startIndex < -3) {
                                pos = 0;
                            } else {
                                maxResult = 0;
                                pos = 0;
                            }
                        }
                    }

                    if (!SampleReader.isFinished(owner)) {
                        continue;
                    }

                    System.arraycopy(tempSamples, 0, samples, pos, tempSamples.length);
                    pos += tempSamples.length;
                    // Collection goes on while no trailer is found and at most 52795 samples are
                    // held; e.g. with 2000-sample chunks, 26 chunks give 52000 and continue, while
                    // the 27th brings pos to 54000 and forces a decode.
                    if (WaveDecoder.findTrailing(tempSamples, 0, tempSamples.length) <= 0 && pos <= 52795) {
                        continue;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    continue;
                }

                try {
                    if (SampleReader.decoderOf(this.owner).isSimulated()) {
                        System.out.printf("To decode %d samples\n", new Object[]{Integer.valueOf(pos)});
                    }

                    DecodeResult result = WaveDecoder.decodeByMode(syncResult.clock, samples, pos);
                    if (result != null) {
                        int errorCode = result.errorCode;
                        SampleReader.decoderOf(this.owner).onResponse(result);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Clearing finished before the break sends the next pass back to sync hunting, and
                // the outer loop restarts pos at 0.
                SampleReader.setFinished(this.owner, false);
                break;
            }
        }
    }
}
