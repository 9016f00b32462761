/*
 * Drives the reader's side of a framed audio-link protocol: onResponse takes decoded frames and
 * dispatches on the type byte at index 3, handling acknowledgements of chunked outgoing data,
 * incoming single and multi-part payloads, KSN frames and pattern requests. Frame-level state is
 * read from the session that ReaderController.trackerOf returns, while the transmitter, sample
 * buffer, pending data and last packet live on the controller. Timeouts are armed with the
 * controller's HeadsetMonitor through setMode, where the mode picks what runs on expiry: 1 calls
 * retry, 3 calls resetFrameState and 5 calls resendCommand. Results reach the app through the
 * controller's config listener, and each call is skipped when that listener is null.
 */
package com.newland.audio;

import android.content.Context;
import android.media.AudioManager;
import android.os.Environment;
import com.elvodex.decoder.SwipeDecoder;

/**
 * Per-reader protocol state for one audio link: handshake KSN, the block sequence bit and counters
 * for outgoing chunked data, reassembly of incoming payloads, and resend bookkeeping. Most
 * handlers reach it through ReaderController.trackerOf rather than this.
 */
public final class ReaderSession {
    /**
     * Supplies the package name and the audio service, and through getContext it supplies the
     * headset broadcast read by HeadsetMonitor.
     */
    public Context context;
    /**
     * Set once a KSN frame is handled; after that, retry does nothing beyond counting attempts.
     */
    public boolean ksnReady;
    public final ReaderController controller;
    /**
     * Sixteen uppercase hex digits taken from eight frame bytes. It is empty before a KSN frame
     * and after reset.
     */
    public String ksn;
    /**
     * Low six bits of byte 4 of a type 58 frame.
     */
    public int keyIndex;
    /**
     * Consecutive failed decode results seen by onResponse; a good result does not reset it.
     */
    public int errorCount;
    /**
     * Ensures only the first type -15 frame gets a reply; retry clears it for the next attempt.
     */
    public boolean ackSent;
    public boolean responded;
    /**
     * Number of chunks in the outgoing data. A value of 0 means no chunked send is in progress,
     * and while it is non-zero, incoming data parts are ignored.
     */
    public int blockCount;
    /**
     * Index of the chunk last sent, from 0 to blockCount - 1.
     */
    public int blockIndex;
    /**
     * Expected value of bit 0x10 in a frame's control byte; it flips each time an acknowledgement
     * or a new data part is accepted.
     */
    public boolean sequenceBit;
    /**
     * True while a sent chunk awaits acknowledgement; resendCommand acts only while it is set.
     */
    public boolean resendPending;
    /**
     * Retransmissions of the current chunk, at most 2 before resendCommand gives up.
     */
    public int resendCount;
    /**
     * Sum of the resendCount values collected at each acknowledgement; onDataReceived and
     * resetFrameState report it and then zero it.
     */
    public int totalBytes;
    /**
     * Holds a delivered payload only for the duration of the onDataReceived callback.
     */
    public byte[] pendingData;
    /**
     * Bytes appended so far to a multi-part payload; zeroed when the last part is delivered or the
     * state is reset.
     */
    public int pendingLength;
    /**
     * The normalized error, non-null only while completeWithError reports it.
     */
    public ErrorCode lastError;

    public ReaderSession(ReaderController readerController, Context context) {
        this.controller = readerController;
        this.ksnReady = false;
        this.ksn = "";
        this.keyIndex = 0;
        this.errorCount = 0;
        this.ackSent = false;
        this.responded = false;
        this.blockCount = 0;
        this.blockIndex = 0;
        this.sequenceBit = false;
        this.resendPending = false;
        this.resendCount = 0;
        this.totalBytes = 0;
        this.pendingData = null;
        this.pendingLength = 0;
        this.context = context;
    }

    /**
     * The mode picks what HeadsetMonitor runs after j ms: 1 runs retry, 3 runs resetFrameState and
     * 5 runs resendCommand. A j of 0 or less cancels the deadline.
     */
    private void scheduleAction(int i, long j) {
        ReaderController.headsetDetectorOf(this.controller).setMode(i, j);
    }

