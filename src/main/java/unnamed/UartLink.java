/*
 * Carries reader frames over one serial device file named by uart_s, default /dev/ttyS1, with no
 * power control. open() opens the port once, and write() sends a request and records whether it
 * went out. receiveFrame() then polls the input, growing read_buf until it holds one complete
 * frame, parsed as a "DP" frame in update mode and as an "M" frame otherwise. The base class's
 * quit flag is shared by the parsers, read() and close(), and ends a read early on a bad header, a
 * bad checksum or a close.
 */
package unnamed;

import android_serialport_newapi.SerialPort;

import com.dspread.xnpos.ReaderTransport;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class UartLink extends ReaderTransport {
    public static UartLink instance = null;
    public SerialPort serialPort = null;
    public InputStream inputStream = null;
    public OutputStream outputStream = null;
    public boolean uart_is_open = false;
    public String uart_s = "/dev/ttyS1";

    /**
     * Frame bytes gathered so far; read_buf_len counts them and read() resets it to 0.
     */
    public byte[] read_buf = new byte[2048];
    public int read_buf_len = 0;
    public boolean need_break = true;
    public boolean write_successed = false;

    /**
     * Creates the instance on the first call and returns that same object on later ones.
     */
    public static UartLink getInstance() {
        if (instance == null) {
            instance = new UartLink();
        }
        return instance;
    }

    public void reset() {

    }

    @Override
    public boolean isOpen() {
        return true;
    }

    // "DP" frame: body length in bytes 4..5, 12 framing bytes, XOR checksum at index 11
    private byte[] setReadCount() {
        byte[] data = new byte[]{};
        try {
            byte[] head = new byte[2];
            int content_len;
            // Under 6 bytes the length is unknown: content_len stays 0, 12 bytes are expected and
            // cannot match yet, so read() keeps polling.
            if (read_buf_len >= 6) {
                // A wrong 'D' or 'P' byte sets quit and ends the read empty.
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
                    // A quit already pending returns empty here.
                    if(isQuitRequested()){
                        SdkLog.debug("\u8d85\u65f6\u8d85\u65f6\u8d85\u65f6\u8d85\u65f6\u8d85\u65f66");
                        return new byte[]{};
                    }
                    head[i] = read_buf[pos];
                    pos = pos + 1;
                }
                content_len = PosPacketUtil.bytesToInt(head);
            } else {
                content_len = 0;
            }

            // Example: a declared length of 5 completes at exactly 17 bytes, so 16 buffered bytes
            // return empty and polling continues; a declared 0 completes at 12.
            if (read_buf_len >= 13 || content_len == 0) {
                int all_len = content_len + 12;
                if (read_buf_len == all_len) {
                    byte[] frame = new byte[all_len];
                    System.arraycopy(read_buf, 0, frame, 0, all_len);
                    SdkLog.debug("Read: " + PosPacketUtil.bytesToHex(frame));
                    // With 'D', 'P' and nine zero bytes before the check byte, the XOR is 0x44 ^
                    // 0x50 = 0x14.
                    byte crc = 0;
                    for (int i = 0; i < frame.length; i++) {
                        if (i != 11) {
                            crc ^= frame[i];
                        }
                    }
                    SdkLog.debug("crc: " + crc + ", check: " + frame[11]);
                    // A mismatch discards the frame and sets quit, so receiveFrame() returns
                    // empty.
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
            setQuit(true);
            data = new byte[]{};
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
            // Three or fewer bytes cannot give the length; empty is returned and polling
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

                // head2 is read as unsigned: 'M', 0x00, 0x80 gives 128 + 0 + 4 = 132 expected
                // bytes.
                if ((int) head2 < 0) {
                    body_len = (int) head2 + 256;
                } else {
                    body_len = (int) head2;
                }
                body_len += (int) head1 * 256 + 4;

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
            setQuit(true);
            e.printStackTrace();
        }
        return data;
    }

    /**
     * Opens getAddress() at 115200 baud; returns false on a SecurityException or IOException, leaving the
     * streams unset.
     */
    private boolean setopenCount() {

        try {

            SdkLog.error("VPosUart uart_s: " + uart_s);


            // The path comes from getAddress(), so setAddress() must run before open() to choose
            // another port.
            serialPort = new SerialPort(true, "/system/xbin/su", new File(getAddress()), 115200, 0);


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
     * If the M parser set quit, an empty array is returned instead of its result; otherwise the
     * frame or empty result is logged.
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
     * Polls every 10 ms until a frame is complete or isQuitRequested() reports an exit. isUpdateMode() picks between the
     * "DP" and "M" parsers. A copy past 2048 buffered bytes throws, and receiveFrame() then returns empty.
     */
    private byte[] read(InputStream inputStream) throws IOException {
        // Each read starts with an empty buffer and cleared quit and loop flags.
        read_buf_len = 0;
        setQuit(false);
        byte[] recv_data = new byte[]{};
        need_break = false;
        int len = 0;
        lastcount = 0;
        // need_break is set only by close(); a complete frame leaves the loop through break instead.
        while (!need_break) {
            len = inputStream.available();
            // Reads only when bytes are reported available, appending up to 1024 per pass and
            // reparsing the buffer from its start.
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
                // A quit from a parser or from close() returns at once; parsers that quit return
                // empty.
                if(isQuitRequested()){
                    return recv_data;
                }

                if (recv_data != null && recv_data.length > 0) {
                    break;
                }

            }
            // Also ends an idle pass after close().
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
     * write_successed is set only after write and flush succeed; receiveFrame() reads nothing while it is
     * false.
     */
    @Override
    public void write(byte[] data) {
        write_successed = false;
        setWriteSucceeded(false);
        try {
            outputStream.write(data);
            outputStream.flush();
            SdkLog.info("[VPosUart] WRITE: " + PosPacketUtil.bytesToHex(data));
            write_successed = true;
            setWriteSucceeded(true);
        } catch (IOException e) {
            SdkLog.debug("write IOException");
        }
    }

    /**
     * Only stores the path for the next open(); an open port is not moved.
     */
    @Override
    public void setAddress(String address) {
        SdkLog.error("VPosUart setBluetoothAddress +++ " + address);
        uart_s = address;
    }

    /**
     * Opens once; later calls return true without reopening until close() clears uart_is_open.
     */
    @Override
    public boolean open() {
        if (uart_is_open) {
            return uart_is_open;
        }
        // On failure uart_is_open stays false, so the next open() tries again.
        uart_is_open = setopenCount();
        SdkLog.debug("[VPosUart] open: " + uart_is_open);

        return uart_is_open;
    }

    /**
     * Sets quit and need_break before releasing the port, so a polling read() stops at its next
     * check. Streams and port are nulled even when their close() throws, and uart_is_open is
     * cleared last so a later open() reopens.
     */
    @Override
    public void close() {
        SdkLog.debug("[VPosUart] close");
        setQuit(true);
        need_break = true;
        if (serialPort != null) {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {

                }
                outputStream = null;
            }

            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {

                }
                inputStream = null;
            }
            try {
                serialPort.close();
            } catch (Exception e2) {

            }
            serialPort = null;


        }
        uart_is_open = false;

    }

    @Override
    public void destroy() {
        // Only closes the port; nothing here changes reader power.
        close();
    }


    /**
     * Buffered length seen by the previous M-parser call; read() resets it to 0.
     */
    public int lastcount = 0;

    /**
     * Returns empty unless the last write() succeeded, and turns any exception from read() into an
     * empty array.
     */
    @Override
    public byte[] receiveFrame() {

        SdkLog.debug("[VPosUart] read");
        if (!write_successed) {
            SdkLog.debug("[VPosUart] write error");
            return new byte[]{};
        }

        try {
            return read(inputStream);
        } catch (Exception ex) {
            return new byte[]{};
        }

    }


    @Override
    public String getAddress() {
        SdkLog.error("VPosUart getBluetoothAddress +++");
        return uart_s;
    }
}
