/*
 * Holds the USB device, port number, connection and a pair of read and write buffers that concrete
 * serial ports share, and leaves transfer and line control to subclasses. Each buffer has its own
 * lock object. The resize methods swap in a new array while holding that lock, so the swap is
 * serialised against any code that synchronises on the same lock.
 */
package unnamed;

import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;

import java.io.IOException;

/**
 * Base class holding the device, port number and I/O buffers shared by {@link UsbSerialPort} implementations.
 */
public abstract class BaseUsbSerialPort implements UsbSerialPort {

    /**
     * 16 * 1024 = 16384 bytes each; the constructor allocates both buffers at these sizes, and
     * they keep them until a resize call replaces them.
     */
    public static final int DEFAULT_READ_BUFFER_SIZE = 16 * 1024;
    public static final int DEFAULT_WRITE_BUFFER_SIZE = 16 * 1024;

    public final UsbDevice device;
    public final int portNumber;

    public byte[] readBuffer;
    public byte[] writeBuffer;

    public final Object readLock = new Object();
    public final Object writeLock = new Object();
    public UsbDeviceConnection connection = null;

    public BaseUsbSerialPort(final UsbDevice device, final int portNumber) {
        this.device = device;
        this.portNumber = portNumber;
        readBuffer = new byte[DEFAULT_READ_BUFFER_SIZE];
        writeBuffer = new byte[DEFAULT_WRITE_BUFFER_SIZE];
    }

    public final void resizeReadBuffer(final int size) {
        synchronized (readLock) {
            // A request for the current size keeps the existing array. Any other size, larger or
            // smaller, replaces it with a fresh zero-filled array, so buffered bytes are not
            // carried over.
            if (size == readBuffer.length) {
                return;
            }
            readBuffer = new byte[size];
        }
    }

    public final void resizeWriteBuffer(final int size) {
        synchronized (writeLock) {
            if (size == writeBuffer.length) {
                return;
            }
            writeBuffer = new byte[size];
        }
    }

    @Override
    public String f() {
        // Reads the connection field, which starts null, so this throws NullPointerException until
        // a connection has been assigned.
        return connection.getSerial();
    }

    @Override
    public abstract void a(final UsbDeviceConnection connection) throws IOException;

    @Override
    public abstract void close() throws IOException;

    @Override
    public abstract int a(final byte[] dest, final int timeoutMillis) throws IOException;

    @Override
    public abstract int write(final byte[] src, final int timeoutMillis) throws IOException;

    @Override
    public abstract void a(int baudRate, int dataBits, int stopBits, int parity) throws IOException;

    @Override
    public abstract boolean a() throws IOException;

    @Override
    public abstract boolean b() throws IOException;

    @Override
    public abstract boolean d() throws IOException;

    @Override
    public abstract boolean e() throws IOException;

    @Override
    public abstract void a(boolean value) throws IOException;

    @Override
    public abstract boolean h() throws IOException;

    @Override
    public abstract boolean i() throws IOException;

    @Override
    public abstract void b(boolean value) throws IOException;

    @Override
    public boolean a(boolean CTS, boolean DSR) throws IOException {
        // True only when both flags are false: CTS=false with DSR=false gives true, and either
        // flag being true gives false.
        return !CTS && !DSR;
    }

    @Override
    public int g() {
        return portNumber;
    }

    public final UsbDevice getDevice() {
        return device;
    }

    @Override
    public String toString() {
        // Uses the runtime subclass name, so each implementation reports its own class alongside
        // the device name, device id and port number.
        return String.format("<%s device_name=%s device_id=%s port_number=%s>", getClass().getSimpleName(), device.getDeviceName(), device.getDeviceId(), portNumber);
    }
}
