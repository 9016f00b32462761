package pax.ecr.protocol.api;

import com.pax.gl.commhelper.IComm;

import java.io.IOException;
import java.io.InterruptedIOException;

import pax.ecr.protocol.exception.EcrProtocolException;

/**
 * Stand-in for the host side of the ECR protocol library (not on Maven Central). Each message goes
 * over the link as [2-byte big-endian length][message][LRC = XOR of the length bytes and the
 * message].
 */
public class EcrProtocolHost {
    private final IComm comm;

    public EcrProtocolHost(IComm comm) {
        this.comm = comm;
    }

    public void send(byte[] message) throws EcrProtocolException {
        byte[] frame = new byte[message.length + 3];
        frame[0] = (byte) (message.length >> 8);
        frame[1] = (byte) message.length;
        System.arraycopy(message, 0, frame, 2, message.length);
        frame[frame.length - 1] = lrc(frame, frame.length - 1);
        try {
            comm.send(frame);
        } catch (InterruptedIOException e) {
            throw new EcrProtocolException(EcrProtocolException.ERR_TIMEOUT, "send timed out", e);
        } catch (IOException e) {
            throw new EcrProtocolException(EcrProtocolException.ERR_LINK, "send failed", e);
        }
    }

    public byte[] recv() throws EcrProtocolException {
        byte[] head = read(2);
        int length = ((head[0] & 0xFF) << 8) | (head[1] & 0xFF);
        byte[] rest = read(length + 1);
        byte[] frame = new byte[length + 3];
        System.arraycopy(head, 0, frame, 0, 2);
        System.arraycopy(rest, 0, frame, 2, rest.length);
        if (lrc(frame, frame.length - 1) != frame[frame.length - 1]) {
            throw new EcrProtocolException(EcrProtocolException.ERR_LRC, "bad LRC", null);
        }
        byte[] message = new byte[length];
        System.arraycopy(rest, 0, message, 0, length);
        return message;
    }

    private byte[] read(int n) throws EcrProtocolException {
        byte[] out = new byte[n];
        int got = 0;
        try {
            while (got < n) {
                byte[] part = comm.recv(n - got);
                if (part == null || part.length == 0) {
                    throw new EcrProtocolException(EcrProtocolException.ERR_TIMEOUT, "receive timed out", null);
                }
                System.arraycopy(part, 0, out, got, part.length);
                got += part.length;
            }
        } catch (IOException e) {
            throw new EcrProtocolException(EcrProtocolException.ERR_LINK, "receive failed", e);
        }
        return out;
    }

    private static byte lrc(byte[] b, int n) {
        byte lrc = 0;
        for (int i = 0; i < n; i++) {
            lrc ^= b[i];
        }
        return lrc;
    }
}