    public static void setKeyIndex(ReaderSession session, int i) {
        session.keyIndex = i;
    }

    public static void setKsn(ReaderSession session, String str) {
        session.ksn = str;
    }

    public static void setKsnReady(ReaderSession session, boolean z) {
        session.ksnReady = z;
    }

    public static boolean isResponded(ReaderSession session) {
        return session.responded;
    }

    public static void setErrorCount(ReaderSession session, int i) {
        session.errorCount = i;
    }

    public static void setResendPending(ReaderSession session, boolean z) {
        session.resendPending = z;
    }

    /**
     * Handles frame types 58 and 59 and returns on any other type. Type 58 needs at least 15 bytes
     * and reads the KSN from bytes 5 to 12; type 59 needs at least 27 bytes and reads it from
     * bytes 17 to 24.
     */
    private void onKsnFrame(byte[] bArr) {
        System.out.println("\u4e0a\u7535\u6210\u529f\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01");
        if (bArr != null && bArr.length >= 4) {
            String str = "";
            switch (bArr[3]) {
                case (byte) 58:
                    if (bArr.length >= 15) {
                        byte b = bArr[4];
                        // Keeps the low six bits: byte 0xC5 (-59) masked with 63 gives 5.
                        this.keyIndex = bArr[4] & 63;
                        // %02X formats a negative byte as its unsigned value, so -1 becomes FF and
                        // eight bytes always give sixteen digits.
                        str = String.format("%02X%02X%02X%02X%02X%02X%02X%02X", bArr[5], bArr[6], bArr[7], bArr[8], bArr[9], bArr[10], bArr[11], bArr[12]);
                        // The version is printed signed, so 0xC5 shows as -59.
                        System.out.println("Ver:" + ((int) b) + "\n"
                                + "ksn:" + str);
                        System.out.println("SDK:3.2.1_ME11");
                        break;
                    }
                    break;
                case (byte) 59:
                    if (bArr.length >= 27) {
                        str = String.format("%02X%02X%02X%02X%02X%02X%02X%02X", bArr[17], bArr[18], bArr[19], bArr[20], bArr[21], bArr[22], bArr[23], bArr[24]);
                        break;
                    }
                    break;
                // Any other type leaves all state unchanged.
                default:
                    return;
            }
            this.ksnReady = true;
            this.responded = true;
            this.ksn = str;
            setKsn(this, str);
            // Recording starts only when the controller status is non-zero.
            if (ReaderController.statusOf(this.controller) == 0) {
                return;
            }
            startRecording();
        }
    }

    public static boolean isSequenceBit(ReaderSession session) {
        return session.sequenceBit;
    }

    public static void setBlockCount(ReaderSession session, int i) {
        session.blockCount = i;
    }

    public static void setResponded(ReaderSession session, boolean z) {
        session.responded = z;
    }

    public static void setBlockIndex(ReaderSession session, int i) {
        session.blockIndex = i;
    }

    public static void setSequenceBit(ReaderSession session, boolean z) {
        session.sequenceBit = z;
    }

    public static void setResendCount(ReaderSession session, int i) {
        session.resendCount = i;
    }

    public static void setPendingLength(ReaderSession session, int i) {
        session.pendingLength = i;
    }

    public static void setTotalBytes(ReaderSession session, int i) {
        session.totalBytes = i;
    }

    /**
     * The state is set before the listener is notified, so the listener sees
     * STATE_WAITING_FOR_DEVICE.
     */
    public void startWaiting() {
        ReaderController.setState(this.controller, SwipeDecoder.SwipeState.STATE_WAITING_FOR_DEVICE);
        if (ReaderController.configOf(this.controller) != null) {
            ReaderController.configOf(this.controller).onWaitingForDevice();
        }
    }

    /**
     * When this expires, HeadsetMonitor calls resendCommand; i is in milliseconds.
     */
    public void scheduleIdleTimer(int i) {
        ReaderController.trackerOf(this.controller).scheduleAction(5, (long) i);
    }

