/*
 * Wraps one UsbDevice with exactly one CDC ACM port, made in the constructor. Opening the port
 * records the connection and finds the bulk endpoints and the communications interface; after that
 * reads and writes are bulk transfers, while line settings and DTR/RTS go out as class control
 * requests to that interface.
 */
package unnamed;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;

import java.io.IOException;
import java.util.Collections;
import java.util.List;

/**
 * The driver of a USB serial device: a() lists its ports, b() gives the device. The reader talks
 * USB CDC ACM, so its one port reads and writes the bulk endpoints and sets the line through the
 * ACM class requests.
 */
public class UsbSerialProber {
    private final UsbDevice device;
    private final List<UsbSerialPort> ports;

    public UsbSerialProber(UsbDevice device) {
        this.device = device;
        // A fixed one-element list, so callers always use index 0 and cannot add ports.
        this.ports = Collections.<UsbSerialPort>singletonList(new CdcAcmPort(this, device));
    }

    public List<UsbSerialPort> a() {
        return ports;
    }

    public UsbDevice b() {
        return device;
    }

    /**
     * Uses connection, device, readBuffer, readLock and writeLock from BaseUsbSerialPort alongside
     * its own fields, with port number 0.
     */
    static class CdcAcmPort extends BaseUsbSerialPort {
        private static final int SET_LINE_CODING = 0x20;
        private static final int SET_CONTROL_LINE_STATE = 0x22;

        private final UsbSerialProber driver;
        private UsbEndpoint readEndpoint;
        private UsbEndpoint writeEndpoint;
        /**
         * Id of the communications-class interface; if several exist the last one scanned wins,
         * and it stays 0 if there is none.
         */
        private int controlInterface;
        /**
         * Last DTR and RTS values sent; both start false and every control-line request sends the
         * two together.
         */
        private boolean dtr;
        private boolean rts;

        CdcAcmPort(UsbSerialProber driver, UsbDevice device) {
            super(device, 0);
            this.driver = driver;
        }

        @Override
        public UsbSerialProber c() {
            return driver;
        }

        @Override
        public void a(UsbDeviceConnection connection) throws IOException {
            // Stored first so close() can still release it if the endpoint search below fails.
            this.connection = connection;
            for (int i = 0; i < device.getInterfaceCount(); i++) {
                UsbInterface usbInterface = device.getInterface(i);
                if (usbInterface.getInterfaceClass() == UsbConstants.USB_CLASS_COMM) {
                    controlInterface = usbInterface.getId();
                }
                for (int e = 0; e < usbInterface.getEndpointCount(); e++) {
                    UsbEndpoint endpoint = usbInterface.getEndpoint(e);
                    if (endpoint.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK) {
                        // Every interface holding a bulk endpoint is claimed, forcing the kernel
                        // driver off it; if one direction has several bulk endpoints, the last one
                        // found is used.
                        connection.claimInterface(usbInterface, true);
                        if (endpoint.getDirection() == UsbConstants.USB_DIR_IN) {
                            readEndpoint = endpoint;
                        } else {
                            writeEndpoint = endpoint;
                        }
                    }
                }
            }
            // Both directions are required; without either, open fails with an IOException while
            // the connection stays set.
            if (readEndpoint == null || writeEndpoint == null) {
                throw new IOException("no bulk endpoints on " + device.getDeviceName());
            }
        }

        @Override
        public void close() throws IOException {
            // A second close does nothing because the connection is cleared.
            if (connection != null) {
                connection.close();
                connection = null;
            }
        }

        @Override
        public int a(byte[] dest, int timeoutMillis) throws IOException {
            synchronized (readLock) {
                // readLock keeps concurrent readers off readBuffer; it asks for no more than dest
                // or readBuffer can hold and copies only on a positive count, so zero or a
                // negative result comes back unchanged with dest untouched.
                int count = connection.bulkTransfer(readEndpoint, readBuffer, Math.min(dest.length, readBuffer.length), timeoutMillis);
                if (count > 0) {
                    System.arraycopy(readBuffer, 0, dest, 0, count);
                }
                return count;
            }
        }

        @Override
        public int write(byte[] src, int timeoutMillis) throws IOException {
            synchronized (writeLock) {
                // Sends the whole array in one transfer under writeLock and returns bulkTransfer's
                // count as is.
                return connection.bulkTransfer(writeEndpoint, src, src.length, timeoutMillis);
            }
        }

        /** Line coding: baud rate (4 bytes, low first), stop bits (0 = 1, 2 = 2), parity, data bits. */
        @Override
        public void a(int baudRate, int dataBits, int stopBits, int parity) throws IOException {
            // Example: 9600 baud is 0x2580, sent as 80 25 00 00; parity and data bits go out
            // unchanged.
            control(SET_LINE_CODING, 0, new byte[] {(byte) baudRate, (byte) (baudRate >> 8), (byte) (baudRate >> 16),
                    (byte) (baudRate >> 24), (byte) (stopBits == 2 ? 2 : 0), (byte) parity, (byte) dataBits});
        }

        /**
         * CD, CTS, DSR and RI are never read from the device: a(), b(), d() and h() always give
         * false.
         */
        @Override
        public boolean a() {
            return false;
        }

        @Override
        public boolean b() {
            return false;
        }

        @Override
        public boolean d() {
            return false;
        }

        /**
         * e() and i() report the last values set through a(boolean) and b(boolean), not what the
         * device sees.
         */
        @Override
        public boolean e() {
            return dtr;
        }

        @Override
        public boolean h() {
            return false;
        }

        @Override
        public boolean i() {
            return rts;
        }

        @Override
        public void a(boolean value) throws IOException {
            dtr = value;
            // DTR is bit 0 and RTS bit 1, so both true sends 3; the current RTS is resent with
            // every DTR change and the reverse.
            control(SET_CONTROL_LINE_STATE, (dtr ? 1 : 0) | (rts ? 2 : 0), null);
        }

        @Override
        public void b(boolean value) throws IOException {
            rts = value;
            control(SET_CONTROL_LINE_STATE, (dtr ? 1 : 0) | (rts ? 2 : 0), null);
        }

        private void control(int request, int value, byte[] data) throws IOException {
            // A class request addressed to the interface whose id is controlInterface, with a 5000
            // ms timeout; a negative result becomes an IOException naming the request code.
            int result = connection.controlTransfer(UsbConstants.USB_TYPE_CLASS | 0x01, request, value, controlInterface,
                    data, data == null ? 0 : data.length, 5000);
            if (result < 0) {
                throw new IOException("control request " + request + " failed");
            }
        }
    }
}
