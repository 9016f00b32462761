package garteto;

/**
 * Builds a request frame as BlueManager describes it: LEN(2) 'C' CMD SUB K KEY(K) DATA.
 */
public final class PacketBuilder {
    public static byte[] build(char cmd, char sub, byte[] key, byte[] data) {
        int keyLength = key == null ? 0 : key.length;
        int dataLength = data == null ? 0 : data.length;
        int bodyLength = 4 + keyLength + dataLength;
        byte[] frame = new byte[2 + bodyLength];
        frame[0] = (byte) (bodyLength >> 8);
        frame[1] = (byte) bodyLength;
        frame[2] = 'C';
        frame[3] = (byte) cmd;
        frame[4] = (byte) sub;
        frame[5] = (byte) keyLength;
        if (key != null) {
            System.arraycopy(key, 0, frame, 6, keyLength);
        }
        if (data != null) {
            System.arraycopy(data, 0, frame, 6 + keyLength, dataLength);
        }
        return frame;
    }
}