    /**
     * When this expires, HeadsetMonitor calls retry.
     */
    public void scheduleRetryTimer(long j) {
        ReaderController.trackerOf(this.controller).scheduleAction(1, j);
    }

    /**
     * Resets the controller, then normalizes the code in place on the object passed in. Null
     * becomes a new ErrorCode of -1, -3 is kept, and any other code above -4 becomes -2, so code 5
     * becomes -2. A code of -4 or below becomes -3 or -1, depending on the message that
     * ErrorCode.fromCode returns.
     */
    public void completeWithError(ErrorCode errorCode) {
        this.controller.reset();
        if (errorCode == null) {
            errorCode = new ErrorCode(-1, "unknown error");
        } else if (errorCode.code != -3) {
            int i = -2;
            if (errorCode.code > -4) {
                errorCode.code = i;
            } else if ("KSN/\u5bc6\u94a5\u5c1a\u672a\u8bbe\u7f6e".equals(ErrorCode.fromCode((byte) errorCode.code).message)) {
                // Reached when ErrorCode.fromCode returns the message tested above; the code is
                // narrowed to a byte for that lookup, so -300 is looked up as -44.
                errorCode.code = -3;
            } else {
                i = -1;
                errorCode.code = i;
            }
        }
        // The listener receives the tracker's lastError, which is cleared right after, so it is
        // non-null only during the callback.
        this.lastError = errorCode;
        if (ReaderController.configOf(this.controller) != null) {
            ReaderController.configOf(this.controller).onError(ReaderController.trackerOf(this.controller).lastError.code, ReaderController.trackerOf(this.controller).lastError.message);
        }
        ReaderController.trackerOf(this.controller).lastError = null;
    }

