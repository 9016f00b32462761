/*
 * Builds and checks the framed command packets exchanged with the terminal: a start byte 0x4D, a
 * two-byte frame length, a length byte, a command, two parameters, a length-prefixed payload and a
 * trailing XOR checksum. The int-length constructor allocates the frame and writes the start code
 * and frame length. Callers then set the command, parameters and payload through setByte, which is
 * offset by HEADER_SIZE, and call updateChecksum last, because the checksum covers every byte
 * before it. isValid checks the start code and checksum of received data. The static tck key, set
 * by setTck, is shared by every packet and feeds computeMac.
 */
package unnamed;

import android.util.Log;

/**
        Command packet exchanged with the POS.
        Format: - [LLLLCCPPXXXXXXXXXXXXLRC]
        L = Payload length
        C = Command
        P = Parameter
        X = Payload
        LRC = Checksum
 */
public class ApduPacket {
    /**
     * byte array data of a Message
     * byte 0      - start code, always 4D
     * bytes 1-2   - packet length minus 4
     * byte 3      - length byte
     * byte 4      - one byte command code
     * byte 5      - param one
     * byte 6      - param two
     * bytes 7-8   - payload length
     * bytes 9-... - payload
     * last byte   - XOR check sum
     * */

    public byte[] data = new byte[0];
    /**
     * Payload length. The byte[] constructor also ends up with payload.length, since CHECKSUM_SIZE
     * and DATA_OFFSET cancel out; isEmpty tests this value.
     */
    public int length = 0;
    public static final int HEADER_SIZE = 4;
    public static final int DATA_OFFSET = HEADER_SIZE + 1;
    public static final int CHECKSUM_SIZE = 4 + 1;    /** 5 */
    public static final int PARAM1_INDEX = 1;

    /**
     * Static, so one setTck call changes the key that computeMac uses for every packet.
     */
    public static byte[] tck = new byte[8];

    public ApduPacket() {}

    /**
     * @param payload  data byte[] of packet
     */
    public ApduPacket(byte[] payload) {
        // Stores the caller's array itself as the frame, so later setter calls write into that
        // array.
        this.data = payload;
        this.length = CHECKSUM_SIZE + payload.length - DATA_OFFSET;
    }

    /**
     * @param length   payload data len of packet
     */
    public ApduPacket(final int length) {
        this.length = length;
        // Example for a 4-byte payload: 5 + 4 + 5 = 14 bytes, which is 9 header bytes, 4 payload
        // bytes and 1 checksum at index 13.
        final int len = DATA_OFFSET + length + CHECKSUM_SIZE; /** 4+1+length+4+1 = 10+length */
        data = new byte[len];
        data[PARAM1_INDEX] = 0x00;
        // The frame length excludes four bytes, e.g. 14 - 4 = 10. A one-byte result goes to
        // data[2] and leaves data[1] at 0; a two-byte result fills data[1] and data[2].
        // PARAM1_INDEX is used here as the raw index 1, not as the parameter slot.
        final byte[] mLtmp = PosPacketUtil.intToHexByte(len - HEADER_SIZE); // 6+length
        if (mLtmp.length == 1) {
            data[PARAM1_INDEX+1] = mLtmp[0];
        } else {
            data[PARAM1_INDEX] = mLtmp[0];
            data[PARAM1_INDEX+1] = mLtmp[1];
        }
        data[0] = 0x4D; // start code (0x4D === 'M')
    }

    /**
     * Set one byte of the data as byte
     * @param position position of the byte in the packet
     * @param param byte to be set
     */
    public void setByte(int position, byte param) {
        // Positions count from data[4]: 0 is the command, 1 and 2 are the parameters, 3 and 4 are
        // the payload length, and 5 onward is the payload. There is no bounds check, so an index
        // past the end throws ArrayIndexOutOfBoundsException.
        data[position + HEADER_SIZE] = param;
    }

    /**
     * Get one byte of the data
     * @param position position of the byte in the packet
     * @return the byte getted
     */
    public byte getByte(int position) {
        int index = position + HEADER_SIZE;
        // Unlike setByte, a read past the end returns 0 instead of throwing.
        return index < data.length ? data[index] : 0;
    }

    /**
     * Compute the check sum of the packet
     * @return the check sum
     */
    private byte computeChecksum() {
        // XORs every byte from data[0] up to, but not including, the last byte, so the stored
        // checksum never feeds into its own value. With the no-argument constructor, data is empty
        // and data[0] throws.
        byte checksum = data[0];
        //from 1 to minus 2 as last element is checksum
        for (int i = 1; i < data.length - 1; i++) {
            checksum ^= data[i];
        }
        return checksum;
    }

    /**
     * @return the data of packet
     */
    public byte[] getData() {
        return data;
    }

    /**
     * @return whether data of packet is empty
     */
    public boolean isEmpty() {
        return length == 0;
    }

    /**
     * @return packet length
     */
    public int getLength() {
        return length;
    }

    /**
     * @return the length byte at index 3
     */
    public byte getLengthByte() {
        // Read directly, because setByte positions start just after this byte.
        return data[3];
    }

    /**
     * @param b the length byte at index 3
     */
    public void setLengthByte(byte b) { data[3] = b; }

    /**
     * @return CMD byte
     */
    public byte getCommand() {
        return getByte(0);
    }

    /**
     * @param b the CMD byte
     */
    public void setCommand(byte b) {
        setByte(0, b);
    }

