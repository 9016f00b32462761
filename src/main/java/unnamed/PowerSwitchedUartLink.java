/*
 * Carries reader frames over a serial port, and also powers the reader and routes its UART by
 * writing words to files under /sys/power. The static uartMode picks the device file and the power
 * file; mode 3 opens the path held in uart_s. A request goes out through write(), then
 * receiveFrame() polls the port, appending to read_buf until the buffer holds one complete frame.
 * That frame is parsed as a "DP" frame in update mode and as an "M" frame otherwise. The base
 * class's quit flag is shared by the parsers, read() and close() to end a read early.
 */
package unnamed;

import android_serialport_newapi.SerialPort;

import com.dspread.xnpos.ReaderTransport;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class PowerSwitchedUartLink extends ReaderTransport {
    /**
     * Shared by all instances: modes 0 and 1 switch power through vbus_acc and all others through
     * pos, mode 3 also drives uart-switch, and each mode opens its own device file.
     */
    public static int uartMode = 3;
    public static PowerSwitchedUartLink instance = null;
    public SerialPort serialPort = null;
    public InputStream inputStream = null;
    public OutputStream outputStream = null;
    public boolean uart_is_open = false;
    public String uart_s = "/dev/ttyMT3";
    /**
     * Frame bytes gathered so far; read_buf_len counts the valid ones, and read() resets it to 0
     * for each frame.
     */
    public byte[] read_buf = new byte[2048];
    public int read_buf_len = 0;
    public boolean need_break = true;
    /**
     * Gate for receiveFrame(): true only after the last write and flush succeeded.
     */
    public boolean write_successed = false;

    public static PowerSwitchedUartLink getInstance() {
        if (instance == null) {
            instance = new PowerSwitchedUartLink();
        }
        return instance;
    }

    /**
     * Drops only the static reference; an open port on the old instance stays open until close() is
     * called on it.
     */
    public void reset() {
        instance = null;
    }

    @Override
    public boolean isOpen() {
        return false;
    }

    // "DP" frame: body length in bytes 4..5, 12 framing bytes, XOR checksum at index 11
    private byte[] setReadCount() {
        byte[] data = new byte[]{};
        try {
            byte[] head = new byte[2];
            int content_len;
            // Under 6 bytes content_len stays 0, so the expected size is 12 and cannot match yet;
            // empty is returned and read() keeps polling.
            if (read_buf_len >= 6) {
                // A wrong 'D' or 'P' byte cannot become a valid frame, so quit is set and the read
                // ends empty.
                if (read_buf[0] != (byte) 'D') {
                    SdkLog.debug("head[0] != 'D'");
                    setQuit(true);
                    return new byte[]{};
                }
                if (read_buf[1] != (byte) 'P') {
                    SdkLog.debug("head[1] != 'P'");
                    setQuit(true);
                    return new byte[]{};
                }
                int pos = 4;
                for (int i = 0; i < head.length; i++) {
                    if(isQuitRequested()){
                        SdkLog.debug("\u8d85\u65f6\u8d85\u65f6\u8d85\u65f6\u8d85\u65f6\u8d85\u65f66");
                        setQuit(true);
                        return new byte[]{};
                    }
                    head[i] = read_buf[pos];
                    pos = pos + 1;
                }
                content_len = PosPacketUtil.bytesToInt(head);
            } else {
                content_len = 0;
            }

            // Example: a declared length of 3 expects 15 bytes, so 14 buffered bytes return empty
            // and polling continues, while exactly 15 are copied and checked; a declared 0
            // completes at 12.
            if (read_buf_len >= 13 || content_len == 0) {
                int all_len = content_len + 12;
                if (read_buf_len == all_len) {
                    byte[] frame = new byte[all_len];
                    System.arraycopy(read_buf, 0, frame, 0, all_len);
                    SdkLog.debug("Read: " + PosPacketUtil.bytesToHex(frame));
                    // Example: 'D', 'P', nine zero bytes and the check byte at index 11 give 0x44
                    // ^ 0x50 = 0x14, which index 11 must hold.
                    byte crc = 0;
                    for (int i = 0; i < frame.length; i++) {
                        if (i != 11) {
                            crc ^= frame[i];
                        }
                    }
                    SdkLog.debug("crc: " + crc + ", check: " + frame[11]);
                    // A mismatch discards the frame and sets quit, so receiveFrame() yields no
                    // data.
                    if (crc != frame[11]) {
                        SdkLog.debug("-------crc error------------- " + crc);
                        setQuit(true);
                        frame = new byte[]{};
                    }

                    return frame;
                }
            }
        } catch (Exception e) {
            SdkLog.warn("Read:" + e.toString());
            data = new byte[]{};
            setQuit(true);
            e.printStackTrace();
        }
        return data;
    }

    // "M" frame: body length in bytes 1..2 plus 4 framing bytes
    private byte[] setReadCountByM() {
        byte[] data = new byte[]{};
        try {
            if (read_buf_len > 0 && read_buf_len != lastcount) {
                byte[] data2 = new byte[read_buf_len];
                System.arraycopy(read_buf, 0, data2, 0, data2.length);
            }
            lastcount = read_buf_len;
            // Three or fewer bytes cannot give the length, so empty is returned and polling
            // continues.
            if (read_buf_len > 3) {
                // Any first byte other than 'M' sets quit.
                if (read_buf[0] != 'M') {
                    setQuit(true);
                    return data;
                }
                byte head1 = read_buf[1];
                byte head2 = read_buf[2];
                int body_len = 0;

                // head2 is read as unsigned and head1 as is: 'M', 0x01, 0xFF gives 255 + 256 + 4 =
                // 515 expected bytes.
                if ((int) head2 < 0) {
                    body_len = (int) head2 + 256;
                } else {
                    body_len = (int) head2;
                }
                body_len = body_len + (int) head1 * 256 + 4;

                // An exact match returns the frame; a longer buffer sets quit; a shorter one
                // returns empty to wait for more.
                if (read_buf_len == body_len) {
                    byte[] dataBody = new byte[read_buf_len];
                    System.arraycopy(read_buf, 0, dataBody, 0, dataBody.length);
                    return dataBody;
                } else if (body_len < read_buf_len) {
                    setQuit(true);
                    return data;
                } else {
                    return data;
                }
            }
        } catch (Exception e) {
            data = new byte[]{};
            e.printStackTrace();
            setQuit(true);
        }
        return data;
    }

    public int lastcount = 0;

    /**
     * An IOException is only printed; the method returns normally either way.
     */
    private void setUartSwitchPos() {
        try {
            FileWriter fstream = new FileWriter("/sys/power/uart-switch");
            BufferedWriter out = new BufferedWriter(fstream);
            out.write("POS");
            out.close();

        } catch (IOException e) {
            e.printStackTrace();

        }
    }

    private void setUartSwitchDisable() {
        try {
            FileWriter fstream = new FileWriter("/sys/power/uart-switch");
            BufferedWriter out = new BufferedWriter(fstream);
            out.write("DISABLE");
            out.close();

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Modes 0 and 1 write enable to vbus_acc, every other mode to pos; returns 0 whether or not
     * the write succeeded.
     */
    private int enablePower() {

        if (uartMode == 1 || uartMode == 0) {
            try {
                FileWriter fstream = new FileWriter("/sys/power/vbus_acc");
                BufferedWriter out = new BufferedWriter(fstream);
                out.write("enable");
                out.close();

            } catch (IOException e) {
                e.printStackTrace();

            }
        } else {
            try {
                FileWriter fstream = new FileWriter("/sys/power/pos");
                BufferedWriter out = new BufferedWriter(fstream);
                out.write("enable");
                out.close();

            } catch (IOException e) {
                e.printStackTrace();

            }
        }
        return 0;
    }

    /**
     * Same file choice as enablePower(), writing disable.
     */
    private int disablePower() {
        if (uartMode == 1 || uartMode == 0) {
            try {
                FileWriter fstream = new FileWriter("/sys/power/vbus_acc");
                BufferedWriter out = new BufferedWriter(fstream);
                out.write("disable");
                out.close();

            } catch (IOException e) {
                e.printStackTrace();

            }
        } else {
            try {
                FileWriter fstream = new FileWriter("/sys/power/pos");
                BufferedWriter out = new BufferedWriter(fstream);
                out.write("disable");
                out.close();

            } catch (IOException e) {
                e.printStackTrace();
            }
        }


        return 0;
    }

    /**
     * Mode 1 opens no port, so the open returns false. Only mode 3 uses uart_s and passes false as
     * the first argument.
     */
    private boolean setopenCount() {

        try {
            if (uartMode == 1) {
                // no port is opened in this mode
                return false;
            } else if (uartMode == 0) {
                serialPort = new SerialPort(true, "/system/bin/su", new File("/dev/s3c2410_serial2"), 115200, 0);
            } else if (uartMode == 2) {
                serialPort = new SerialPort(true, "/system/bin/su", new File("/dev/s3c2410_serial1"), 115200, 0);
            } else if (uartMode == 3) {
                serialPort = new SerialPort(false, "/system/bin/su", new File(getAddress()), 115200, 0);
            } else {
                serialPort = new SerialPort(true, "/system/bin/su", new File("/dev/ttyS2"), 115200, 0);
            }


            // Streams are assigned only once the port constructor returns; on an exception they
            // keep their former values and false is returned.
            inputStream = serialPort.a();
            outputStream = serialPort.b();

            return true;
        } catch (SecurityException e) {
            SdkLog.debug("UART SerialPort SecurityException");
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
            SdkLog.debug("UART SerialPort IOException");
        }
        return false;
    }


    /**
     * If the M parser set quit, its result is replaced by an empty array; otherwise the frame or
     * empty result is logged and returned.
     */
    private byte[] readFrame() {
        byte[] recv_data = setReadCountByM();
        if(isQuitRequested()){
            SdkLog.debug("[VPosUart] read need exit");
            return new byte[]{};
        }
        if (recv_data.length > 0) {
            SdkLog.info("READ: " + PosPacketUtil.bytesToHex(recv_data));
        } else {
            SdkLog.info("[VPosUart] UART read frame failed");
        }
        return recv_data;
    }


    /**
     * Polls every 10 ms, appending up to 1024 available bytes per pass and reparsing the whole
     * buffer, until a parser returns a non-empty frame or a quit is requested. Appending past 2048
     * buffered bytes throws out of this method.
     */
    private byte[] read(InputStream inputStream) throws IOException {
        // Each read starts with an empty buffer and cleared quit and loop flags.
        read_buf_len = 0;
        setQuit(false);
        byte[] recv_data = new byte[]{};
        need_break = false;
        int len = 0;
        lastcount = 0;
        read_buf[0] = 0x00;
        while (!need_break) {
            len = inputStream.available();
            if (len != 0) {

                byte[] mydata = new byte[1024];
                int count = inputStream.read(mydata, 0, mydata.length);
                System.arraycopy(mydata, 0, read_buf, read_buf_len, count);
                read_buf_len = read_buf_len + count;
                SdkLog.debug("len = " + len + ", read_buf_len = " + read_buf_len + ", isUpdate() = " + isUpdateMode());
                if(isUpdateMode()) {
                    recv_data = setReadCount();
                }else {
                    recv_data = readFrame();
                }
                // A quit set by a parser or by close() returns at once; parsers that quit return
                // empty.
                if(isQuitRequested()){
                    return recv_data;
                }

                if (recv_data != null && recv_data.length > 0) {

                    break;
                }

            }
            // Also ends an idle pass, when no bytes were waiting, after close().
            if(isQuitRequested()){
                return recv_data;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

        }

        return recv_data;
    }

    /**
     * Both success flags are cleared first, so a failed or skipped write leaves receiveFrame()
     * returning empty.
     */
    @Override
    public void write(byte[] data) {
        write_successed = false;
        setWriteSucceeded(false);
        // With no open port nothing is sent and the flags stay false.
        if (outputStream == null) {
            SdkLog.debug("write: UART not open");
            return;
        }
        try {
            outputStream.write(data);
            outputStream.flush();
            SdkLog.info("WRITE: " + PosPacketUtil.bytesToHex(data));
            write_successed = true;
            setWriteSucceeded(true);
        } catch (IOException e) {
            SdkLog.debug("write IOException");
        }
    }

    /**
     * Only stores the path; it is used by the next open() in mode 3 and does not move an open
     * port.
     */
    @Override
    public void setAddress(String address) {
        uart_s = address;
    }

    /**
     * Returns true at once if already open; otherwise it waits 200 ms after the attempt, whether
     * or not it succeeded.
     */
    @Override
    public boolean open() {
        if (uart_is_open) {
            return uart_is_open;
        }

        uart_is_open = setopenCount();
        try {
            Thread.sleep(200);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }


        return uart_is_open;
    }

    /**
     * Clears the open flag and sets quit and need_break first, so a polling read() stops at its
     * next check. A stream is nulled only if its close() does not throw.
     */
    @Override
    public void close() {
        uart_is_open = false;
        setQuit(true);
        need_break = true;
        if (serialPort != null) {
            if (outputStream != null) {
                try {
                    outputStream.close();
                    outputStream = null;
                } catch (IOException e) {

                }
            }

            if (inputStream != null) {
                try {
                    inputStream.close();
                    inputStream = null;
                } catch (IOException e) {

                }
            }
            serialPort.close();
            serialPort = null;


        }
    }

    /**
     * Closes the port, then powers the reader down.
     */
    @Override
    public void destroy() {
        close();
        powerOff();
    }

    /**
     * Empty unless the last write succeeded; any exception from read(), such as a read_buf
     * overrun, also gives an empty array.
     */
    @Override
    public byte[] receiveFrame() {
        byte[] data = new byte[]{};

        if (!write_successed) {
            SdkLog.debug("[VPosUart_K7] write error");
            return data;
        }

        try {
            return read(inputStream);
        } catch (Exception ex) {
            return data;
        }

    }

    @Override
    public String getAddress() {
        return uart_s;
    }

    /**
     * In mode 3 the UART switch is set before power is enabled; the 2 s sleep follows even when
     * the file writes failed.
     */
    public void powerOn() {
        if (uartMode == 3) {
            setUartSwitchPos();
        }
        enablePower();
        try {
            Thread.sleep(2000);

        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Undoes powerOn() in reverse order: power first, then the mode 3 switch.
     */
    public void powerOff() {
        disablePower();
        if (uartMode == 3) {
            setUartSwitchDisable();
        }
    }


    /**
     * These path setters only replace uart_s, which setopenCount() reads only in mode 3.
     */
    public void useTtyS0Path() {
        uart_s = "/dev/s3c2410_serial0";
    }

    public void useAltPath() {
        uart_s = "dev/ttypb";
    }

    public void useTtyMt3Path() {
        uart_s = "/dev/ttyMT3";
    }
}
