/*
 * Drives a USB serial link to a POS reader. open() picks a port for the stored UsbDevice, opens
 * and configures it, then submits a fresh I/O manager to a single-thread executor with a listener
 * bound to this object. Incoming bytes arrive through deliver(), which appends them to readBuffer
 * and, in receiver mode, parses and dispatches a reply at once through processReceived(). write()
 * clears the buffer before sending, and receiveFrame() then polls that buffer, using the 'DP'
 * reply parser in update mode and the 'M' frame parser otherwise. The port and the connected flag
 * are static, so all instances share them.
 */
package unnamed;

import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbManager;

import com.dspread.xnpos.ReaderTransport;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * USB OTG (serial) connection to a POS device.
 */
public class OtgPosConnection extends ReaderTransport {
    public static final int BUFFER_SIZE = 1024 * 10;
    /**
     * Static, like currentPort, so open(), close() and isOpen() all see one state shared by every
     * instance; open() returns early while it is true.
     */
    public static boolean connected = false;
    public static UsbSerialPort currentPort;

    public static OtgPosConnection instance;
    public UsbDevice device;
    public UsbSerialProber prober;
    public Object lock = new Object();
    public com.dspread.xnpos.otg.i ioManager = null;
    /**
     * Packets are appended at readBuffer[readLength], and readLength counts the valid bytes;
     * clearBuffer() resets it to 0 before each send.
     */
    public byte[] readBuffer = new byte[BUFFER_SIZE];
    public int readLength = 0;
    /**
     * Set by sendHex() from the write result and read by both receive paths, which return an empty
     * array at once when it is false (readFrame only does so outside receiver mode).
     */
    public boolean writeOk = false;

    /** Listener handed to the I/O manager. */
    public final com.dspread.xnpos.otg.i.a readCallback = new OtgReadListener(this);

    /** Runs the I/O manager. */
    public ExecutorService executor = Executors.newSingleThreadExecutor();

    /**
     * Created lazily on the first call, with no locking. peekInstance() returns the field without
     * creating it, so it stays null until getInstance() has run.
     */
    public static OtgPosConnection getInstance() {
        if (instance == null) {
            instance = new OtgPosConnection();
        }
        return instance;
    }

    public static OtgPosConnection peekInstance() {
        return instance;
    }



    /**
     * Entry point for incoming bytes; it hands them to appendToBuffer() on the caller's thread.
     */
    public static void deliver(OtgPosConnection connectService, byte[] packet) {
        connectService.appendToBuffer(packet);
    }

    public boolean opening = false;
    public boolean closing = false;

    /** Append newly received data to the internal read buffer. */
    private void appendToBuffer(final byte[] packet) {
        if (packet == null || packet.length <= 0) {
            return;
        }

        final int incomingLength = packet.length;
        // A packet that would overflow is dropped whole, not truncated. With readLength 10000 and
        // a 300-byte packet, 10300 exceeds 10240, so nothing is copied and readLength stays 10000.
        if (readLength + incomingLength > BUFFER_SIZE) {
            return;
        }

        System.arraycopy(packet, 0, readBuffer, readLength, incomingLength);
        readLength += incomingLength;

        byte[] hexPackets = new byte[incomingLength];
        System.arraycopy(packet, 0, hexPackets, 0, incomingLength);
        SdkLog.debug("MESSAGE_READ>>" + incomingLength + ", " + PosPacketUtil.bytesToHex(hexPackets));

        // The quit flag is cleared first, so readPacket() does not wipe its result on a stale quit
        // request. The reply is then parsed on this same thread.
        if (isReceiverMode()) {
            setQuit(false);
            processReceived();
        }
    }

    @Override
    public void write(byte[] data) {
        // Update mode is cleared before sending, so receiveFrame() reads 'M' frames after this
        // write until update mode is set again, as processReceived() does.
        setUpdateMode(false);
        setWriteSucceeded(false);
        SdkLog.errorMessage("Write:" + PosPacketUtil.bytesToHex(data));
        // The bytes are turned into a hex string and back into bytes inside sendHex(), which
        // records in writeOk whether the send succeeded.
        sendHex(PosPacketUtil.bytesToHex(data));
        setWriteSucceeded(true);
    }