    /**
     * A failed result is only counted: the first three in a row return early, and the fourth
     * resets the count to 0, so no frames are read from a failed result. A good result handles
     * each frame in order and stops at the first null frame.
     */
    public void onResponse(DecodeResult decodeResult) {
        if (decodeResult.getErrorCode() != 0) {
            decodeResult.getErrorCode();
            if (decodeResult.errorCode != 0) {
                this.errorCount++;
                if (this.errorCount <= 3) {
                    return;
                }
            }
            this.errorCount = 0;
            return;
        }
        for (int i = 0; i < decodeResult.getFrameCount(); i++) {
            byte[] frame = decodeResult.getFrame(i);
            if (frame == null) {
                return;
            }
            // Byte 3 is the frame type.
            switch (frame[3]) {
                case (byte) 17:
                    // Keeps the high nibble of byte 1 as control bits: 0x20 marks an
                    // acknowledgement, 0x40 a single payload, 0x80 that more parts follow and 0x10
                    // the sequence bit. For example, 0x93 gives 0x90, a data part with more to
                    // come and the sequence bit set.
                    byte b2 = (byte) (frame[1] & -16);
                    if ((b2 & 32) != 0) {
                        // only handle the acknowledgement whose sequence bit matches the current one
                        if (((b2 & 16) != 0 && ReaderController.trackerOf(this.controller).sequenceBit)
                                || ((b2 & 16) == 0 && !ReaderController.trackerOf(this.controller).sequenceBit)) {
                            // While a chunked send is in progress, an acknowledgement of the last
                            // chunk, or missing data, ends the send; otherwise the next chunk goes
                            // out.
                            if (ReaderController.trackerOf(this.controller).blockCount != 0) {
                                if (ReaderController.trackerOf(this.controller).blockIndex == ReaderController.trackerOf(this.controller).blockCount - 1
                                        || ReaderController.pendingDataOf(this.controller) == null) {
                                    // Ends the send, then falls through to clear the resend state
                                    // and mark the session responded.
                                    ReaderController.trackerOf(this.controller).sequenceBit = !ReaderController.trackerOf(this.controller).sequenceBit;
                                    ReaderController.trackerOf(this.controller).blockCount = 0;
                                    ReaderController.trackerOf(this.controller).blockIndex = 0;
                                    ReaderController.setPendingData(this.controller, null);
                                } else {
                                    // send the next block of the outgoing data
                                    ReaderController.trackerOf(this.controller).blockIndex++;
                                    ReaderController.trackerOf(this.controller).sequenceBit = !ReaderController.trackerOf(this.controller).sequenceBit;
                                    // Control byte for the next chunk: 0x80 when more follows, or
                                    // 0x90 with the sequence bit set. The last chunk uses 0x10 or
                                    // 0x00.
                                    byte b3 = (byte) -128;
                                    byte[] bArr;
                                    byte[] toTransmit;
                                    if (ReaderController.trackerOf(this.controller).blockIndex != ReaderController.trackerOf(this.controller).blockCount - 1) {
                                        if (ReaderController.trackerOf(this.controller).sequenceBit) {
                                            b3 = (byte) -112;
                                        }
                                        // A full chunk plus one leading byte for the type.
                                        bArr = new byte[(ReaderController.getChunkSize() + 1)];
                                        toTransmit = ReaderController.pendingDataOf(this.controller);
                                        System.arraycopy(toTransmit, blockIndex * ReaderController.getChunkSize(), bArr, 1, ReaderController.getChunkSize());
                                    } else {
                                        if (ReaderController.trackerOf(this.controller).sequenceBit) {
                                            b3 = (byte) 16;
                                        } else {
                                            b3 = (byte) 0;
                                        }
                                        // The last chunk takes the remainder: if the chunk size
                                        // were 100 with 250 bytes pending, chunk 2 would copy 50
                                        // bytes into a 51-byte array.
                                        bArr = new byte[((ReaderController.pendingDataOf(this.controller).length - (blockIndex * ReaderController.getChunkSize())) + 1)];
                                        toTransmit = ReaderController.pendingDataOf(this.controller);
                                        System.arraycopy(toTransmit,
                                                blockIndex * ReaderController.getChunkSize(),
                                                bArr, 1,
                                                ReaderController.pendingDataOf(this.controller).length - (blockIndex * ReaderController.getChunkSize()));
                                    }
                                    // Byte 0 is type 17, the frame type this case handles.
                                    bArr[0] = (byte) 17;
                                    toTransmit = ReaderController.buildFrame(bArr, b3);
                                    ReaderController.sampleBufferOf(this.controller).clear();
                                    ReaderController.setLastPacket(this.controller, toTransmit);
                                    // The resend delay is the send result divided by 96, plus 800
                                    // ms; a result of 48000 gives 1300 ms.
                                    ReaderController.setSendDelay(ReaderController.transmitterOf(this.controller).send(toTransmit) / 96 + 800);
                                    // Arms resendCommand for this chunk. The continue below skips
                                    // the clearing steps, so resendPending stays set until the
                                    // acknowledgement arrives.
                                    ReaderController.trackerOf(this.controller).scheduleIdleTimer(ReaderController.getSendDelay());
                                    ReaderController.trackerOf(this.controller).resendPending = true;
                                    ReaderController.trackerOf(this.controller).totalBytes += ReaderController.trackerOf(this.controller).resendCount;
                                    ReaderController.trackerOf(this.controller).resendCount = 0;
                                    continue;
                                }
                            } else {
                                // An acknowledgement with no chunked send in progress only flips
                                // the bit.
                                ReaderController.trackerOf(this.controller).sequenceBit = !ReaderController.trackerOf(this.controller).sequenceBit;
                            }
                            // Every accepted acknowledgement clears the resend state and the
                            // stored packet and marks the session responded.
                            ReaderController.trackerOf(this.controller).resendPending = false;
                            ReaderController.trackerOf(this.controller).totalBytes += ReaderController.trackerOf(this.controller).resendCount;
                            ReaderController.trackerOf(this.controller).resendCount = 0;
                            ReaderController.setLastPacket(this.controller, null);

                            ReaderController.trackerOf(this.controller).responded = true;
                        }
                    } else if ((b2 & 64) != 0) {
                        // A single payload is accepted without checking its sequence bit. The bit
                        // flips, an acknowledgement echoing the frame's 0x10 bit is sent, and the
                        // payload is delivered after waiting the send result divided by 96 ms.
                        ReaderController.trackerOf(this.controller).sequenceBit = !ReaderController.trackerOf(this.controller).sequenceBit;
                        ReaderController.trackerOf(this.controller).resendPending = false;
                        ReaderController.trackerOf(this.controller).totalBytes += ReaderController.trackerOf(this.controller).resendCount;
                        ReaderController.trackerOf(this.controller).resendCount = 0;
                        ReaderController.setLastPacket(this.controller, null);
                        ReaderController.trackerOf(this.controller).responded = true;

                        byte[] bArr = {0x11};
                        byte[] createFrame = ReaderController.buildFrame(bArr, (byte) ((b2 & 16) != 0 ? 32 | 16 : 32));
                        ReaderController.sampleBufferOf(this.controller).clear();
                        int t = ReaderController.transmitterOf(this.controller).send(createFrame);

                        try {
                            Thread.sleep((long) (t / 96));
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }

                        // The payload drops four leading and two trailing bytes, so a 20-byte
                        // frame gives 14 bytes, from index 4 to 17.
                        byte[] bPN = new byte[(frame.length) - 6];
                        System.arraycopy(frame, 4, bPN, 0, bPN.length);
                        onDataReceived(bPN);
                    } else if (ReaderController.trackerOf(this.controller).blockCount == 0 && !ReaderController.trackerOf(this.controller).resendPending) {
                        // Data parts are taken only when no chunked send or resend is pending;
                        // mode 3 with -1 cancels any pending response timeout.
                        scheduleAction(3, -1);
                        boolean bit = (b2 & 16) != 0;
                        // A part whose bit matches is new, so the bit flips, the part is
                        // acknowledged and the payload is appended. A part whose bit does not
                        // match is acknowledged again but not stored, so a repeated part is not
                        // appended twice.
                        if ((bit && ReaderController.trackerOf(this.controller).sequenceBit)
                                || (!bit && !ReaderController.trackerOf(this.controller).sequenceBit)) {
                            ReaderController.trackerOf(this.controller).sequenceBit = !ReaderController.trackerOf(this.controller).sequenceBit;
                            byte[] createFrame = ReaderController.buildFrame(new byte[]{(byte) 17}, (byte) (bit ? 32 | 16 : 32));
                            ReaderController.sampleBufferOf(this.controller).clear();
                            int transmit = ReaderController.transmitterOf(this.controller).send(createFrame);
                            // append this payload to what has been received so far
                            byte[] bArr;
                            if (ReaderController.pendingDataOf(this.controller) != null) {
                                // Concatenates: 10 stored bytes and a 16-byte frame give a 20-byte
                                // array.
                                byte[] pendingData = new byte[((ReaderController.pendingDataOf(this.controller).length + frame.length) - 6)];
                                System.arraycopy(ReaderController.pendingDataOf(this.controller), 0, pendingData, 0, ReaderController.pendingDataOf(this.controller).length);
                                System.arraycopy(frame, 4, pendingData, ReaderController.pendingDataOf(this.controller).length, ((frame.length - 6)));
                                bArr = pendingData;
                            } else {
                                byte[] received = new byte[(frame.length - 6)];
                                System.arraycopy(frame, 4, received, 0, received.length);
                                bArr = received;
                            }
                            ReaderController.setPendingData(this.controller, bArr);
                            ReaderController.trackerOf(this.controller).pendingLength += (frame.length - 6);
                            // bit 7 clear: this was the last part
                            if ((b2 & 128) == 0) {
                                try {
                                    Thread.sleep((long) (transmit / 96));
                                    System.out.println("" + transmit / 96);
                                } catch (InterruptedException e2) {
                                    e2.printStackTrace();
                                }
                                // Delivers the whole assembled payload; continue skips arming the
                                // timeout, since no further part is expected.
                                onDataReceived(ReaderController.pendingDataOf(this.controller));

                                ReaderController.setPendingData(this.controller, null);
                                ReaderController.trackerOf(this.controller).pendingLength = 0;
                                continue;
                            }
                        } else {
                            byte[] createFrame = ReaderController.buildFrame(new byte[]{(byte) 17}, (byte) (bit ? 32 | 16 : 32));
                            ReaderController.sampleBufferOf(this.controller).clear();
                            ReaderController.transmitterOf(this.controller).send(createFrame);
                        }
                        // More parts are expected, so a 4000 ms timeout is armed; when it expires,
                        // resetFrameState drops the partial payload.
                        scheduleResponseTimeout();
                    }
                    break;
                case (byte) 58:
                case (byte) 59:
                    // A KSN frame cancels the controller timeout and the retry timer before it is
                    // parsed.
                    ReaderController.cancelTimeoutInternal(this.controller);
                    scheduleAction(1, -1);
                    onKsnFrame(frame);
                    break;

                case (byte) -15:
                    // Only the first -15 frame is answered; the reply is type -14 followed by byte
                    // 4 of the frame.
                    if (!ackSent) {
                        this.ackSent = true;
                        ReaderController.transmitterOf(this.controller).sendFrame(new byte[]{(byte) -14, (byte) frame[4]}, true);
                    }
                    break;
                case (byte) -14:
                    // Bits 0x70 of byte 4 pick the pattern. Each of 0x00 to 0x40 maps to one call,
                    // and other values send nothing; for example, 0x25 masks to 0x20 and sends
                    // pattern (0, 1, 0).
                    if ((frame[4] & 112) == 0) {
                        ReaderController.transmitterOf(this.controller).sendPattern(1, 0, 0);
                    } else if ((frame[4] & 112) == 16) {
                        ReaderController.transmitterOf(this.controller).sendPattern(2, 0, 0);
                    } else if ((frame[4] & 112) == 32) {
                        ReaderController.transmitterOf(this.controller).sendPattern(0, 1, 0);
                    } else if ((frame[4] & 112) == 48) {
                        ReaderController.transmitterOf(this.controller).sendPattern(0, 2, 0);
                    } else if ((frame[4] & 112) == 64) {
                        ReaderController.transmitterOf(this.controller).sendPattern(0, 0, 1);
                    }
                    break;
            }
        }
    }


