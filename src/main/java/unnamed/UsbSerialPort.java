/*
 * A port is taken from its driver's port list and opened on a UsbDeviceConnection before any read,
 * write, line or control-line call; close ends that session. Reads and writes are bulk transfers
 * bounded by a timeout in milliseconds.
 */
package unnamed;

import android.hardware.usb.UsbDeviceConnection;

import java.io.IOException;

/**
 * One serial port of a USB device: open on a device connection, line settings, bulk read/write
 * and the modem control lines.
 */
public interface UsbSerialPort {
    /** The driver (device) the port belongs to. */
    UsbSerialProber c();

    /** The port's number on its device. */
    int g();

    /** The device's serial number. */
    String f();

    void a(UsbDeviceConnection connection) throws IOException;

    void close() throws IOException;

    /**
     * Returns the number of bytes placed in dest.
     */
    int a(byte[] dest, int timeoutMillis) throws IOException;

    /**
     * Returns the number of bytes sent from src.
     */
    int write(byte[] src, int timeoutMillis) throws IOException;

    void a(int baudRate, int dataBits, int stopBits, int parity) throws IOException;

    /** CD, CTS, DSR, DTR, RI and RTS in turn; a(boolean) sets DTR, b(boolean) RTS. */
    boolean a() throws IOException;

    boolean b() throws IOException;

    boolean d() throws IOException;

    boolean e() throws IOException;

    boolean h() throws IOException;

    boolean i() throws IOException;

    void a(boolean value) throws IOException;

    void b(boolean value) throws IOException;

    /** Purges the read and write buffers. */
    boolean a(boolean read, boolean write) throws IOException;
}