    @Override
    public String getAddress() {
        return null;
    }

    @Override
    public void setAddress(String s) {

    }

    @Override
    public boolean open() {
        SdkLog.info("dsp open+++");
        f(true);

        // An already connected port returns true without reopening or restarting the I/O manager.
        if (connected) {
            return connected;
        }

        opening = true;

        if (device == null) {
            SdkLog.debug("usbdevice======" + device);
            opening = false;
            connected = false;
            return false;
        } else {
            SdkLog.debug("usbdevice 22======" + device);

            // The port is probed only when none is held, taking the first entry of the prober's
            // list, and it is kept until closePort() or a failed configuration clears it.
            if (currentPort == null) {
                prober = new UsbSerialProber(device);
                currentPort = (UsbSerialPort) prober.a().get(0);
                SdkLog.info("sPort" + currentPort);
            }

            // Open the port
            UsbManager usbManager = (UsbManager) getContext().getSystemService("usb");
            SdkLog.debug("=====device:" + currentPort.c().b());

            // A null connection returns false without touching currentPort, so the next attempt
            // reuses the probed port.
            UsbDeviceConnection connection = usbManager.openDevice(currentPort.c().b());
            if (connection == null) {
                SdkLog.info("Opening device failed===");
                return false;
            }

            try {
                currentPort.a(connection);
                // Called with 115200, 8, 1, 0, in the baudRate, dataBits, stopBits, parity order
                // declared on BaseUsbSerialPort.
                currentPort.a(115200, 8, 1, 0);
            } catch (IOException e) {
                SdkLog.error("OTG USB OPEN EXC e: " + e.getMessage());

                // On failure the port is closed and cleared, so the next open() probes the device
                // again; close errors are ignored.
                if (currentPort != null) {
                    try {
                        currentPort.close();
                    } catch (IOException ex) {
                        // ignore close errors
                    }
                    currentPort = null;
                }
                return false;
            }

            // Started only after the port is configured, because the manager is built around
            // currentPort; connected becomes true only after the manager is submitted.
            restartIoManager();

            connected = true;
            return true;
        }
    }

    @Override
    public void close() {
        SdkLog.error("[VPosOTG] close()");
        // Requesting quit makes receive loops that poll isQuitRequested() return an empty array
        // instead of spinning once the port is closed.
        closing = true;
        setQuit(true);
        synchronized (lock) {
            closePort();
            connected = false;
        }
    }

    @Override
    public void destroy() {
        // Closes the port without requesting quit or taking lock, unlike close().
        closePort();
    }

    @Override
    public byte[] receiveFrame() {
        try {
            // Any exception yields an empty array, the same value the parsers return for quit
            // requests and bad frames.
            if (isUpdateMode()) {
                SdkLog.debug("Read:readUpdateResponse");
                return readCommandReply();
            }
            return readFrame();
        } catch (Exception e) {
            return new byte[0];
        }
    }

    // ======================== Buffer Reading ========================