    /**
     * The listener gets the tracker's pendingData and totalBytes, and both are cleared afterwards
     * whether or not a listener exists.
     */
    public void onDataReceived(byte[] bArr) {
        this.pendingData = bArr;
        if (ReaderController.configOf(this.controller) != null) {
            ReaderController.configOf(this.controller).onDataReceived(ReaderController.trackerOf(this.controller).pendingData, ReaderController.trackerOf(this.controller).totalBytes);
        }
        ReaderController.trackerOf(this.controller).pendingData = null;
        ReaderController.trackerOf(this.controller).totalBytes = 0;
    }

    /**
     * Mode 3: when this expires, HeadsetMonitor calls resetFrameState.
     */
    public void scheduleResponseTimeout() {
        ReaderController.trackerOf(this.controller).scheduleAction(3, 4000);
    }

    public boolean isSimulated() {
        return false;
    }

    /**
     * Counts an attempt and acts only before a KSN arrives. Starting from 0 attempts, the first
     * call makes the count 1, stops the transmitter, restarts it after 50 ms unless the state is
     * idle, and arms another retry in 3500 ms. When that retry fires, the count becomes 2 and
     * notifyFailed runs.
     */
    public void retry() {
        ReaderController.setAttempts(this.controller, ReaderController.attemptsOf(this.controller) + 1);
        if (!this.ksnReady) {
            if (ReaderController.attemptsOf(this.controller) > 1) {
                notifyFailed();
                return;
            }
            this.ackSent = false;
            ReaderController.sampleBufferOf(this.controller).clear();
            ReaderController.transmitterOf(this.controller).stop();
            if (ReaderController.stateOf(this.controller) != SwipeDecoder.SwipeState.STATE_IDLE) {
                System.out.println("retry start...");
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                ReaderController.transmitterOf(this.controller).start();
            }
            scheduleRetryTimer(3500);
        }
    }

