package com.dspread.xnpos;

import android.bluetooth.BluetoothSocket;
import android.content.Context;

import java.util.Set;

import unnamed.ApduPacket;
import unnamed.PacketBuilder;
import unnamed.ResponseReader;

/**
 * The transport to the reader: each subclass opens, writes and reads one kind of link; this class
 * sends a frame and waits for the reply until its timeout, when h() asks the reading loop to quit.
 */
public abstract class bl {
    public QPOSService x;
    public aq y;
    /** Audio control flag the audio-jack transport takes from its configuration. */
    public Boolean r = false;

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
    private int connectTimeout = 10;

    public abstract boolean b();

    public abstract boolean d();

    public abstract void j();

    public abstract void s();

    public abstract void c(String address);

    public abstract String c();

    public abstract void b(byte[] data);

    public byte[] y() {
        return new byte[0];
    }

    public void b(String address) {
    }

    public void f() {
    }

    public void h(boolean receiving) {
    }

    public Set<BluetoothSocket> v() {
        return null;
    }

    public boolean a(Context context) {
        this.context = context;
        return true;
    }

    /** The context a(Context) was given. */
    public Context e() {
        return context;
    }

    public int t() {
        return connectTimeout;
    }

    public void a(int timeout) {
        connectTimeout = timeout;
    }

    public void a(PacketBuilder packet) {
        b(packet.toBytes());
    }

    /**
     * Waits up to timeout seconds for one frame; no frame in time gives an empty reply.
     */
    public ResponseReader d(int timeout) {
        deadline = System.currentTimeMillis() + timeout * 1000L;
        byte[] frame = y();
        deadline = 0;
        f();
        return d(frame);
    }

    public ResponseReader d(byte[] frame) {
        return new ResponseReader(new ApduPacket(frame));
    }

    public void b(boolean quit) {
        this.quit = quit;
    }

    public boolean h() {
        return quit || (deadline != 0 && System.currentTimeMillis() > deadline);
    }

    public void d(boolean written) {
        writeResult = written;
    }

    public boolean i() {
        return updateMode;
    }

    public void i(boolean updateMode) {
        this.updateMode = updateMode;
    }

    /** Set by the OTG transport as it opens its port; nothing here reads it. */
    public void f(boolean opening) {
        this.opening = opening;
    }

    public boolean p() {
        return receiverMode;
    }

    public boolean o() {
        return autoBond;
    }

    public int k() {
        return bondRetries;
    }

    public int l() {
        return bondMode;
    }
}
