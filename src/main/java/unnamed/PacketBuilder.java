/*
 * Builds an ApduPacket from four header values and a payload, narrowing each int to its low byte.
 * The constructors that take no first value use 0x21, and an empty payload is used when none is
 * given.
 */
package unnamed;

public class PacketBuilder
{
    public ApduPacket packet = null;

    public PacketBuilder(int c, int d, int e)
    {
        buildFrame(0x21, c, d, e, new byte[0]);
    }

    public PacketBuilder(int c, int d, int e, byte[] payload)
    {
        buildFrame(0x21, c, d, e, payload);
    }

    public PacketBuilder(int b, int c, int d, int e, byte[] payload)
    {
        buildFrame(b, c, d, e, payload);
    }

    private void buildFrame(int b, int c, int d, int e, byte[] payload)
    {
        packet = new ApduPacket(payload.length);
        packet.setLengthByte((byte)b);
        packet.setCommand((byte)c);
        packet.setParam1((byte)d);
        packet.setParam2((byte)e);
        packet.setPayload(payload);
        // The checksum is computed last, so that it covers every field set above it.
        packet.updateChecksum();
    }

    public byte byteAt(int pos)
    {
        return packet.getByte(pos);
    }

    public byte[] toBytes()
    {
        return packet.getData();
    }

    public PacketBuilder(int b, int c, int d, int e)
    {
        buildFrame(b, c, d, e, new byte[0]);
    }
}
