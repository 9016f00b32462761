package standin;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

/**
 * Stand-in for the card reader at the far end of its link (Bluetooth, BLE, audio jack, UART). It
 * reads the phone's frames, 4D | length(2) | B C D E | payload length(2) | payload | XOR, and answers:
 * 21/F0 with its ID (4 bytes), 10/00 with its info as length-prefixed fields (psamId, posId as hex;
 * merchantId, vendorCode, then deviceNumber and psamNo when set, as text; csn as hex when set);
 * 16/20 (trade) with the card swiped on it when "swipe.maskedPAN" is set (see swipedCard);
 * an IC card when "icc.data" (the card's ICC data, TLV hex) is set (see the chip's EMV steps at
 * emvStep); any other command with status 08 (refused). The reply echoes B, C and D; E is the status.
 * Its fields come from a Properties setting or file; "silent=true" makes it answer nothing and
 * "badChecksum=true" sends every reply with a wrong XOR.
 */
public class CardReaderStandIn implements Runnable {
    private final Properties info;
    private InputStream fromPhone;
    private OutputStream toPhone;

    public CardReaderStandIn(Properties info) {
        this.info = info;
    }

    public static CardReaderStandIn fromFile(File file) throws IOException {
        Properties info = new Properties();
        try (InputStream in = new FileInputStream(file)) {
            info.load(in);
        }
        return new CardReaderStandIn(info);
    }

    /** Serves the link on a thread of its own until the phone's side closes. */
    public void serve(InputStream fromPhone, OutputStream toPhone) {
        this.fromPhone = fromPhone;
        this.toPhone = toPhone;
        Thread thread = new Thread(this, "card-reader-stand-in");
        thread.setDaemon(true);
        thread.start();
    }

    @Override
    public void run() {
        try {
            while (true) {
                byte[] frame = readFrame();
                byte[] reply = answer(frame);
                if (reply != null && !"true".equals(info.getProperty("silent"))) {
                    toPhone.write(reply);
                    toPhone.flush();
                }
            }
        } catch (IOException end) {
            // the phone closed the link
        }
    }

    private byte[] readFrame() throws IOException {
        int b;
        do {
            b = read();
        } while (b != 0x4D);
        int length = (read() << 8) | read();
        byte[] frame = new byte[length + 4];
        frame[0] = 0x4D;
        frame[1] = (byte) (length >> 8);
        frame[2] = (byte) length;
        for (int i = 3; i < frame.length; i++) {
            frame[i] = (byte) read();
        }
        return frame;
    }

    private int read() throws IOException {
        int b = fromPhone.read();
        if (b < 0) {
            throw new IOException("closed");
        }
        return b;
    }

    /** The reply to one frame; a frame whose XOR does not match gets none. */
    byte[] answer(byte[] frame) {
        if (xor(frame, frame.length - 1) != frame[frame.length - 1]) {
            return null;
        }
        int command = ((frame[4] & 0xFF) << 8) | (frame[5] & 0xFF);
        if (command == 0x21F0) {
            return reply(frame, 0x00, hex(info.getProperty("posId")));
        }
        if (command == 0x1000) {
            ByteArrayOutputStream fields = new ByteArrayOutputStream();
            field(fields, hex(info.getProperty("psamId")));
            field(fields, hex(info.getProperty("posId")));
            field(fields, text(info.getProperty("merchantId")));
            field(fields, text(info.getProperty("vendorCode")));
            if (info.getProperty("deviceNumber") != null) {
                field(fields, text(info.getProperty("deviceNumber")));
                field(fields, text(info.getProperty("psamNo", "")));
            }
            if (info.getProperty("csn") != null) {
                field(fields, hex(info.getProperty("csn")));
            }
            return reply(frame, 0x00, fields.toByteArray());
        }
        if (command == 0x1620 && info.getProperty("swipe.maskedPAN") != null) {
            return reply(frame, 0x00, swipedCard());
        }
        if (info.getProperty("icc.data") != null && (command == 0x1620 || command == 0x1630 || command == 0x1640 || command == 0x1650)) {
            return reply(frame, 0x00, emvStep(command, java.util.Arrays.copyOfRange(frame, 9, frame.length - 1)));
        }
        return reply(frame, 0x08, new byte[0]);
    }

