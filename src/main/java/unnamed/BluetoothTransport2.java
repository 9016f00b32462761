/*
 * Implements a Bluetooth reader transport held as a lazily created shared instance. setAddress
 * must come first; open() then starts a ConnectThread for that address and polls the connection
 * status, giving up after about 20000 one-millisecond pauses. On CONNECTED it starts a
 * BluetoothReaderThread on the connected socket. Incoming chunks reach TransportListener.onData,
 * which appends them to readBuffer and advances readLength. receiveFrame, readMessage, readPacket
 * and readUpdate read that shared buffer and length to cut out complete frames. write() clears the
 * buffer before sending, so a reply is read only after its request has gone out.
 */
package unnamed;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.os.Build;

import com.dspread.xnpos.ReaderTransport;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

public class BluetoothTransport2 extends ReaderTransport {

    /**
     * Builds the instance on the first call and returns that same object until releaseInstance
     * sets the field back to null.
     */
    public static BluetoothTransport2 getInstance() {
        if (instance == null) {
            instance = new BluetoothTransport2();
        }
        return instance;
    }
    public static BluetoothTransport2 instance;
    public static final String TAG = "VPosBluetooth";

    public static final String NOTIFY_UI_ACTION = "NOTIFY_UI";
    public static final String INCOMING_MSG_ACTION = "INCOMING_MSG";
    public static final String OUTGOING_MSG_ACTION = "OUTGOING_MSG";
    public static final String ALERT_MSG_ACTION = "ALERT_MSG";

    public static final String DEVICE_ADDRESS_KEY = "device_address";
    public static final String DISCONNECTED_DEVICE_ADDRESS_KEY = "disconnected_device_address";

    public static final int MSG_STATE_CHANGE =  1000000001;
    public static final int MSG_READ = 1000000002;
    public static final int MSG_WRITE = 1000000003;
    public static final int MSG_DEVICE_NAME = 1000000004;
    public static final String TOAST_KEY = "toast";
    public static final int MSG_TOAST = 1000000005;
    public static final int MSG_CONNECTION_LOST = 1000000006;

    public static final int TYPE_READ = 0x01;
    public static final int TYPE_WRITE = 0x02;

    /**
     * Holds the socket recorded by each successful open(); disconnect() and b() close every entry
     * and then empty the set.
     */
    public Set<BluetoothSocket>  sockets = new HashSet<BluetoothSocket>();
    /**
     * The empty string means no device is set: open() refuses to connect, and disconnect() skips
     * its teardown while the address is empty.
     */
    public String address = "";
    /**
     * Set by d() when a non-empty hex string was handed to the reader thread. readUpdate returns
     * an empty array at once while this is false, and readMessage does the same unless receiver
     * mode is on.
     */
    public boolean writing = false;
    public Object lock = new Object();
    public boolean supported = DeviceSupport.isSupported();
    public BluetoothReaderThread connectedThread ;
    public ConnectThread connectThread = null;
    public boolean disconnecting = false;
    public boolean invalidAddress = false;
    public BluetoothReaderThread.ReaderListener callback = null;
    public boolean connecting = false;
    /**
     * Static, so every instance shares it; open() sets it from the outcome of its connect loop and
     * close() clears it.
     */
    public static boolean connected;
    /**
     * 10240 bytes. onData drops a whole incoming chunk that would push readLength past this size;
     * the chunk is not truncated.
     */
    public static final int BUFFER_SIZE = 1024 * 10;
    /**
     * write() splits data into pieces of this size; for example 300 bytes go out as 128, 128 and a
     * final 44.
     */
    public static final int BLOCK_SIZE = 128;
    public byte[] readBuffer = new byte[BUFFER_SIZE];
    /**
     * Written by onData on the reader thread while other threads poll it; volatile makes each poll
     * see the latest count.
     */
    public volatile int readLength = 0;
    /**
     * Frame length computed from the header by readPacket: the two length bytes plus 4.
     */
    public int expectedLength = 0;
    /**
     * Used by readPacket across calls; readMessage keeps its own local variable of the same name
     * instead.
     */
    public int lastReadLength = 0;
    /**
     * Result of the last readPacket call, reset to empty at the start of each call.
     */
    public byte[] lastResponse = new byte[0];
    public boolean chunkedWrite = true;
    public boolean needQuit = false;
    public boolean closed = false;
    public BroadcastReceiver receiver = new ConnectReceiver(this);