    /**
     * Reports the decode start only when connected and a listener is set.
     */
    public void notifyReady() {
        if (ReaderController.connectedOf(this.controller) && ReaderController.configOf(this.controller) != null) {
            ReaderController.configOf(this.controller).onDecodeStart();
        }
    }

    /**
     * The connection flag is read after the controller reset; a connected session reports
     * disconnection before cancellation.
     */
    public void reset() {
        setKsn(this, "");
        this.controller.reset();
        if (ReaderController.connectedOf(this.controller)) {
            if (ReaderController.configOf(this.controller) != null) {
                ReaderController.configOf(this.controller).onDeviceDisconnected();
                ReaderController.configOf(this.controller).onCancelled();
            }
        }
    }

    /**
     * Status 3 and STATE_RECORDING are both set before the listener is told.
     */
    public void startRecording() {
        ReaderController.setStatus(this.controller, 3);
        ReaderController.setState(this.controller, SwipeDecoder.SwipeState.STATE_RECORDING);
        if (ReaderController.configOf(this.controller) != null) {
            ReaderController.configOf(this.controller).onRecordingStart();
        }
    }

    /**
     * Runs when a mode 0 deadline expires and when retry runs out of attempts; the controller is
     * reset before the connection check.
     */
    public void notifyFailed() {
        this.controller.reset();
        if (ReaderController.connectedOf(this.controller)) {
            if (ReaderController.configOf(this.controller) != null) {
                ReaderController.configOf(this.controller).onDecodeError(SwipeDecoder.DecodeError.DECODE_COMM_ERROR);
            }
        }
    }

