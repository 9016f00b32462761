package unnamed;

import java.util.Vector;

/**
 * Buffers unsigned bytes from the device stream and locates frames in them.
 *
 * A frame has 0x68 at offsets 0 and 6, the command at 3, a little-endian
 * payload length at 4-5, the parameter at 7, the payload from 8 and 0x16
 * as its last byte.
 */
public class FrameBuffer {

    public final int minFrameSize = 11;
    public final int maxFrameSize = 300;
    public final int headerLength = 8;
    public final int paramOffset = 7;
    public final int lengthOffset = 4;
    public final int commandOffset = 3;

    public int frameStart = 0;
    public int frameLength = 0;
    public int bufferIndex = 0;

    public boolean receiving = false;
    public Vector<Integer> buffer = new Vector<>();

    public FrameBuffer() {}

    public void onFrameStart() {
    }

    public void onFrameEnd() {
    }

    /**
     * Set whether the buffer is actively receiving data.
     */
    public void setReceiving(boolean receiving) {
        this.receiving = receiving;
    }

    /**
     * Append one byte to the buffer as an unsigned value.
     */
    public void appendByte(byte b) {
        int unsigned = toUnsigned(b);
        buffer.add(unsigned);
    }

    /**
     * Extract a complete payload from the current frame.
     */
    public int[] extractPayload() {
        // The frame bytes leave the buffer before validation, so a rejected frame is still
        // consumed.
        int[] frame = copyBytes(frameStart, frameLength);
        removeBytes(frameStart, frameLength);

        // Frames shorter than header plus 2 give an empty payload, not an exception.
        if (frame.length < headerLength + 2) {
            return new int[0];
        }
        // The length is read little-endian, high byte at offset 5 and low byte at 4; bytes 0x2C,
        // 0x01 give 300.
        int payloadLen = (frame[lengthOffset + 1] << 8) | frame[lengthOffset];
        // A frame must hold the 8-byte header, the payload and 2 trailing bytes, so a 12-byte
        // frame allows at most a 2-byte payload.
        if (payloadLen < 0 || payloadLen > frame.length - headerLength - 2) {
            return new int[0];
        }
        int[] payload = new int[payloadLen];
        System.arraycopy(frame, headerLength, payload, 0, payloadLen);
        return payload;
    }

    /**
     * Check the 0x68 markers at offset and offset + 6 and the 0x16 end marker.
     */
    public boolean isValidFrame(int offset, int length) {
        try {
            int sof1 = buffer.elementAt(offset);
            int sof2 = buffer.elementAt(offset + 6);
            int eof = buffer.elementAt(offset + length - 1);
            return sof1 == 0x68 && sof2 == 0x68 && eof == 0x16;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Check if the buffer is actively receiving.
     */
    public boolean isReceiving() {
        return receiving;
    }

    /**
     * Search for a frame matching the given command and parameter bytes.
     */
    public int findFrame(int command, int param) {
        int len = buffer.size();
        // Returns 1 and sets frameStart and frameLength on a match, else 0.
        if (len < minFrameSize) return 0;

        // The i <= len - minFrameSize + 1 bound can reach one past the last full minimum frame, so
        // the read at i + 7 may go out of range; the catch then ends the search with 0.
        for (int i = 0; i <= len - minFrameSize + 1; i++) {
            try {
                int sof1 = buffer.elementAt(i);
                int sof2 = buffer.elementAt(i + 6);
                int cmd = buffer.elementAt(i + 3);
                int par = buffer.elementAt(i + 7);

                if (sof1 == 0x68 && sof2 == 0x68 && cmd == command && par == param) {
                    // The total frame length is payload plus 8 header bytes plus 2 trailing bytes.
                    int payloadLen = buffer.elementAt(i + lengthOffset)
                            | (buffer.elementAt(i + lengthOffset + 1) << 8);
                    int totalFrame = payloadLen + headerLength + 2;

                    // A match counts only when the whole frame is already buffered and its markers
                    // check out; otherwise the scan goes on.
                    if (i + totalFrame <= buffer.size() && isValidFrame(i, totalFrame)) {
                        frameStart = i;
                        frameLength = totalFrame;
                        return 1;
                    }
                }
            } catch (Exception e) {
                // Any out-of-range read stops the whole scan instead of skipping this offset.
                return 0;
            }
        }
        return 0;
    }

    /**
     * Each removal shifts later elements down, so the same offset is removed count times.
     */
    public void removeBytes(int offset, int count) {
        for (int i = 0; i < count; i++) {
            buffer.remove(offset);
        }
    }

    public int[] copyBytes(int offset, int count) {
        int[] result = new int[count];
        for (int i = 0; i < count; i++) {
            result[i] = buffer.elementAt(offset + i);
        }
        return result;
    }

    public int toUnsigned(byte b) {
        // Maps -128..-1 to 128..255, the same as b & 0xFF.
        return b >= 0 ? b : (b & 0x7F) | 128;
    }

    /**
     * Creates a new Vector and leaves frameStart and frameLength unchanged.
     */
    public void resetBuffer() {
        buffer = new Vector<>();
    }
}
