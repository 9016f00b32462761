/*
 * Gives the facade one way to talk to the reader over any link. Subclasses implement open, close,
 * the address and write, plus receiveFrame and clearBuffer where the link can read. send() writes
 * a built packet. receiveReply() sets a deadline and lets receiveFrame poll until it has a frame
 * or isQuitRequested() turns true, then wraps the frame. A quit set by setQuit stays until it is
 * cleared, while the deadline applies only during one receiveReply.
 */
package com.dspread.xnpos;

import android.bluetooth.BluetoothSocket;
import android.content.Context;

import java.util.Set;

import unnamed.ApduPacket;
import unnamed.PacketBuilder;
import unnamed.ResponseReader;

/**
 * The transport to the reader: each subclass opens, writes and reads one kind of link; this class
 * sends a frame and waits for the reply until its timeout, when isQuitRequested() asks the reading loop to quit.
 */
public abstract class ReaderTransport {
    public QPOSService qposService;
    public aq fingerPrintService;
    /** Audio control flag the audio-jack transport takes from its configuration. */
    public Boolean audioControl = false;

    private volatile boolean quit = false;
    private volatile long deadline = 0;
    private boolean writeResult = false;
    private Context context;
    private boolean opening = false;
    private boolean updateMode = false;
    private boolean receiverMode = false;
    private boolean autoBond = false;
    private int bondRetries = 0;
    private int bondMode = 0;
    /**
     * The default connect wait; the BLE transport reads it as seconds.
     */
    private int connectTimeout = 10;

    public abstract boolean isOpen();

    public abstract boolean open();

    public abstract void close();

    public abstract void destroy();

    public abstract void setAddress(String address);

    public abstract String getAddress();

    public abstract void write(byte[] data);

    /**
     * Default for links that cannot read: an empty frame, which receiveReply wraps as an empty
     * reply.
     */
    public byte[] receiveFrame() {
        return new byte[0];
    }

    public void b(String address) {
    }

    public void clearBuffer() {
    }

    public void h(boolean receiving) {
    }

    public Set<BluetoothSocket> v() {
        return null;
    }

    public boolean init(Context context) {
        this.context = context;
        return true;
    }

    /** The context init(Context) was given. */
    public Context getContext() {
        return context;
    }

    public int getConnectTimeout() {
        return connectTimeout;
    }

    public void setConnectTimeout(int timeout) {
        connectTimeout = timeout;
    }

    public void send(PacketBuilder packet) {
        write(packet.toBytes());
    }

    /**
     * Waits up to timeout seconds for one frame; no frame in time gives an empty reply.
     */
    public ResponseReader receiveReply(int timeout) {
        // The timeout is in seconds; for example, 30 puts the deadline 30000 ms from now.
        deadline = System.currentTimeMillis() + timeout * 1000L;
        byte[] frame = receiveFrame();
        // Reset to 0 so later waits outside receiveReply, such as reading a pushed notice, are not
        // cut short by an old deadline.
        deadline = 0;
        // Cleared after each reply so leftover bytes cannot start the next frame.
        clearBuffer();
        return toReply(frame);
    }

    public ResponseReader toReply(byte[] frame) {
        return new ResponseReader(new ApduPacket(frame));
    }

    public void setQuit(boolean quit) {
        this.quit = quit;
    }

    public boolean isQuitRequested() {
        // True when a stop was asked for, or a deadline is set and has passed; a deadline of 0
        // means none.
        return quit || (deadline != 0 && System.currentTimeMillis() > deadline);
    }

    public void setWriteSucceeded(boolean written) {
        writeResult = written;
    }

    public boolean isUpdateMode() {
        return updateMode;
    }

    public void setUpdateMode(boolean updateMode) {
        this.updateMode = updateMode;
    }

    /** Set by the OTG transport as it opens its port; nothing here reads it. */
    public void f(boolean opening) {
        this.opening = opening;
    }

    public boolean isReceiverMode() {
        return receiverMode;
    }

    public boolean isAutoBondBeforeConnect() {
        return autoBond;
    }

    public int getBondRetries() {
        return bondRetries;
    }

    public int getBondMode() {
        return bondMode;
    }
}
