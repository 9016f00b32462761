/*
 * Drives a card-reader link over a byte stream. Each command is written one int per byte with a
 * rolling sequence stamped into byte 3, and the reply is then polled from the shared FrameBuffer
 * by that sequence and the command code at byte 7. wrapFrame, sendFrame and the key-frame builders
 * lay out an 8-value header, a body from index 8 and a two-value trailer, then hand the array to
 * sendCommand. Timeouts compare seconds-of-minute on one shared Time object, with separate start
 * fields for whole waits and for single commands. A sendCommand that times out or hits an
 * IOException returns its initial three-zero array.
 */
package unnamed;

import android.os.Build;
import android.text.format.Time;

import java.io.IOException;
import java.io.OutputStream;

public class CardControlProtocol {
    public OutputStream output;
    /**
     * Second-of-minute when waitForCard started. It is kept apart from commandStartSecond because
     * each isCardPresent poll restarts the command timer.
     */
    public int waitStartSecond;
    /**
     * Second-of-minute when the current command or MSR wait began; read by isReadTimeout.
     */
    public int commandStartSecond;
    /**
     * bufferIndex is set to the sequence of the latest send, so replies and readCardData can be
     * matched to it.
     */
    public FrameBuffer link;
    public Time time = new Time();
    public final String logTag = "cardserver";
    /**
     * Only the low 8 bits are ever used, so stamped values repeat every 256 sends.
     */
    public int sequence = 0x10;
    /**
     * Captured by checkSequence and matched later by readMsrData.
     */
    public int savedSequence = 0x10;
    public final int timeoutSeconds = 5;
    public final int retryCount = 2;
    /**
     * Incremented only by sendAndReceive.
     */
    public int sendCount = 0;

    public CardControlProtocol(FrameBuffer frameBuffer, OutputStream outputStream) {
        this.output = outputStream;
        this.link = frameBuffer;
    }