    /**
     * Drops the outgoing chunk state, the incoming partial data and the stored packet, and marks
     * the session responded. It reports totalBytes + 2 before zeroing it, so a total of 3 reports
     * 5. It runs when modes 2 to 4 expire and after resends are exhausted.
     */
    public void resetFrameState() {
        ReaderController.trackerOf(this.controller).blockCount = 0;
        ReaderController.trackerOf(this.controller).blockIndex = 0;
        ReaderController.setAckData(this.controller, null);
        ReaderController.trackerOf(this.controller).resendPending = false;
        ReaderController.trackerOf(this.controller).resendCount = 0;
        ReaderController.setLastPacket(this.controller, null);
        this.responded = true;
        ReaderController.setPendingData(this.controller, null);
        ReaderController.trackerOf(this.controller).pendingLength = 0;
        if (ReaderController.configOf(this.controller) != null) {
            ReaderController.configOf(this.controller).onStateChanged(ReaderController.trackerOf(this.controller).totalBytes + 2);
        }
        ReaderController.trackerOf(this.controller).totalBytes = 0;
    }

    /**
     * Runs when mode 5 expires. With resendCount 0 or 1, it retransmits the stored packet and
     * re-arms the same delay, so a chunk goes out at most three times. The third expiry clears the
     * resend state and calls resetFrameState.
     */
    public void resendCommand() {
        if (this.resendPending) {
            if (this.resendCount < 2) {
                ReaderController.transmitterOf(this.controller).send(ReaderController.lastPacketOf(this.controller));
                System.out.println("onResendCmd!");
                ReaderController.trackerOf(this.controller).scheduleIdleTimer(ReaderController.getSendDelay());
                this.resendCount++;
                return;
            }
            this.resendPending = false;
            this.resendCount = 0;
            resetFrameState();
        }
    }

    public void cleanup() {
    }


    public String getDataDir() {
        // Builds the external storage root followed by /Android/data/, the package name and
        // /files; the directory is not created here.
        StringBuilder stringBuilder = new StringBuilder(Environment.getExternalStorageDirectory().getAbsolutePath());
        stringBuilder.append("/Android/data/").append(this.context.getPackageName()).append("/files");
        return stringBuilder.toString();
    }

    public AudioManager getAudioManager() {
        // Looked up from the context on each call.
        return (AudioManager) this.context.getSystemService(Context.AUDIO_SERVICE);
    }

    public Context getContext() {
        // Also used by HeadsetMonitor to fetch the last headset-plug broadcast.
        return context;
    }
}
