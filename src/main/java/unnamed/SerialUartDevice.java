/*
 * Talks to a reader over a serial port. powerOn writes to /sys/power control files to route the
 * UART and power the reader. open() opens a device node chosen by the static portIndex, write()
 * sends bytes, and receiveFrame() blocks while reading one 'M'-framed reply byte by byte. close()
 * raises the quit flag that ends any read loop and closes the streams and port, and destroy() also
 * powers off. Set portIndex before powerOn and open, since the power file, the UART switch and the
 * device node all depend on it.
 */
package unnamed;

import android.content.Context;

import android_serialport_newapi.SerialPort;

import com.dspread.xnpos.ReaderTransport;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SerialUartDevice extends ReaderTransport {

    public static SerialUartDevice mInstance;
    public SerialPort mSerialPort = null;
    public InputStream inputStream = null;
    public OutputStream outputStream = null;
    public boolean isOpen = false;

    /**
     * 0 and 1 use the vbus_acc power file, and all others use pos. Only 3 also drives uart-switch.
     * open maps 0, 2 and 3 to s3c2410_serial2, serial1 and serial0, and any other value except 1
     * to ttyS2.
     */
    public static int portIndex = 3;

    public static SerialUartDevice getInstance() {
        if (mInstance == null) {
            mInstance = new SerialUartDevice();
        }
        return mInstance;
    }

    public SerialUartDevice() {
    }

    /**
     * Write failures are only printed, so the caller never learns whether the switch took effect.
     */
    private void selectUartPos() {
        FileWriter fw;
        try {
            fw = new FileWriter("/sys/power/uart-switch");
            BufferedWriter bw = new BufferedWriter(fw);
            bw.write("POS");
            bw.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns 0 whether or not the write succeeded.
     */
    private int enablePower() {
        String path;
        if (portIndex == 0 || portIndex == 1) {
            path = "/sys/power/vbus_acc";
        } else {
            path = "/sys/power/pos";
        }
        try {
            FileWriter fw = new FileWriter(path);
            BufferedWriter bw = new BufferedWriter(fw);
            bw.write("enable");
            bw.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return 0;
    }

    private int disablePower() {
        String path;
        if (portIndex == 0 || portIndex == 1) {
            path = "/sys/power/vbus_acc";
        } else {
            path = "/sys/power/pos";
        }
        try {
            FileWriter fw = new FileWriter(path);
            BufferedWriter bw = new BufferedWriter(fw);
            bw.write("disable");
            bw.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Opens the chosen node at 115200 baud and keeps the two streams the port returns from a() and
     * b(). A SecurityException or IOException returns false, which leaves isOpen false in open().
     */
    private boolean openPort() {
        try {
            // Port index 1 keeps the already assigned serial port
            if (portIndex != 1) {
                if (portIndex == 0) {
                    mSerialPort = new SerialPort(true, "/system/bin/su", new File("/dev/s3c2410_serial2"), 115200, 0);
                } else if (portIndex == 2) {
                    mSerialPort = new SerialPort(true, "/system/bin/su", new File("/dev/s3c2410_serial1"), 115200, 0);
                } else if (portIndex == 3) {
                    mSerialPort = new SerialPort(true, "/system/bin/su", new File("/dev/s3c2410_serial0"), 115200, 0);
                } else {
                    mSerialPort = new SerialPort(true, "/system/bin/su", new File("/dev/ttyS2"), 115200, 0);
                }
            }
            inputStream = mSerialPort.a();
            outputStream = mSerialPort.b();
            return true;
        } catch (SecurityException e) {
            SdkLog.debug("UART SerialPort SecurityException");
            e.printStackTrace();
            return false;
        } catch (IOException e) {
            e.printStackTrace();
            SdkLog.debug("UART SerialPort IOException");
            return false;
        }
    }

    // Frame: 'M', two-byte length, then length + 1 bytes
    private byte[] readFrame()
            throws IOException {
        byte[] headtag = new byte[3];
        int i = 0;

        // j advances only once headtag[0] is 'M', so bytes keep overwriting index 0 until an 'M'
        // arrives. The next two bytes then fill indexes 1 and 2. For the stream 0x11 'M' 0x00
        // 0x05, the 0x11 is discarded.
        for (int j = 0; j < headtag.length; ) {
            if (isQuitRequested()) {
                return new byte[0];
            }

            headtag[j] = readByte(inputStream);
            if (headtag[0] == 'M') {
                j++;
            }
        }

        // Bytes after the header are length + 1. For length bytes 0x01 0x02 that is 256 + 2 + 1 =
        // 259, in a 262-byte buffer.
        i = (headtag[2] & 0xFF) + 1 + ((headtag[1] & 0xFF) * 256);
        byte[] byBuffer = new byte[i + 3];
        for (int j = 0; j < i; j++) {
            if (isQuitRequested()) {
                return new byte[0];
            }

            byBuffer[j + 3] = readByte(inputStream);
        }
        // The header goes in after the body, so the returned array holds the whole frame.
        System.arraycopy(headtag, 0, byBuffer, 0, 3);
        return byBuffer;
    }

    @Override
    public boolean init(Context mcontext) {
        return true;
    }

    @Override
    public void setAddress(String savedAddress) {
    }

    @Override
    public String getAddress() {
        return null;
    }

    /**
     * Always reports false, whatever open() stored in the isOpen field.
     */
    @Override
    public boolean isOpen() {
        return false;
    }

    @Override
    public boolean open() {
        // Opening twice is a no-op; close() clears isOpen so the next open() opens the port again.
        if (isOpen) {
            return isOpen;
        }
        isOpen = openPort();
        try {
            Thread.sleep(200);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        return isOpen;
    }

    /**
     * Needs a successful open(), since only openPort sets outputStream. IOExceptions are logged
     * and swallowed, so callers get no failure signal.
     */
    @Override
    public void write(byte[] data) {
        try {
            outputStream.write(data);
            outputStream.flush();
            SdkLog.info("WRITE: " + PosPacketUtil.bytesToHex(data));
        } catch (IOException e) {
            SdkLog.debug("write IOException");
        }
    }

    /**
     * Raises quit so a read loop on another thread ends at its next check. Errors from closing the
     * streams are ignored, and each stream is set to null only when its close succeeds.
     */
    @Override
    public void close() {
        isOpen = false;
        setQuit(true);
        if (mSerialPort != null) {
            if (outputStream != null) {
                try {
                    outputStream.close();
                    outputStream = null;
                } catch (IOException ex) {
                }
            }
            if (inputStream != null) {
                try {
                    inputStream.close();
                    inputStream = null;
                } catch (IOException ex) {
                }
            }
            mSerialPort.close();
            mSerialPort = null;
        }
    }

    /**
     * Powers off after closing, so no stream is left open on an unpowered reader.
     */
    @Override
    public void destroy() {
        close();
        powerOff();
    }

    /**
     * Returns an empty array both when quit ends the read and when an IOException occurs.
     */
    @Override
    public byte[] receiveFrame() {
        byte[] resultBytes = new byte[0];
        try {
            resultBytes = readFrame();

            if (resultBytes.length > 0) {
                SdkLog.info("READ: " + PosPacketUtil.bytesToHex(resultBytes));
            } else {
                SdkLog.info("UART read frame failed");
            }

        } catch (IOException e) {
            SdkLog.debug("read IOException");
            e.printStackTrace();
        }

        return resultBytes;
    }

    public void z() {
        mInstance = null;
    }

    private void disableUartSwitch() {
        FileWriter fw;
        try {
            fw = new FileWriter("/sys/power/uart-switch");
            BufferedWriter bw = new BufferedWriter(fw);
            bw.write("DISABLE");
            bw.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private byte readByte(InputStream inputStream)
            throws IOException {
        int n = inputStream.read();
        // read() returning -1 is retried at once without a pause until isQuitRequested() asks to quit; the 0
        // returned then is dropped by readFrame, which checks isQuitRequested() too.
        while (n == -1) {
            if (isQuitRequested()) {
                return 0;
            }
            n = inputStream.read();
            SdkLog.debug("UART readInputStream read -1 -1 -1");
        }

        byte[] tmp = new byte[1];
        tmp[0] = (byte) (n & 0xFF);
        SdkLog.debug("r:" + PosPacketUtil.bytesToHex(tmp));
        // The int from read() is masked to its low byte, so values 0 to 255 come back as signed
        // bytes.
        return (byte) (n & 0xFF);
    }

    /**
     * Waits 2 s after enabling power before returning. powerOff undoes the steps in reverse order,
     * cutting power before it disables the switch.
     */
    public void powerOn() {
        if (portIndex == 3) {
            selectUartPos();
        }
        this.enablePower();
        try {
            Thread.sleep(2000);
        } catch (InterruptedException ex) {
            ex.printStackTrace();
        }
    }

    public void powerOff() {
        this.disablePower();

        if (portIndex == 3) {
            disableUartSwitch();
        }
    }
}