    /**
     * Reads a command/response exchange, parsing the "DP" header.
     */
    private byte[] readCommandReply() {
        byte[] buffer = new byte[0];

        try {
            // Without a successful last send there is no reply to wait for, so an empty array is
            // returned at once.
            if (!writeOk) {
                SdkLog.debug("Read:!isWrite");
                return buffer;
            }

            // Data length
            int id_len = 0;

            byte[] headLengthBuffer = new byte[2];
            // Busy-polls the buffer filled by the I/O thread until a full frame arrives, isQuitRequested() is
            // true, or the port is cleared.
            while (currentPort != null) {
                if (isQuitRequested()) {
                    return new byte[0];
                }

                // The header is checked only once at least 6 bytes are buffered, which covers the
                // 'D' and 'P' bytes and the two length bytes at indices 4 and 5.
                if (readLength >= 6) {
                    if (readBuffer[0] != 'D') {
                        SdkLog.debug("head[0] != 'D'");
                        return new byte[0];
                    }
                    if (readBuffer[1] != 'P') {
                        SdkLog.debug("head[1] != 'P'");
                        return new byte[0];
                    }

                    // Payload length is taken from header bytes 4-5
                    int digit = 4;
                    for (int j = 0; j < headLengthBuffer.length; j++) {
                        if (isQuitRequested()) {
                            SdkLog.debug("超时超时超时超时超时6");
                            return new byte[0];
                        }
                        headLengthBuffer[j] = readBuffer[digit];
                        digit++;
                    }
                    id_len = PosPacketUtil.bytesToInt(headLengthBuffer);
                }

                // While the length is nonzero and fewer than 13 bytes are buffered, the loop keeps
                // waiting; 13 is the 12 framing bytes plus at least one payload byte.
                if (readLength < 13 && id_len != 0) {
                    continue;
                }

                // A complete frame is 12 bytes of framing plus the payload
                int currentLength = readLength;
                // Example: if bytes 4-5 decode to 3 through PosPacketUtil.bytesToInt, frameSize is
                // 15, and the reply completes when exactly 15 bytes are buffered.
                int frameSize = id_len + 12;
                // Only an exact length match completes the read. More buffered bytes than
                // frameSize keep the loop spinning until isQuitRequested() is true.
                if (currentLength == frameSize) {
                    buffer = new byte[frameSize];
                    System.arraycopy(readBuffer, 0, buffer, 0, frameSize);
                    SdkLog.debug("Read: " + PosPacketUtil.bytesToHex(buffer));
                    // XOR checksum over all bytes except index 11
                    byte crc = 0;
                    // Index 11 holds the checksum itself and is skipped. With frameSize 15, the
                    // other 14 bytes are XORed together and compared with buffer[11].
                    for (int i = 0; i < buffer.length; i++) {
                        if (i == 11) {
                            continue;
                        }
                        crc ^= buffer[i];
                    }
                    SdkLog.debug("crc: " + crc + ", check: " + buffer[11]);
                    if (crc != buffer[11]) {
                        SdkLog.debug("-------crc error------------- " + crc);
                        buffer = new byte[0];
                    }
                    return buffer;
                }
            }

            // Reached only when currentPort becomes null during the wait, and buffer is still
            // empty at this point.
            SdkLog.debug("[VPosBluetooth_2mode--]read >> is not connected");
            return buffer;
        } catch (Exception e) {
            buffer = new byte[0];
            SdkLog.errorMessage("Read:" + e.toString());
            e.printStackTrace();
        }
        return buffer;
    }

    /**
     * Reads a frame whose first byte is 'M'.
     */
    private byte[] readFrame() {
        byte[] b = new byte[0];
        try {
            // Returns empty when isReceiverMode() is false and the last write failed.
            if (!isReceiverMode() && !writeOk) {
                return b;
            }
            int last = 0;
            while (true) {
                if (currentPort == null) {
                    SdkLog.debug("[VPosBluetooth_2mode--]read >> is not connected");
                    return new byte[0];
                }
                int cur = readLength;
                if (cur > 0 && cur != last) {
                    last = cur;
                    byte[] tmp = new byte[cur];
                    System.arraycopy(readBuffer, 0, tmp, 0, tmp.length);
                }

                // At least 4 bytes are needed to read the 'M' byte and the two length bytes.
                if (cur > 3) {
                    if (readBuffer[0] == 'M') {
                        // The length is byte 1 times 256 plus byte 2 read unsigned, plus 4 framing
                        // bytes. For example, bytes 0x00 and 0xC8 give 0 + 200 + 4 = 204, so the
                        // frame completes at 204 buffered bytes.
                        int len = readBuffer[2];
                        if (len < 0) {
                            len += 256;
                        }
                        len += readBuffer[1] * 256;
                        len += 4;
                        if (len == cur) {
                            b = new byte[cur];
                            System.arraycopy(readBuffer, 0, b, 0, b.length);
                            break;
                        } else if (len < cur) {
                            // Buffer holds more than the frame length
                            break;
                        }
                    } else {
                        // A first byte other than 'M' also ends the wait, with an empty result.
                        break;
                    }
                }
                // Checked after each pass, so an incomplete frame keeps polling until quit is
                // requested or the port is cleared.
                if (isQuitRequested()) {
                    SdkLog.error("[VPosBluetooth_2mode--]read >> isNeedQuit");
                    return new byte[0];

                }
            }
        } catch (Exception e) {
            b = new byte[0];
            e.printStackTrace();
        }
        SdkLog.error("Read:" + PosPacketUtil.bytesToHex(b));
        return b;
    }