    /**
     * Same send-and-poll cycle as sendCommand, but it also stops as soon as link.isReceiving()
     * reports true, and it does not call onFrameEnd on timeout. The zero-filled three-value array
     * is returned when no frame arrives.
     */
    private synchronized int[] sendTampFrame(int... data) {
        int[] response = new int[3];
        recordCommandStart();
        StringBuilder dataStr = new StringBuilder();
        try {
            data[3] = sequence & 0xFF;
            link.bufferIndex = sequence & 0xFF;
            sequence++;
            for (int i = 0; i < data.length; i++) {
                output.write(data[i]);
                dataStr.append(" ").append(Integer.toHexString(data[i]));
            }
            CardServerLog.logInfoTaggedDebug("cardserver", "tamp send = " + dataStr.toString());
            while (true) {
                if (link.findFrame(link.bufferIndex & 0xFF, data[7]) > 0) {
                    response = link.extractPayload();
                    CardServerLog.logInfoTaggedDebug("cardserver", "tamp  get frame ");
                    link.onFrameStart();
                    break;
                } else if (this.isReadTimeout(timeoutSeconds) || link.isReceiving()) {
                    break;
                } else {
                    sleepMillis(50);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return response;
    }

    /**
     * Writes the frame, then polls every 50 ms until FrameBuffer finds a reply carrying this
     * sequence and the command byte at index 7, or until isReadTimeout(5) holds. Seconds are
     * compared whole with a strict greater-than, so the wait lasts roughly 5 to 6 seconds. The
     * method is synchronized so that sequence stamping and reply matching from two callers cannot
     * interleave.
     */
    private synchronized int[] sendCommand(int... data) {
        int[] response = new int[3];
        recordCommandStart();
        StringBuilder dataStr = new StringBuilder();
        try {
            // The caller's array is changed in place, so a shared template passed here keeps the
            // last stamped sequence.
            data[3] = sequence & 0xFF;
            // Remembers this send's sequence; readCardData later waits on the same value.
            link.bufferIndex = sequence & 0xFF;
            sequence++;
            for (int j : data) {
                // OutputStream.write(int) sends only the low 8 bits of each value.
                output.write(j);
                dataStr.append(" ").append(Integer.toHexString(j));
            }
            CardServerLog.logErrorTaggedAlt("cardserver", "command send = " + dataStr.toString());
            while (true) {
                if (link.findFrame(link.bufferIndex & 0xFF, data[7]) > 0) {
                    response = link.extractPayload();
                    CardServerLog.logDebugTagged("cardserver", "command  =  get frame " + response.length);
                    link.onFrameStart();
                    break;
                } else if (this.isReadTimeout(timeoutSeconds)) {
                    CardServerLog.logErrorTaggedAlt("cardserver", "798 over time ");
                    // After a timeout the response stays the zero-filled int[3]. Callers such as
                    // downloadKey, queryFlag and resetCard read that as a failure.
                    link.onFrameEnd();
                    break;
                } else {
                    sleepMillis(50);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return response;
    }

    /**
     * Writes the values raw, with no sequence stamping and no reply wait; the returned array is
     * always three zeros.
     */
    private int[] writeBytes(int... data) {
        int[] response = new int[3];
        try {
            for (int j : data) {
                output.write(j);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return response;
    }

    /**
     * Writes the template frame raw, pauses 100 ms, then sends a fixed 12-value command through
     * sendCommand, which fills in byte 3. Each reply value becomes one char, so the result is the
     * reply read as text. After a timeout it is three NUL characters.
     */
    public String initCardControl(int[] data, int value) {
        int[] initFrame = CardTemplates.templateSet81Variant4;
        int[] cmd = new int[12];
        cmd[0] = 104;
        cmd[1] = 104;
        cmd[2] = 104;
        cmd[4] = 2;
        cmd[6] = 104;
        cmd[7] = 88;
        cmd[8] = 4;
        cmd[9] = 254;
        cmd[10] = 17;
        cmd[11] = 22;
        this.writeBytes(initFrame);
        this.sleepMillis(100);
        int[] cardState = this.sendCommand(cmd);
        CardServerLog.logErrorMessage("cardState.length:" + cardState.length + "  ");
        final int stateLength = cardState.length;
        new StringBuilder();
        StringBuilder stateText = new StringBuilder();
        for (int i = 0; i < stateLength; ++i) {
            stateText.append(String.format("%c", (char) cardState[i]));
        }

        CardServerLog.logDebugTagged("cardserver", "CardControlInit = " + stateText.toString());
        return stateText.toString();
    }

    /**
     * Makes a single non-blocking check for a code-82 reply with the sequence saved by
     * checkSequence. Returns an empty array if none has arrived yet.
     */
    public int[] readMsrData() {
        int[] response = new int[0];
        if (link.findFrame(savedSequence, 82) > 0) {
            response = link.extractPayload();
            if (response.length < 1) {
                CardServerLog.logDebugTagged("cardserver", "msr proc err ");
            }
        }
        return response;
    }

    /**
     * Returns true whatever the reply.
     */
    public boolean sendPing() {
        sendCommand(CardTemplates.templateSet81Variant4);
        return true;
    }

    /**
     * Polls isCardPresent every 5 ms until it reports true or more than 10 whole seconds have
     * passed. Each poll is itself a sendCommand that can block up to its own read timeout, so the
     * overall wait can run past 10 s.
     */
    public boolean waitForCard() {
        recordWaitStart();
        while (true) {
            if (isCardPresent()) {
                return true;
            }
            sleepMillis(5);
            if (isWaitTimeout(10)) {
                break;
            }
        }
        CardServerLog.logErrorTaggedAlt("quck", "time is over -wait card");
        return false;
    }

    /**
     * Succeeds only when the reply has more than one value and starts with 2. That leading value
     * is dropped, so [2, 0x3B, 0x11] yields [0x3B, 0x11]. A timed-out reply of three zeros fails
     * and yields an empty array.
     */
    public int[] resetCard() {
        int[] response = sendCommand(CardTemplates.templateSet82Variant2);
        if (response.length <= 1 || response[0] != 2) {
            CardServerLog.logErrorTaggedAlt("cardserver", "card reset fail");
            return new int[0];
        } else {
            int[] restData = new int[response.length - 1];
            System.arraycopy(response, 1, restData, 0, response.length - 1);
            return restData;
        }
    }

    public boolean isCardPresent() {
        return queryFlag(false);
    }

    /**
     * Returns Build.SERIAL unless it is empty or equals "unknown" in any letter case; in that case
     * a fixed fallback string is returned.
     */
    public String getSerialNumber() {
        String serialNumber = Build.SERIAL;
        if (!serialNumber.isEmpty() && !serialNumber.equalsIgnoreCase("unknown")) {
            return serialNumber;
        } else {
            CardServerLog.logErrorTaggedAlt("tesqt", "SecureGet_SN isEmpty()");
            return "hdx5567891234560";
        }
    }

    public int[] getTampStatus() {
        return sendTampFrame(CardTemplates.templateSet82Variant32);
    }

    public int[] getCardInfo() {
        return sendCommand(CardTemplates.templateSet81Variant2);
    }

    /**
     * The sequence is saved before sending, so savedSequence equals the value stamped into this
     * command and readMsrData can match its reply. Returns true when the first reply value equals
     * the template's byte 8.
     */
    public boolean checkSequence() {
        int[] response;
        savedSequence = sequence & 0xFF;
        response = sendCommand(CardTemplates.templateSet82Variant28Len100);
        return response.length > 0 && response[0] == CardTemplates.templateSet82Variant28Len100[8];
    }

    /**
     * The body starts with the offset (index*32) as two little-endian values at 0-1 and keyLen as
     * two little-endian values at 2-3. The range test at the top only logs; the frame is built and
     * sent either way. Example: index 2 and keyLen 16 give offset 64, so the body starts [0x40, 0,
     * 16, 0] and is 20 long, giving a 30-value frame with 20 at byte 4.
     */
    private int[] sendKeyDownloadFrame(int index, int[] keyData, int keyLen) {
        int offset = index * 32;
        if (offset > 4096 || keyLen > 32) {
            CardServerLog.logErrorMessage("key_download:if(addr>(4*1024)  || (key_len > 24))");
        }

        int[] cmdPrefix = new int[15];
        cmdPrefix[0] = 0x68;
        cmdPrefix[1] = 0x68;
        cmdPrefix[2] = 0x68;
        cmdPrefix[4] = 0x05;
        cmdPrefix[6] = 0x68;
        cmdPrefix[7] = 0x56;
        cmdPrefix[9] = 0x84;
        cmdPrefix[12] = 0x08;
        cmdPrefix[13] = 0xB5;
        cmdPrefix[14] = 0x16;

        int[] body = new int[4 + keyLen];
        for (int i = 0; i < body.length; ++i) body[i] = 0;
        body[0] = offset & 0xFF;
        body[1] = (offset >> 8) & 0xFF;
        body[2] = keyLen & 0xFF;
        body[3] = (keyLen & 0xff00) >> 8;

        // Body plus 8 header and 2 trailer values: 15 - 5 = 10 extra.
        int fullLen = body.length + cmdPrefix.length - 5;
        int[] cmd = new int[fullLen];
        // The length goes into prefix bytes 4-5 before the copy, because only prefix bytes 0-7
        // reach the frame.
        cmdPrefix[4] = body.length & 0xFF;
        cmdPrefix[5] = (body.length & 0xff00) >> 8;

        System.arraycopy(cmdPrefix, 0, cmd, 0, 8);
        System.arraycopy(body, 0, cmd, 8, body.length);
        cmd[fullLen - 1] = 0x16;
        cmd[fullLen - 2] = 0xB5;

        return sendCommand(cmd);
    }

    public void recordWaitStart() {
        time.setToNow();
        waitStartSecond = time.second;
    }

    private void sleepMillis(int ms) {
        try {
            Thread.sleep(ms);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Counts the call, logs both directions in hex, and pauses 500 ms after the reply before
     * returning it.
     */
    public int[] sendAndReceive(int[] data) {
        sendCount++;
        CardServerLog.logInfoTagged("cardserver", "send:{" + formatHex(data) + "}");
        int[] response = sendFrame(data);
        CardServerLog.logErrorTagged("cardserver", "rec:{" + formatHex(response) + "}");
        sleepMillis(500);
        return response;
    }

    /**
     * Prefixes each value with a comma and prints at least two hex digits, e.g. {0x68, 5} gives
     * ",68,05".
     */
    private StringBuilder formatHex(int... bytes) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < bytes.length; i++) {
            sb.append(String.format(",%02x", bytes[i]));
        }
        return sb;
    }

    /**
     * Keeps each value's low 8 bits, e.g. 255 becomes (byte) -1 and 0x1B5 becomes (byte) 0xB5.
     */
    public byte[] toBytes(int... intArray) {
        byte[] bytes = new byte[intArray.length];
        for (int i = 0; i < intArray.length; i++) {
            bytes[i] = (byte) (intArray[i] & 0xff);
        }
        return bytes;
    }

    /**
     * Same layout as sendKeyDownloadFrame, but the offset is index*24 and the body is only the 4
     * offset/length values. For example, index 3 and keyLen 24 give body [72, 0, 24, 0] and a
     * 14-value frame with 4 at byte 4. The range test only logs.
     */
    public int[] sendKeyUploadFrame(int index, int[] keyData, int keyLen) {
        int offset = index * 24;
        if (offset > 4096 || keyLen > 24) {
            CardServerLog.logErrorMessage("key_upload_sub (addr>(4*1024)  || (key_len > 24))" + keyLen);
        }

        int[] cmdPrefix = new int[15];
        cmdPrefix[0] = 0x68;
        cmdPrefix[1] = 0x68;
        cmdPrefix[2] = 0x68;
        cmdPrefix[4] = 0x05;
        cmdPrefix[6] = 0x68;
        cmdPrefix[7] = 0x56;
        cmdPrefix[9] = 0x84;
        cmdPrefix[12] = 0x08;
        cmdPrefix[13] = 0xB5;
        cmdPrefix[14] = 0x16;

        int[] body = new int[4];
        for (int i = 0; i < body.length; ++i) body[i] = 0;
        body[0] = offset & 0xFF;
        body[1] = (offset >> 8) & 0xFF;
        body[2] = keyLen & 0xFF;
        body[3] = (keyLen & 0xff00) >> 8;

        int fullLen = body.length + cmdPrefix.length - 5;
        int[] cmd = new int[fullLen];
        cmdPrefix[4] = body.length & 0xFF;
        cmdPrefix[5] = (body.length & 0xff00) >> 8;

        System.arraycopy(cmdPrefix, 0, cmd, 0, 8);
        System.arraycopy(body, 0, cmd, 8, body.length);
        cmd[fullLen - 1] = 0x16;
        cmd[fullLen - 2] = 0xB5;

        return sendCommand(cmd);
    }

    /**
     * Sends one of two templates chosen by flag. Returns true only when the first reply value is
     * 51, so a timeout's three zeros read as false.
     */
    public boolean queryFlag(boolean flag) {
        int[] response;
        if (flag) {
            response = sendCommand(CardTemplates.templateSet83Variant1);
        } else {
            response = sendCommand(CardTemplates.templateSet83Variant0);
        }
        return response.length > 0 && response[0] == 51;
    }

    /**
     * Blocks on waitForMsr for a code-82 reply tagged with the sequence of the most recent send.
     */
    public int[] readCardData() {
        return waitForMsr(link.bufferIndex);
    }

    /**
     * Same layout as wrapFrame with code 85 at byte 7, but only the low length byte is written at
     * index 4; byte 5 stays 0 from the header.
     */
    public int[] sendFrame(int[] data) {
        int[] header = new int[15];
        header[0] = 104;
        header[1] = 104;
        header[2] = 104;
        header[4] = 5;
        header[6] = 104;
        header[7] = 85;
        header[9] = 132;
        header[12] = 8;
        header[13] = 181;
        header[14] = 22;
        int totalLength = data.length + header.length - 5;
        int[] frame = new int[totalLength];
        System.arraycopy(header, 0, frame, 0, 8);
        frame[4] = data.length & 255;
        System.arraycopy(data, 0, frame, 8, data.length);
        frame[totalLength - 1] = 22;
        frame[totalLength - 2] = 181;
        return sendCommand(frame);
    }

    public int[] sendData(int[] data) {
        int[] payloadTemplate = CardTemplates.templateLongPayloadB;
        payloadTemplate[4] = data.length;
        int[] response = sendCommand(data);
        if (response.length != 0) {
            return response;
        } else {
            return new int[0];
        }
    }

    public void recordCommandStart() {
        time.setToNow();
        commandStartSecond = time.second;
    }

    /**
     * Polls every 31 ms for a code-82 frame with the given sequence, restarting the command timer
     * first. It gives up with an empty array after more than 15 whole seconds. A found frame is
     * returned even when its payload is empty, after logging.
     */
    private synchronized int[] waitForMsr(int seq) {
        int[] data = new int[0];
        recordCommandStart();
        while (true) {
            if (link.findFrame(seq, 82) > 0) {
                int[] response = link.extractPayload();
                if (response.length < 1) {
                    CardServerLog.logDebugTagged("cardserver", "msr proc err ");
                }
                data = response;
                break;
            } else if (isReadTimeout(15)) {
                CardServerLog.logErrorTaggedAlt("cardserver", "command  = TimeIsOver(30");
                break;
            } else {
                sleepMillis(31);
            }
        }
        return data;
    }

    /**
     * Here validation gates the send. The offset index*32 must be non-zero and at most 4096, and
     * keyLen at most 32, so indexes 1 to 128 pass. keyData must hold at least keyLen values or the
     * copy throws. Example: index 1 and keyLen 16 give body [32, 0, 16, 0, then 16 key values], 20
     * long, in a 30-value frame with code 0x57. Returns false for a reply of exactly three values
     * starting with 0, which is also sendCommand's timeout result.
     */
    public boolean downloadKey(int index, int[] keyData, int keyLen) {
        int offset = index * 32;
        if (offset <= 4096 && keyLen <= 32 && offset != 0) {
            int[] cmdPrefix = new int[15];
            cmdPrefix[0] = 0x68;
            cmdPrefix[1] = 0x68;
            cmdPrefix[2] = 0x68;
            cmdPrefix[4] = 0x05;
            cmdPrefix[6] = 0x68;
            cmdPrefix[7] = 0x57;
            cmdPrefix[9] = 0x84;
            cmdPrefix[12] = 0x08;
            cmdPrefix[13] = 0xB5;
            cmdPrefix[14] = 0x16;

            int[] body = new int[4 + keyLen];
            body[0] = offset & 0xFF;
            body[1] = (offset >> 8) & 0xFF;
            body[2] = keyLen & 0xFF;
            // Zero is enough for the high length byte because keyLen is at most 32 here.
            body[3] = 0;
            System.arraycopy(keyData, 0, body, 4, keyLen);

            int fullLen = body.length + cmdPrefix.length - 5;
            int[] cmd = new int[fullLen];
            System.arraycopy(cmdPrefix, 0, cmd, 0, 8);
            cmd[4] = body.length & 0xFF;
            System.arraycopy(body, 0, cmd, 8, body.length);
            cmd[fullLen - 1] = 0x16;
            cmd[fullLen - 2] = 0xB5;

            int[] result = sendCommand(cmd);
            if (result.length == 3 && result[0] == 0) {
                CardServerLog.logDebug("  key_download fail:" + result.length);
                return false;
            }

            return true;
        } else {
            CardServerLog.logErrorMessage("key_download :if(addr>(4*1024)  || (key_len > 24))" + keyLen + "," + keyData.length);
            return false;
        }
    }

    // Compares seconds-of-minute, adding 60 when the minute has rolled over.
    public boolean isWaitTimeout(int seconds) {
        // E.g. started at second 58, now second 3: 3 becomes 63, so 5 seconds have elapsed. The
        // difference is always 0 to 59, so only limits below 59 can trigger.
        time.setToNow();
        int current = time.second;
        if (current < waitStartSecond) {
            current += 60;
        }
        return current - waitStartSecond > seconds;
    }

    /**
     * Builds [0, payload length, blockIndex, payload, then the key when mode is 0] and sends it
     * wrapped with code 96 for mode 0 or 89 otherwise. Mode 0 needs exactly 8 key bytes and
     * returns an empty array otherwise. E.g. 16 payload bytes with a key give a 27-value body and
     * a 37-value frame. The reply is narrowed to bytes, so a timeout yields three zero bytes.
     */
    public byte[] sendKeyedBlock(int blockIndex, int mode, byte[] keyData, byte[] payload) {
        int length = payload.length + 3;
        if (mode == 0) {
            if (keyData == null) {
                return new byte[0];
            } else if (keyData.length == 0 || keyData.length != 8) {
                return new byte[0];
            } else {
                int[] frame = new int[length + keyData.length];
                frame[0] = 0;
                frame[1] = payload.length;
                frame[2] = blockIndex;
                System.arraycopy(this.toUnsignedInts(payload), 0, frame, 3, payload.length);
                System.arraycopy(this.toUnsignedInts(keyData), 0, frame, payload.length + 3, keyData.length);
                int[] result = this.sendCommand(this.wrapFrame(frame, 96));
                return this.toBytes(result);
            }
        } else {
            int[] frame = new int[length];
            frame[0] = 0;
            frame[1] = payload.length;
            frame[2] = blockIndex;
            System.arraycopy(this.toUnsignedInts(payload), 0, frame, 3, payload.length);
            int[] result = this.sendCommand(this.wrapFrame(frame, 89));
            return this.toBytes(result);
        }
    }

    // Compares seconds-of-minute, adding 60 when the minute has rolled over.
    public boolean isReadTimeout(int seconds) {
        // Because the test is strictly greater, a limit of 5 started at second 20 first fires at
        // second 26.
        time.setToNow();
        int current = time.second;
        if (current < commandStartSecond) {
            current += 60;
        }
        return current - commandStartSecond > seconds;
    }

    /**
     * Same as sendKeyedBlock except that the first body value is 1 instead of 0.
     */
    public byte[] sendPlainBlock(int blockIndex, int mode, byte[] keyData, byte[] payload) {
        int length = payload.length + 3;
        if (mode == 0) {
            if (keyData == null) {
                return new byte[0];
            } else if (keyData.length == 0 || keyData.length != 8) {
                return new byte[0];
            } else {
                int[] frame = new int[length + keyData.length];
                frame[0] = 1;
                frame[1] = payload.length;
                frame[2] = blockIndex;
                System.arraycopy(this.toUnsignedInts(payload), 0, frame, 3, payload.length);
                System.arraycopy(this.toUnsignedInts(keyData), 0, frame, payload.length + 3, keyData.length);
                int[] result = this.sendCommand(this.wrapFrame(frame, 96));
                return this.toBytes(result);
            }
        } else {
            int[] frame = new int[length];
            frame[0] = 1;
            frame[1] = payload.length;
            frame[2] = blockIndex;
            System.arraycopy(this.toUnsignedInts(payload), 0, frame, 3, payload.length);
            int[] result = this.sendCommand(this.wrapFrame(frame, 89));
            return this.toBytes(result);
        }
    }

    // Builds a frame: 8-byte header (length at 4/5, command at 7), payload, then 0xB5 0x16 trailer.
    public int[] wrapFrame(int[] payload, int command) {
        // Only header entries 0-7 are copied; entries 8-14 just size the 10 extra slots for header
        // and trailer.
        int[] header = new int[15];
        header[0] = 104;
        header[1] = 104;
        header[2] = 104;
        header[4] = 5;
        header[6] = 104;
        header[7] = 85;
        header[9] = 132;
        header[12] = 8;
        header[13] = 181;
        header[14] = 22;
        // E.g. a 3-value payload gives 3 + 15 - 5 = 13 values: header 0-7, payload 8-10, 181 at 11
        // and 22 at 12.
        int totalLength = payload.length + header.length - 5;
        int[] frame = new int[totalLength];
        System.arraycopy(header, 0, frame, 0, 8);
        System.arraycopy(payload, 0, frame, 8, payload.length);
        frame[4] = payload.length & 255;
        frame[5] = payload.length >> 8 & 255;
        frame[7] = command & 255;
        frame[totalLength - 1] = 22;
        frame[totalLength - 2] = 181;
        return frame;
    }

    /**
     * Maps each byte into 0-255, so byte input fits the int-based framing.
     */
    public int[] toUnsignedInts(byte... bytes) {
        int[] result = new int[bytes.length];
        for (int i = 0; i < bytes.length; i++) {
            result[i] = toUnsigned(bytes[i]);
        }
        return result;
    }

    /**
     * For negatives, b & 127 | 128 equals b & 0xFF, so -1 gives 255 and -128 gives 128;
     * non-negative bytes pass through unchanged.
     */
    public int toUnsigned(byte b) {
        return b < 0 ? b & 127 | 128 : b;
    }
}
