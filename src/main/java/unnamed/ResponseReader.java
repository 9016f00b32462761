/*
 * Wraps an ApduPacket and reads its four header bytes, checksum state, a two-byte length and
 * ranges of data bytes. main() parses a sample hex frame and prints its data bytes, header bytes
 * and checksum result.
 */
package unnamed;

public class ResponseReader
{
    public ApduPacket frame;

    public ResponseReader(ApduPacket packet)
    {
        frame = packet;
    }

    public byte getHeaderB()
    {
        return frame.getLengthByte();
    }

    public byte getHeaderC()
    {
        return frame.getCommand();
    }

    public byte getHeaderD()
    {
        return frame.getParam1();
    }

    public byte getHeaderE()
    {
        return frame.getParam2();
    }

    public boolean isValid()
    {
        return frame.checksumValid();
    }

    public boolean isError()
    {
        // True when the wrapped packet is empty; handleReceivedData() uses this to drop a reply.
        return frame.isEmpty();
    }

    public byte byteAt(int pos)
    {
        return frame.getDataByte(pos);
    }

    /**
     * Copies length bytes through getDataByte, starting at data position pos; a negative length
     * throws NegativeArraySizeException.
     */
    public byte[] getBytesRange(int pos, int length)
    {
        byte[] array = new byte[length];

        for (int i = 0; i < length; ++i)
        {
            array[i] = frame.getDataByte(pos + i);
        }

        return array;
    }

    public int getLength()
    {
        // The length comes from the raw bytes at positions 3 and 4, combined by
        // PosPacketUtil.bytesToInt.
        byte[] bytes = new byte[2];
        bytes[0] = frame.getByte(3);
        bytes[1] = frame.getByte(4);
        return PosPacketUtil.bytesToInt(bytes);
    }

    public byte[] getBytes()
    {
        return frame.getData();
    }

    public static void main(String[] args)
    {
        byte[] data = PosPacketUtil.hexToBytes("4D00272116201E002102313003000007201709131751430000000001010156000000DF1BA244BA6A901941");
        ResponseReader reader = new ResponseReader(new ApduPacket(data));
        // The length read from the frame is used as the number of data bytes to print.
        data = reader.getBytesRange(0, reader.getLength());
        System.out.println(PosPacketUtil.bytesToHex(data));
        data = new byte[1];
        data[0] = reader.getHeaderB();
        System.out.println(PosPacketUtil.bytesToHex(data));
        data[0] = reader.getHeaderC();
        System.out.println(PosPacketUtil.bytesToHex(data));
        data[0] = reader.getHeaderD();
        System.out.println(PosPacketUtil.bytesToHex(data));
        data[0] = reader.getHeaderE();
        System.out.println(PosPacketUtil.bytesToHex(data));
        System.out.println(reader.isValid());
    }
}
