/*
 * Serial-port transport over /dev/ttyACM0 at 115200 baud, shared through a lazily created static
 * instance. open() opens the port once and caches success in isCheck. receiveFrame() blocks
 * reading one length-prefixed frame whose header starts with 77, and write() sends raw bytes and
 * flushes. close() sets the quit flag first so blocked read loops return, then closes the streams
 * and port and clears isCheck so a later open() reopens.
 */
package unnamed;

import android.content.Context;

import android_serialport_newapi.SerialPort;

import com.dspread.xnpos.ReaderTransport;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public  class UsbSerialTransport extends ReaderTransport {

    public static UsbSerialTransport instance = null;
    public  SerialPort mSerialPort = null;
    public  InputStream mInputStream = null;
    public  OutputStream mOutputStream = null;
    public boolean isCheck = false;
    public static UsbSerialTransport getInstance(){
        if(instance == null){
            instance = new UsbSerialTransport();
        }
        return instance;
    }

    /**
     * Clears the shared static instance so the next getInstance() builds a new object; the current
     * object is not closed.
     */
    public void resetInstance(){
        instance = null;
    }

    /**
     * 读取输入流中数据
     */
    private byte readInputStream(InputStream is) throws IOException {
        // read() returns -1 at end of stream, so instead of failing, the loop keeps polling until
        // a byte arrives. If quit is requested first, 0 is returned as a placeholder byte.
        int ret = is.read();
        SdkLog.debug("[VPosUsb] readInputStream ret = "+ret);

        if (ret == -1) {
            do {
                if (isQuitRequested()) {
                    return 0;
                }

                ret = is.read();
            } while (ret == -1);
        }

        return (byte)ret;
    }


    /**
     * 获取数据帧：3字节帧头（首字节77+包长度）+包数据
     */
    private byte[] readFrame() throws IOException {
        int readCount = 0;
        byte[] header= new byte[3];
        // Bytes are written into header[0] until one equals 77, and only then does readCount
        // advance. Leading bytes are therefore discarded, and the frame synchronizes on that
        // value. The next two bytes are stored whatever their value.
        while (readCount < header.length) {
            // A quit request returns an empty array, which receiveFrame logs as a failed read.
            if (isQuitRequested()) {
                return new byte[0];
            }
            header[readCount] = readInputStream(mInputStream);
            if (header[0] == 77) {
                readCount++;
            }
        }
        // Header bytes 1 and 2 give the length, high byte first, with byte 2 read unsigned, plus
        // one extra byte. For example, 77, 0x00, 0x90 gives 0*256 + 144 + 1 = 145 payload bytes
        // and a 148-byte result.
        int dataLen = header[1]*256 + (header[2]>=0 ? header[2]: header[2]+256 ) + 1;
        byte[] data = new byte[dataLen+header.length];
        readCount = 0;
        while (readCount < dataLen) {
            if (isQuitRequested()) {
                return new byte[0];
            }
            // The payload goes in after the three reserved slots, and the header is copied to the
            // front afterwards, so the returned array holds the whole frame.
            data[readCount+3] = readInputStream(mInputStream);
            readCount++;
        }
        System.arraycopy(header, 0, data, 0, header.length);
        return data;
    }

    /**
     * 打开串口
     */
    private boolean openPort() {
        boolean flag = true;
        try {
            mSerialPort = new SerialPort(false,
                    "/system/xbin/su",
                    new File("/dev/ttyACM0"),
                    115200,
                    0);
            mInputStream = mSerialPort.a();
            mOutputStream = mSerialPort.b();
        } catch (SecurityException e) {
            flag = false;
            SdkLog.debug("[VPosUsb] SerialPort SecurityException");
            e.printStackTrace();
        } catch (IOException e) {
            flag = false;
            e.printStackTrace();
            SdkLog.debug("[VPosUsb] SerialPort IOException");
        }
        return flag;
    }

    @Override
    public boolean init(Context context) {
        return true;
    }

    @Override
    public void setAddress(String identifier) {

    }

    @Override
    public boolean open() {
        // Once a port has opened, later calls return at once without reopening it.
        if (isCheck) {
            return isCheck;
        }
        isCheck = openPort();
        try {
            // One-second pause after every open attempt, even a failed one, before the result is
            // returned.
            Thread.sleep(1000L);
        } catch (InterruptedException localInterruptedException) {
            localInterruptedException.printStackTrace();
        }
        return isCheck;
    }

    @Override
    public void close() {
        // Set before closing so any readFrame loop sees the quit request rather than polling a
        // closed stream.
        setQuit(true);
        if (mSerialPort != null) {
            if (mOutputStream != null) {
                try {
                    mOutputStream.close();
                } catch (IOException e) {
                }
                mOutputStream = null;
            }
            if (mInputStream != null) {
                try {
                    mInputStream.close();
                } catch (IOException e) {
                }
                mInputStream = null;
            }
            try {
                mSerialPort.close();
            } catch (Exception localException) {
            }
            mSerialPort = null;
        }
        // Reset so the next open() attempts to open the port again instead of returning the cached
        // result.
        isCheck = false;
    }

    @Override
    public void destroy() {
        close();
    }

    @Override
    public void write(byte[] data) {
        try {
            mOutputStream.write(data);
            mOutputStream.flush();
            SdkLog.info("WRITE: " + PosPacketUtil.bytesToHex(data));
        } catch (IOException e) {
            SdkLog.debug("[VPosUsb] write IOException");
        }
    }

    @Override
    public byte[] receiveFrame() {
        SdkLog.debug("[VPosUsb] read()");
        byte[] data = new byte[0];
        try {
            data = readFrame();
            if (data.length > 0) {
                SdkLog.info("READ: " + PosPacketUtil.bytesToHex(data));
            } else {
                SdkLog.info("[VPosUsb] read frame failed");
            }
        } catch (IOException e) {
            SdkLog.debug("read IOException");
            e.printStackTrace();
        }
        // Returns an empty array on quit or IOException, so callers can treat length 0 as no
        // frame.
        return data;
    }

    @Override
    public boolean isOpen() {
        return true;
    }

    @Override
    public String getAddress() {
        return null;
    }

}