    /**
     * The trade's answer when a card is swiped: result 0 (magnetic stripe), track mode 0, then as
     * length-prefixed fields track 1, 2 (hex), 3, format ID, masked PAN, expiry, service code and
     * cardholder name (text), PIN block, track KSN (hex) and PIN KSN.
     */
    private byte[] swipedCard() {
        ByteArrayOutputStream card = new ByteArrayOutputStream();
        card.write(0x00);
        card.write(0x00);
        field(card, new byte[0]);
        field(card, hex(info.getProperty("swipe.track2")));
        field(card, new byte[0]);
        field(card, text("00"));
        field(card, text(info.getProperty("swipe.maskedPAN")));
        field(card, text(info.getProperty("swipe.expiryDate")));
        field(card, text(info.getProperty("swipe.serviceCode")));
        field(card, text(info.getProperty("swipe.cardholderName")));
        field(card, new byte[0]);
        field(card, hex(info.getProperty("swipe.ksn")));
        field(card, new byte[0]);
        return card.toByteArray();
    }

    /**
     * The IC card's answers: 16/20 (trade) result 1 (chip), mode 0; 16/30 (EMV start) asks for the
     * time (1); 16/40 (the time, BCD yyyyMMddHHmmss) asks to go online (2) with the card's ICC data
     * and 9A (the date sent); 16/50 (the issuer's answer, TLV) ends (3) approved (0) when its 8A is
     * "00", else declined (1), with the batch data: the ICC data, that 8A and 9F27 (40 TC, 00 AAC).
     */
    private byte[] emvStep(int command, byte[] payload) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (command == 0x1620) {
            out.write(0x01);
            out.write(0x00);
        } else if (command == 0x1630) {
            out.write(0x01);
        } else if (command == 0x1640) {
            out.write(0x02);
            byte[] card = hex(info.getProperty("icc.data"));
            out.write(card, 0, card.length);
            out.write(0x9A);
            field(out, java.util.Arrays.copyOfRange(payload, 1, Math.min(4, payload.length)));
        } else {
            byte[] code = tlvValue(payload, 0x8A);
            boolean approved = code != null && "00".equals(new String(code));
            out.write(0x03);
            out.write(approved ? 0x00 : 0x01);
            byte[] card = hex(info.getProperty("icc.data"));
            out.write(card, 0, card.length);
            if (code != null) {
                out.write(0x8A);
                field(out, code);
            }
            out.write(0x9F);
            out.write(0x27);
            field(out, new byte[] {(byte) (approved ? 0x40 : 0x00)});
        }
        return out.toByteArray();
    }

    /** The value of a one-byte tag in BER-TLV data, or null. */
    private static byte[] tlvValue(byte[] tlv, int tag) {
        int i = 0;
        while (i < tlv.length) {
            int first = tlv[i] & 0xFF;
            int end = i + 1;
            if ((first & 0x1F) == 0x1F) {
                while (end < tlv.length && (tlv[end++] & 0x80) != 0) {
                }
            }
            if (end >= tlv.length) {
                return null;
            }
            int length = tlv[end] & 0xFF;
            int start = end + 1;
            if (length > 0x80) {
                int count = length & 0x7F;
                length = 0;
                for (int k = 0; k < count && start < tlv.length; k++) {
                    length = (length << 8) | (tlv[start++] & 0xFF);
                }
            }
            if (end == i + 1 && first == tag) {
                return java.util.Arrays.copyOfRange(tlv, start, Math.min(tlv.length, start + length));
            }
            i = start + length;
        }
        return null;
    }

    private byte[] reply(byte[] request, int status, byte[] payload) {
        byte[] frame = new byte[10 + payload.length];
        int length = frame.length - 4;
        frame[0] = 0x4D;
        frame[1] = (byte) (length >> 8);
        frame[2] = (byte) length;
        frame[3] = request[3];
        frame[4] = request[4];
        frame[5] = request[5];
        frame[6] = (byte) status;
        frame[7] = (byte) (payload.length >> 8);
        frame[8] = (byte) payload.length;
        System.arraycopy(payload, 0, frame, 9, payload.length);
        byte check = xor(frame, frame.length - 1);
        frame[frame.length - 1] = "true".equals(info.getProperty("badChecksum")) ? (byte) ~check : check;
        return frame;
    }

    private static byte xor(byte[] data, int end) {
        byte x = 0;
        for (int i = 0; i < end; i++) {
            x ^= data[i];
        }
        return x;
    }

    private static void field(ByteArrayOutputStream out, byte[] value) {
        out.write(value.length);
        out.write(value, 0, value.length);
    }

    private static byte[] text(String value) {
        return value == null ? new byte[0] : value.getBytes();
    }

    private static byte[] hex(String value) {
        if (value == null) {
            return new byte[0];
        }
        byte[] bytes = new byte[value.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(value.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }
}
