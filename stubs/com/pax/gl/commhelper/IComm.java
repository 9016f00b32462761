package com.pax.gl.commhelper;

import java.io.IOException;

/**
 * Stand-in for the link interface of the terminal vendor's general library (not on Maven
 * Central): a byte link to a terminal (serial, Bluetooth, TCP...).
 */
public interface IComm {
    void setSendTimeout(int timeoutMs);

    void setRecvTimeout(int timeoutMs);

    /**
     * Sends all bytes; throws InterruptedIOException when the send timeout passes, IOException
     * when the link is broken.
     */
    void send(byte[] data) throws IOException;

    /** Up to len bytes that arrive within the receive timeout; none when nothing came. */
    byte[] recv(int len) throws IOException;
}