    // ======================== Read Processing ========================

    /** Frame length parsed from the current header. */
    public int frameLength = 0;
    /** Buffer length seen at the previous read. */
    public int lastLength = 0;
    /** Last successfully read packet. */
    public byte[] packet = new byte[0];

    /**
     * Reads a packet whose first byte is 'M'.
     * Returns the raw packet bytes, a one-byte array when the buffer holds more than the frame,
     * or null when no port is open.
     */
    private byte[] readPacket() {
        try {
            if (currentPort == null) {
                SdkLog.debug("mConnService is null");
                return null;
            }
            int currentLength = readLength;
            if (currentLength > 0 && currentLength != lastLength) {
                byte[] tmp = new byte[currentLength];
                System.arraycopy(readBuffer, 0, tmp, 0, tmp.length);
            }
            // Updated on every call, so the change check above compares against the count seen by
            // the previous call.
            lastLength = currentLength;

            // Unlike readFrame(), this makes a single pass. Fewer than 4 bytes, or a frame that is
            // still incomplete, returns the packet field unchanged, which holds the last complete
            // packet or an empty array.
            if (currentLength > 3) {
                if (readBuffer[0] == 'M') {
                    // Length field in bytes 1-2, plus 4 bytes of framing
                    frameLength = readBuffer[2];
                    if (frameLength < 0) {
                        frameLength += 256;
                    }
                    frameLength += readBuffer[1] * 256;
                    frameLength += 4;

                    if (frameLength == currentLength) {
                        packet = new byte[currentLength];
                        System.arraycopy(readBuffer, 0, packet, 0, packet.length);
                    } else if (frameLength < currentLength) {
                        // A one-byte array marks a buffer holding more than the frame, and
                        // processReceived() treats it as a discard.
                        return new byte[1];
                    }
                } else {
                    // No valid header found yet, return cached packet
                    return packet;
                }
            }
            // When isQuitRequested() is true the cache is cleared, so an empty array is returned.
            if (isQuitRequested()) {
                SdkLog.error("[VPosBluetooth_2mode--]read >> isNeedQuit");
                packet = new byte[0];
            }
        } catch (Exception e) {
            packet = new byte[0];
            e.printStackTrace();
        }
        return packet;
    }

