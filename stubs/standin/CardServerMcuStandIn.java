package standin;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

/**
 * Stand-in for the card-server MCU at the far end of the terminal's UART. It reads the phone's
 * frames, 68 68 68 | seq | length (2, low first) | 68 | command | payload | sum | 16, and answers
 * each with a frame of the same sequence and command (values in decimal): 83 (card query) with 51
 * when "cardInserted=true" is set, else 0; 82 with payload 28 (start of a swipe read) with 28,
 * followed, when track data is set, by a second 82 frame of the same sequence carrying the swipe as
 * 00 | length of track1, track2, track3 | the tracks ("track1", "track2", "track3" as text);
 * any other command with 0.
 */
public class CardServerMcuStandIn implements Runnable {
    private final Properties card;
    private InputStream fromPhone;
    private OutputStream toPhone;

    public CardServerMcuStandIn(Properties card) {
        this.card = card;
    }

    /** Serves the link on a thread of its own until the phone's side closes. */
    public void serve(InputStream fromPhone, OutputStream toPhone) {
        this.fromPhone = fromPhone;
        this.toPhone = toPhone;
        Thread thread = new Thread(this, "card-server-mcu-stand-in");
        thread.setDaemon(true);
        thread.start();
    }

    @Override
    public void run() {
        try {
            while (true) {
                int[] header = readHeader();
                int length = header[4] | (header[5] << 8);
                int[] payload = new int[length];
                for (int i = 0; i < length; i++) {
                    payload[i] = read();
                }
                read();
                read();
                answer(header[3], header[7], payload);
            }
        } catch (IOException end) {
            // the phone closed the link
        }
    }

    private void answer(int seq, int command, int[] payload) throws IOException {
        if (command == 83) {
            send(seq, command, new byte[] {(byte) ("true".equals(card.getProperty("cardInserted")) ? 51 : 0)});
        } else if (command == 82 && payload.length > 0 && payload[0] == 28) {
            send(seq, command, new byte[] {28});
            byte[] t1 = card.getProperty("track1", "").getBytes();
            byte[] t2 = card.getProperty("track2", "").getBytes();
            byte[] t3 = card.getProperty("track3", "").getBytes();
            if (t1.length + t2.length + t3.length > 0) {
                ByteArrayOutputStream swipe = new ByteArrayOutputStream();
                swipe.write(new byte[] {0, (byte) t1.length, (byte) t2.length, (byte) t3.length});
                swipe.write(t1);
                swipe.write(t2);
                swipe.write(t3);
                send(seq, command, swipe.toByteArray());
            }
        } else {
            send(seq, command, new byte[] {0});
        }
    }

    private int[] readHeader() throws IOException {
        int[] header = new int[8];
        while (true) {
            header[0] = read();
            if (header[0] != 0x68) {
                continue;
            }
            for (int i = 1; i < 8; i++) {
                header[i] = read();
            }
            if (header[1] == 0x68 && header[2] == 0x68 && header[6] == 0x68) {
                return header;
            }
        }
    }

    private int read() throws IOException {
        int b = fromPhone.read();
        if (b < 0) {
            throw new IOException("closed");
        }
        return b;
    }

    private void send(int seq, int command, byte[] payload) throws IOException {
        byte[] frame = new byte[payload.length + 10];
        frame[0] = frame[1] = frame[2] = frame[6] = 0x68;
        frame[3] = (byte) seq;
        frame[4] = (byte) payload.length;
        frame[5] = (byte) (payload.length >> 8);
        frame[7] = (byte) command;
        System.arraycopy(payload, 0, frame, 8, payload.length);
        int sum = 0;
        for (int i = 0; i < frame.length - 2; i++) {
            sum += frame[i] & 0xFF;
        }
        frame[frame.length - 2] = (byte) sum;
        frame[frame.length - 1] = 0x16;
        toPhone.write(frame);
        toPhone.flush();
    }
}