    public BluetoothTransport2(){

        // The listener is created once here, so every BluetoothReaderThread that open() starts
        // feeds the same buffer.
        this.callback = new TransportListener();
    }

    public boolean isConnected() {
        // Compares the status from bluetoothUtil.d with CONNECTED and nothing else; an open socket
        // alone does not count.
        return com.dspread.xnpos.bluetoothUtil.d.d() == com.dspread.xnpos.bluetoothUtil.d.a.CONNECTED;
    }

    public boolean isSupported() {
        return this.supported;
    }

    public void stopReader() {
        // Only clears the running flag; the streams and sockets stay open.
        if (this.connectedThread != null) {
            this.connectedThread.running = false;
        }
    }

    public void releaseInstance() {
        // The next getInstance call builds a fresh object; this one is not closed here.
        instance = null;
    }

    private void disconnect() {
        disconnecting = true;
        // Teardown runs only when both an address and a reader thread exist; otherwise only the
        // disconnecting flag is toggled.
        if ((this.address != null) && (!"".equals(this.address))
                && this.connectedThread != null) {
            try {
                Thread.sleep(150);
            } catch (InterruptedException e1) {
                e1.printStackTrace();
            }

            // The reader is stopped and its streams are closed before the sockets, so the thread
            // is not left reading from a socket that is being closed.
            this.connectedThread.running = false;
            this.connectedThread.closeStreams();

            com.dspread.xnpos.bluetoothUtil.d.a(com.dspread.xnpos.bluetoothUtil.d.a.DISCONNECTED);
            connectedThread = null;

            // Each socket is closed on its own; an IOException is logged and the loop goes on to
            // the next one.
            for (BluetoothSocket socket : sockets) {
                try {
                    if (socket != null) {
                        socket.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            sockets.clear();

            // With the address cleared, a later open() fails until setAddress is called again.
            this.address = "";
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        disconnecting = false;
    }

    // Waits up to 120 polls for the device to bond, requesting the bond once.
    private boolean bondDevice(BluetoothDevice device) {
        try {
            // On two listed device models bonding is skipped and success is reported.
            if (Build.MODEL.equals("HUAWEI D2-6070") || Build.MODEL.equals("Lenovo A798t")) {
                return true;
            }
            SdkLog.debug("VPosBluetoothbondtime====" + getConnectTimeout());
            boolean bonded = false;
            boolean bondRequested = false;
            // A BONDED poll ends the loop. Each BONDING poll sleeps 500 ms, so with up to 120
            // passes the wait is bounded by roughly 60 s. A bond is requested at most once per
            // call.
            for (int tries = 0; tries < 120 && !bonded; tries++) {
                if (device.getBondState() == BluetoothDevice.BOND_BONDED) {
                    SdkLog.debug("VPosBluetoothdevice bonded.");
                    bonded = true;
                    bondRequested = false;
                } else if (device.getBondState() == BluetoothDevice.BOND_BONDING) {
                    try {
                        SdkLog.debug("VPosBluetoothbonding ...");
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                } else if (device.getBondState() == BluetoothDevice.BOND_NONE) {
                    // Seeing BOND_NONE again after a bond was requested means the request did not
                    // take, so the loop stops and returns false.
                    if (bondRequested) {
                        SdkLog.debug("VPosBluetoothbond failed");
                        break;
                    }
                    try {
                        SdkLog.debug("VPosBluetoothstart bond device");
                        PairingHelper.createBond(device);
                        bondRequested = true;
                        try {
                            Thread.sleep(500);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            return bonded;
        } catch (Exception e) {
            // Any exception from the bond checks is reported as bonded.
            return true;
        }
    }

    @Override
    public boolean open() {
        // Every failure path clears connecting, but a successful connection leaves it true.
        connecting = true;

        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (!bluetoothAdapter.isEnabled()) {
            connecting = false;
            return false;
        }

        if ((this.address == null) || ("".equals(this.address))) {
            connecting = false;
            return false;
        }

        // Already connected: the call returns true at once, without starting a second reader
        // thread.
        if (com.dspread.xnpos.bluetoothUtil.d.d() == com.dspread.xnpos.bluetoothUtil.d.a.CONNECTED) {
            connecting = false;
            connected = true;
            return true;
        }

        // Clearing the quit flag keeps a quit left over from an earlier close() from ending this
        // attempt at once.
        sockets.clear();
        setQuit(false);

        BluetoothDevice btDev = bluetoothAdapter.getRemoteDevice(address);

        if (isAutoBondBeforeConnect()) {
            // The bond result is not used; the connection is attempted whether or not bonding
            // succeeded.
            this.bondDevice(btDev);
        }
        // Status is set to CONNECTING before the thread starts. The loop below then looks only for
        // CONNECTED or CONNECTED_FAIL, and otherwise waits for a quit request or the iteration
        // limit.
        com.dspread.xnpos.bluetoothUtil.d.a(com.dspread.xnpos.bluetoothUtil.d.a.CONNECTING);
        connectThread = new ConnectThread(btDev);
        connectThread.start();
        int lTimeOut = 0;

        // Each pass sleeps 1 ms, and lTimeOut counts the passes up to 20000. The loop stops at
        // CONNECTED, at CONNECTED_FAIL, on a quit request, or when the count runs out.
        while (true) {
            if (com.dspread.xnpos.bluetoothUtil.d.d() != com.dspread.xnpos.bluetoothUtil.d.a.NOCONNECT) {
                SdkLog.error("!!!!!!!!BluetoothConnectState.NOCONNECT");
                if (com.dspread.xnpos.bluetoothUtil.d.d() == com.dspread.xnpos.bluetoothUtil.d.a.CONNECTED) {
                    try {
                        // Brief pause after CONNECTED before the socket is wrapped in a reader
                        // thread.
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    // ConnectThread.socket is read through the class, not through connectThread,
                    // and the same socket is added to the set below.
                    this.connectedThread = new BluetoothReaderThread(ConnectThread.socket, this.callback);
                    this.connectedThread.running = true;
                    this.connectedThread.start();
                    connected = true;
                    sockets.add(ConnectThread.socket);
                    break;
                }

                if (com.dspread.xnpos.bluetoothUtil.d.d() == com.dspread.xnpos.bluetoothUtil.d.a.CONNECTED_FAIL) {
                    SdkLog.debug("open false");
                    connected = false;
                    break;
                }
            }
            if (isQuitRequested()) {
                connected = false;
                break;
            }

            try {
                Thread.sleep(1);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            if (lTimeOut >= 20000) {
                connected = false;
                break;
            }
            lTimeOut++;
        }

        // On failure disconnect() tears down only if a reader thread and an address are still
        // present, and the connect thread reference is dropped.
        if (!connected) {
            this.disconnect();
            this.connectThread = null;

        }

        if (!connected) {
            connecting = false;
        }
        return connected;
    }

    @Override
    public void setAddress(String address) {
        SdkLog.debug("[VPosBluetooth_2mode--]" + address);
        // The order matters here. close() first raises the quit flag, which ends any open() loop
        // still waiting. disconnect() still sees the old address, so it does its teardown. Only
        // after that is the address cleared, because disconnect() skips teardown once the address
        // is empty.
        if ((address == null) || ("".equals(address))) {
            this.invalidAddress = true;
            SdkLog.error("[VPosBluetooth_2mode--]------address is null");
            close();
            connected = false;
            disconnect();
            this.address = "";
        } else {
            SdkLog.error("[VPosBluetooth_2mode--]------address is" + address);
            this.address = address;
        }
    }

    @Override
    public String getAddress() {
        return this.address;
    }

    @Override
    public void close() {
        SdkLog.error("[VPosBluetooth_2mode] close()");
        // The quit flag stops the open() loop and the read loops that poll isQuitRequested.
        // Sockets are left open here; disconnect() or b() closes them.
        setQuit(true);
        if (connected) {
            synchronized (lock) {
                connected = false;
            }
        }
    }

    @Override
    public void b(String a) {
        if (connectedThread != null) {
            this.connectedThread.running = false;
            this.connectedThread.closeStreams();

            for (BluetoothSocket socket : sockets) {
                try {
                    if (socket != null) {
                        socket.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            sockets.clear();
            this.address = "";
            com.dspread.xnpos.bluetoothUtil.d.a(com.dspread.xnpos.bluetoothUtil.d.a.DISCONNECTED);

            if ((address != null) && (!"".equals(address))
                    && address.equals(a)
                    ) {
                this.address = "";
            }
        }

    }

    @Override
    public void h(boolean flag) {
        this.needQuit = flag;
    }

    @Override
    public byte[] receiveFrame() {
        try {
            if(isUpdateMode())
            {
                SdkLog.debug("Read:readUpdateResponse");
                return readUpdate();
            }
            else
            {
                return readMessage();
            }

        } catch (Exception e) {
            return new byte[0];
        }
    }

    /**
     * Spins with no sleep until readBuffer holds one complete 'M' frame, the connection drops or a
     * quit is requested. The length is byte 1 × 256 + unsigned byte 2 + 4; for example 'M', 0x01,
     * 0x05 needs exactly 265 bytes. Non-'M' data or more bytes than that length end the loop with
     * an empty array.
     */
    private byte[] readMessage() {

        byte[] b = new byte[0];
        int lastReadLength = 0;
        try {
            // Returns empty at once unless receiver mode is on or a write has just been sent.
            if (!isReceiverMode() && (!writing)) {
                return b;
            }
            while (true) {
                if (!isConnected()) {
                    SdkLog.debug("[VPosBluetooth_2mode--]read >> is not connected");
                    return new byte[0];
                }

                int len = readLength;
                if ((len > 0) && (len != lastReadLength)) {
                    byte[] buf = new byte[len];
                    System.arraycopy(readBuffer, 0,
                            buf, 0, len);
                }
                if (len > 3) {
                    if (readBuffer[0] == 'M') {
                        // Byte 2 is read as a signed byte, so negative values are moved into
                        // 0–255; (byte)0xC8 is -56 and becomes 200.
                        int maxLength = readBuffer[2];
                        if (maxLength < 0)
                            maxLength = 256 + maxLength;
                        maxLength = maxLength
                                + readBuffer[1] * 256 + 4;
                        if (maxLength == len) {
                            b = new byte[len];
                            System.arraycopy(readBuffer, 0,
                                    b, 0, len);
                            break;
                        } else if (maxLength < len) {
                            break;
                        }
                    } else {
                        break;
                    }
                }
                lastReadLength = len;

                // Checked on every pass so close() can end the spin.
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

    /**
     * Makes one pass and does not wait. It returns null when not connected, a one-byte array for
     * non-'M' or overlong data, an empty array while the frame is incomplete, and the whole frame
     * once readLength equals the header length.
     */
    private byte[] readPacket() {
        try {
            lastResponse = new byte[0];
            if (!isConnected()) {
                SdkLog.debug("[VPosBluetooth_2mode--]read >> is not connected");
                return null;
            }

            int len = readLength;
            if ((len > 0) && (len != lastReadLength)) {
                byte[] buf = new byte[len];
                System.arraycopy(readBuffer, 0,
                        buf, 0, len);
            }
            lastReadLength = len;
            if (len > 3) {
                if (readBuffer[0] != 'M') {
                    // Non-'M' data is treated like an overlong packet.
                    return new byte[1];
                }
                // For example 'M', 0x00, 0x10 gives 16 + 0 × 256 + 4 = 20, so the frame is
                // complete at readLength 20.
                expectedLength = readBuffer[2];
                if (expectedLength < 0)
                    expectedLength += 256;
                expectedLength += readBuffer[1] * 256;
                expectedLength += 4;
                if (expectedLength == len) {
                    lastResponse = new byte[len];
                    System.arraycopy(readBuffer, 0,
                            lastResponse, 0, len);
                } else if (expectedLength < len) {
                    return new byte[1];
                }
            }

            // A quit request empties the result even when a full frame was just copied.
            if (isQuitRequested()) {
                SdkLog.error("[VPosBluetooth_2mode--]read >> isNeedQuit");
                lastResponse = new byte[0];
            }
        } catch (Exception e) {
            lastResponse = new byte[0];
            e.printStackTrace();
        }
        return lastResponse;
    }

    /**
     * Called from onData in receiver mode. A complete frame turns update mode off, resets the
     * counters and the buffer, and is parsed with toReply. Byte 2 is the mode and byte 3 the TLV
     * length n. The TLV text follows from byte 4, then a length byte at 4 + n and card data from 5
     * + n. With n = 3, the card length sits at byte 7 and the data starts at byte 8. The three
     * values are passed to qposService.b.
     */
    private void handleTradeResponse() {
        byte[] b = readPacket();
        // Null or 1-byte results reset the read buffer; an empty result keeps the received bytes
        // and waits for more data.
        if (b == null) {
            SdkLog.debug("没有连接");
            clearBuffer();
            return;
        } else if (b.length == 0) {
            SdkLog.debug("b.length == 0");
            return;
        } else if (b.length == 1) {
            SdkLog.debug("b.length ==1");
            clearBuffer();
            return;
        }

        // Update mode is turned back on only when parsing succeeds, so a failed parse leaves it
        // off.
        setUpdateMode(false);
        SdkLog.errorMessage("doTrade()setReceiver(false);");
        expectedLength = 0;
        lastReadLength = 0;
        clearBuffer();
        ResponseReader rr = toReply(b);
        if (rr != null && !rr.isError()) {

            int mod = PosPacketUtil.bytesToInt(rr.getBytesRange(2, 1));
            int cmdLength = PosPacketUtil.bytesToInt(rr.getBytesRange(3, 1));
            String strTLV = new String(rr.getBytesRange(4, cmdLength));
            int strCardInfoLength = PosPacketUtil.bytesToInt(rr.getBytesRange((4 + cmdLength), 1));
            String strCardInfo = PosPacketUtil.bytesToHex(rr.getBytesRange((5 + cmdLength), strCardInfoLength));

            SdkLog.debug("mod:" + mod);

            if (qposService != null) {
                qposService.b(mod, strTLV, strCardInfo);
            }
            SdkLog.debug("MESSAGE_READ:" + PosPacketUtil.bytesToHex(b));
            setUpdateMode(true);
        }
    }

    /**
     * Spins until readBuffer holds a 'D','P' frame. The payload length comes from bytes 4–5
     * through bytesToInt, and the frame totals payload + 12 bytes; a payload of 20 needs exactly
     * 32 bytes. Byte 11 must equal the XOR of every other byte, otherwise an empty array is
     * returned.
     */
    private byte[] readUpdate() {
        byte[] b = new byte[0];
        try {
            if (!writing) {
                SdkLog.debug("Read:!isWrite");
                return b;
            }

            int dataLength = 0;
            byte[] intBytes = new byte[2];
            while (true) {
                if (!isConnected()) {
                    SdkLog.debug("[VPosBluetooth_2mode--]read >> is not connected");
                    return new byte[0];
                }

                if (isQuitRequested()) {
                    return new byte[0];
                }

                int len = readLength;
                // The header is checked again on every pass once six bytes are present, so
                // dataLength follows the latest buffer contents.
                if (len >= 6) {
                    if (readBuffer[0] != 'D') {
                        SdkLog.debug("head[0] != 'D'");
                        return new byte[0];
                    }

                    if (readBuffer[1] != 'P') {
                        SdkLog.debug("head[1] != 'P'");
                        return new byte[0];
                    }

                    int index = 0;
                    for (int i = 4; index < intBytes.length; i++) {
                        if (isQuitRequested()) {
                            SdkLog.debug("超时超时超时超时超时6");
                            return new byte[0];
                        }

                        intBytes[index] = readBuffer[i];
                        index++;
                    }

                    dataLength = PosPacketUtil.bytesToInt(intBytes);
                }

                // Before six bytes arrive dataLength is still 0, so this check also runs early and
                // waits for readLength to equal 12.
                if (len >= 13 || dataLength == 0) {
                    if (readLength == dataLength + 12) {
                        b = new byte[dataLength + 12];
                        System.arraycopy(readBuffer, 0, b, 0, dataLength + 12);
                        // The XOR skips index 11 itself; if the other bytes XOR to 0x5A, byte 11
                        // must be 0x5A.
                        byte crc = 0;
                        SdkLog.debug("Read: " + PosPacketUtil.bytesToHex(b));
                        for (int i = 0; i < b.length; i++) {
                            if (i != 11) {
                                crc ^= b[i];
                            }
                        }
                        SdkLog.debug("crc: " + crc + ", check: " + b[11]);
                        if (crc != b[11]) {
                            SdkLog.debug("-------crc error------------- " + crc);
                            b = new byte[0];
                        }
                        break;
                    }
                }
            }
        } catch (Exception e) {
            b = new byte[0];
            SdkLog.errorMessage("Read:" + e.toString());
            e.printStackTrace();
        }
        return b;
    }
    @Override
    public boolean isOpen() {
        // Gives the same result as isConnected().
        return com.dspread.xnpos.bluetoothUtil.d.d() == com.dspread.xnpos.bluetoothUtil.d.a.CONNECTED;
    }

    @Override
    public void clearBuffer() {
        readLength = 0;
        for (int i = 0; i < 4; i++) {
            readBuffer[i] = 0;
        }
    }

    @Override
    public Set<BluetoothSocket> v() {
        return sockets;
    }

    @Override
    public void destroy() {
        // close() raises the quit flag before disconnect() tears down, so waiting loops stop
        // first.
        this.close();
        this.disconnect();
    }

    @Override
    public void write(byte[] data) {
        // The buffer is cleared and update mode reset before sending, so the reply is read from an
        // empty buffer.
        clearBuffer();
        setUpdateMode(false);
        setWriteSucceeded(false);
        SdkLog.errorMessage("Write:" + PosPacketUtil.bytesToHex(data));
        boolean sent;
        if (chunkedWrite) {
            int length = data.length;
            // With chunking on, an empty array or one longer than 1024 bytes sends nothing and
            // leaves the write marked as failed.
            if (length != 0 && length <= 1024) {
                int blocks = length / BLOCK_SIZE;
                int offset = 0;
                sent = false;
                // Full blocks go out with a 20 ms pause after each, and the first failed block
                // stops the write.
                while (blocks-- != 0) {
                    byte[] block = new byte[BLOCK_SIZE];
                    System.arraycopy(data, offset, block, 0, BLOCK_SIZE);
                    sent = d(PosPacketUtil.bytesToHex(block));
                    if (!sent) {
                        setWriteSucceeded(false);
                        return;
                    }
                    length -= BLOCK_SIZE;
                    offset += BLOCK_SIZE;
                    try {
                        Thread.sleep(20);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                // When the length is an exact multiple of 128 there is no remainder, and the
                // result of the last block stands.
                if (length != 0) {
                    byte[] rest = new byte[length];
                    System.arraycopy(data, offset, rest, 0, length);
                    sent = d(PosPacketUtil.bytesToHex(rest));
                }
                setWriteSucceeded(sent);
            }
            return;
        }
        sent = d(PosPacketUtil.bytesToHex(data));
        setWriteSucceeded(sent);
    }

    private boolean d(String data)// write String Bluetooth
    {
        writing = false;
        if (data.length() > 0) {
            if (connectedThread != null) {
                this.connectedThread.send(data);
            }
            writing = true;
        }
        return writing;
    }

    public void setSupported(boolean supported) {
        this.supported = supported;
    }

    /**
     * These static accessors let TransportListener reach the buffer and length of its enclosing
     * instance.
     */
    public static void setReadLength(BluetoothTransport2 bluetoothTransport, int length) {
        bluetoothTransport.readLength = length;
    }

    public static int getReadLength(BluetoothTransport2 bluetoothTransport) {
        return bluetoothTransport.readLength;
    }

    public static byte[] getReadBuffer(BluetoothTransport2 bluetoothTransport) {
        return bluetoothTransport.readBuffer;
    }

    public void resume(){

    }
    /**
     * Runs handleTradeResponse on the given instance; onData calls it for each chunk in receiver
     * mode.
     */
    public static void handleIncomingData(BluetoothTransport2 bt) {
        bt.handleTradeResponse();
    }

    /**
     * Receives callbacks from the BluetoothReaderThread built in open(), and shares readBuffer and
     * readLength with the read methods.
     */
    private class TransportListener implements BluetoothReaderThread.ReaderListener {
        @Override
        public void onData(byte[] data, int length) {
            // For example, with readLength at 10200 a 100-byte chunk exceeds 10240 and is
            // discarded whole.
            if ((getReadLength(BluetoothTransport2.this) + length) > BUFFER_SIZE) {
                return;
            }
            System.arraycopy(data, 0, getReadBuffer(BluetoothTransport2.this), getReadLength(BluetoothTransport2.this), length);
            setReadLength(BluetoothTransport2.this, getReadLength(BluetoothTransport2.this) + length);
            byte[] buf = new byte[length];
            System.arraycopy(data, 0, buf, 0, length);

            SdkLog.debug("MESSAGE_READ>>" + length + ", " + PosPacketUtil.bytesToHex(buf));
            // In receiver mode each chunk is checked at once. The quit flag is cleared first so
            // readPacket is not cancelled by an earlier quit.
            if (isReceiverMode()) {
                setQuit(false);
                handleIncomingData(BluetoothTransport2.this);
            }
        }

        @Override
        public void onStatus(com.dspread.xnpos.bluetoothUtil.d.a status) {

            // Only CONNECTED_FAIL is acted on, by calling qposService.Fa(); other statuses are
            // ignored.
            if (status == com.dspread.xnpos.bluetoothUtil.d.a.CONNECTED_FAIL) {
                if (qposService != null) {
                    qposService.Fa();
                }
            }
        }
    }
}