    /** Process received data and deliver response to POS listener. */
    public void processReceived() {
        // Called from appendToBuffer() after each append in receiver mode, so it runs once per
        // incoming packet.
        byte[] b = readPacket();

        // Null, empty or one-byte results discard the buffered bytes through clearBuffer() and return
        // without a callback.
        if (b == null) {
            SdkLog.debug("没有连接");
            clearBuffer();
            return;
        }
        if (b.length == 0) {
            SdkLog.debug("b.length == 0");
            clearBuffer();
            return;
        }
        if (b.length == 1) {
            SdkLog.debug("b.length ==1");
            clearBuffer();
            return;
        }
        setUpdateMode(false);
        SdkLog.errorMessage("doTrade()setReceiver(false);");

        // Resets the length fields that readPacket() recorded for this packet.
        frameLength = 0;
        lastLength = 0;

        ResponseReader responseReader = toReply(b);
        // A null or error reader returns here, before setUpdateMode(true) is reached.
        if (responseReader == null || responseReader.isError()) {
            return;
        }

        // Reply layout as indexed by ResponseReader: byte 2 is the command and byte 3 the data
        // length n, followed by n data bytes from index 4. A signature length byte m sits at 4 +
        // n, with m signature bytes after it; n = 5 puts the signature length at 9 and the
        // signature from 10.
        byte[] byte_cmd = responseReader.getBytesRange(2, 1);
        byte[] byte_len_data = responseReader.getBytesRange(3, 1);
        int len_data = PosPacketUtil.bytesToInt(byte_len_data);
        byte[] byte_data = responseReader.getBytesRange(4, len_data);


        byte[] byte_len_dataSign = responseReader.getBytesRange(4 + len_data, 1);
        int len_sign = PosPacketUtil.bytesToInt(byte_len_dataSign);
        byte[] byte_dataSign = responseReader.getBytesRange(4 + len_data + 1, len_sign);
        int mod = PosPacketUtil.bytesToInt(byte_cmd);
        // The data bytes become a String in the platform default charset, while the signature is
        // passed on as hex.
        String result = new String(byte_data);
        String dataSign = PosPacketUtil.bytesToHex(byte_dataSign);

        SdkLog.debug("mod:" + mod);
        // When qposService is null the parsed reply is discarded.
        if (this.qposService != null) {
            this.qposService.b(mod, result, dataSign);
        }

        SdkLog.debug("MESSAGE_READ:" + PosPacketUtil.bytesToHex(b));

        // Update mode is set only after a successful parse, so the next receiveFrame() call uses
        // the 'DP' reply parser.
        setUpdateMode(true);
    }

    public void setDevice(UsbDevice device) {
        // A non-null device first closes the current connection, which clears currentPort so that
        // open() probes the new device; a null device is stored without closing anything.
        if (device != null) {
            close();
            SdkLog.info("close+++");
        }
        this.device = device;
    }

    @Override
    public boolean isOpen() {
        return connected;
    }

    @Override
    public void clearBuffer() {
        // Only the first four bytes are zeroed, so a stale 'M' or 'D' header cannot match. Later
        // bytes are read only once readLength has grown past them, by which time new data has
        // overwritten them.
        readLength = 0;
        for (int i = 0; i < 4; i++) {
            readBuffer[i] = 0;
        }
    }

    private void closePort() {
        // The I/O manager is stopped before the port closes, and close errors are ignored;
        // currentPort and connected are reset either way.
        stopIoManager();
        try {
            if (currentPort == null) {
                connected = false;
                return;
            }
            currentPort.close();
        } catch (IOException e) {
            // Ignore
        }
        currentPort = null;
        connected = false;
    }

    private void stopIoManager() {
        if (ioManager != null) {
            try {
                // Exceptions are swallowed and the field is cleared either way, so a later start
                // never reuses the old instance.
                ioManager.b();
            } catch (Exception e) {
                // Do nothing
            }
            ioManager = null;
        }
    }

    private void startIoManager() {
        if (currentPort != null) {
            SdkLog.error("Starting io manager ..");
            ioManager = new com.dspread.xnpos.otg.i(currentPort, readCallback);
            // The executor runs one task at a time, so a newly submitted manager starts only after
            // the previously submitted task has returned.
            executor.submit(ioManager);
        }
    }

    private void restartIoManager() {
        stopIoManager();
        startIoManager();
    }

    private void sendHex(String crHexStr) {
        // The buffer is cleared before sending so the reply is assembled from index 0, where the
        // parsers look for the header.
        clearBuffer();
        writeOk = false;
        try {
            if (currentPort != null) {
                byte[] b = PosPacketUtil.hexToBytes(crHexStr);
                // Uses a 5000 ms timeout. A negative result or any exception leaves writeOk false,
                // and with no port it stays false from the reset above.
                int r = currentPort.write(b, 5000);
                if (r < 0) {
                    writeOk = false;
                } else {
                    writeOk = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            writeOk = false;
        }
    }
}