    /**
     * @param b one param byte
     */
    public void setParam1(byte b) {
        setByte(PARAM1_INDEX, b);
    }

    /**
     * @param b another param byte
     */
    public void setParam2(byte b) {
        setByte(PARAM1_INDEX + 1, b);
    }

    /**
     * @return param1 byte
     */
    public byte getParam1() {
        return getByte(PARAM1_INDEX);
    }

    /**
     * @return param 2 byte
     */
    public byte getParam2() {
        return getByte(PARAM1_INDEX + 1);
    }

    /**
     * @return checksum byte
     */
    public byte getChecksum() {
        return data[data.length - 1];
    }

    /**
     * @param b the checksum byte
     */
    public void setChecksum(byte b) {
        data[data.length - 1] = b;
    }

    /**
     * Update the check sum of the packet
     */
    public void updateChecksum() {
        setChecksum(computeChecksum());
    }

    /**
     * @return payload byte at the given position, or 0 past the end
     */
    public byte getDataByte(int musk) {
        // Position 0 maps to data[9], the first payload byte; reads past the end return 0.
        int index = musk + HEADER_SIZE + DATA_OFFSET;
        return index < data.length ? data[index] : 0;
    }

    public void copyRange(byte[] input, int inOffset, byte[] output, int outOffset) {
    }

    /**
     * @param payload byte array data of the message
     */
    public void setPayload(byte[] payload) {
        // Writes the payload length into data[7..8] and the payload from data[9]. The frame must
        // already be large enough, or arraycopy throws IndexOutOfBoundsException.
        int len = payload.length;
        // L1L2 high and low byte
        setByte(3, (byte) 0);
        final byte[] mLtmp = PosPacketUtil.intToHexByte(len);
        if (1 == mLtmp.length) {
            setByte(4, mLtmp[0]);
        } else {
            setByte(3, mLtmp[0]);
            setByte(4, mLtmp[1]);
        }

        // Leaves the checksum untouched, so updateChecksum must run after this.
        System.arraycopy(payload, 0, data, HEADER_SIZE + DATA_OFFSET, payload.length);
    }

    /**
     * Check packet start code byte
     * @return wheteher the first byte of the packet is 0x4D , the startcode
     */
    public boolean isValid() {
        //The first byte of the packet should be start code 0x4d
        if (data[0] != (byte) 0x4D) {
            SdkLog.error("packet is not valid cause not 0x4D");
            return false;
        }
        return checksumValid();
    }

    /**
     * @return whether a packet is valid by computing its checksum and compare with the checksum in the packet receive
     */
    public boolean checksumValid() {
        // Recomputed over the current bytes, so any change made after updateChecksum makes this
        // false until updateChecksum runs again.
        return computeChecksum() == getChecksum();
    }

    public static void setTck(final byte[] tck) {
        // An 8-byte key is copied as is. A 16-byte key is folded to 8 bytes by XORing its two
        // halves, ltck[i] = tck[i] ^ tck[i+8]. Any other length leaves the key unchanged and only
        // logs.
        if (tck.length == 8) {
            System.arraycopy(tck, 0, ApduPacket.tck, 0, 8);
            Log.i("POS_SDK", "TCK updated");
        } else if (tck.length == 16) {
            final byte[] ltck = new byte[8];
            for (int i = 0; i < 8; i++) {
                ltck[i] = (byte) (tck[i] ^ tck[i+8]);
            }
            System.arraycopy(ltck, 0, ApduPacket.tck, 0, 8);
            Log.i("POS_SDK", "TCK updated");
        } else {
            SdkLog.info("TCK length error ");
        }

    }

    public static byte[] computeMac(byte[] inBuf, int dataLen) {
        int len = dataLen + 1;
        // Pads to a multiple of 8 that always leaves at least one zero byte after the data. For
        // example, dataLen 7 gives len 8 and nlen 16, and dataLen 5 gives len 6 and nlen 8.
        int nlen = len + 8 - len%8;
        byte[] encBuf = new byte[nlen];

        System.arraycopy(inBuf, 0,  encBuf, 0, dataLen);
        for (int i = dataLen; i < nlen; i++) {
            encBuf[i] = (byte) 0x00;
        }

        byte[] tmpVec = new byte[8];

        // Folds the padded buffer into one 8-byte block by XORing each byte into column i%8; only
        // that block is DES-encrypted under tck.
        for (int i = 0; i < nlen; i++) {
            tmpVec[i%8] ^= encBuf[i];
        }

        return DesCipher.desEncrypt(tck, tmpVec);
    }

    /**
     * Builds a packet around the test payload, sets its fields, fills in the checksum and prints
     * the frame and command byte. The assert runs only when the JVM has assertions enabled.
     */
    public static void selfTest(String[] args) {
        byte[] test = PosPacketUtil.hexToBytes("3130303031323238");
        ApduPacket apduPacket = new ApduPacket(test.length);
        apduPacket.setLengthByte((byte) 0x10);
        apduPacket.setCommand((byte) 0x88);
        apduPacket.setParam1((byte) 0x06);
        apduPacket.setParam2((byte) 0x0A);
        apduPacket.setPayload(test);
        apduPacket.updateChecksum();
        assert(apduPacket.checksumValid());
        System.out.println(PosPacketUtil.bytesToHex(apduPacket.getData()));
        System.out.println(PosPacketUtil.bytesToHex(new byte[] {apduPacket.getByte(0)}));
    }
}
