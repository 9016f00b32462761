/*
 * Talks to the reader over Bluetooth LE through a single shared transport. open() starts a GATT
 * connection and polls every 10 ms until the GATT callback has marked the state connected and
 * stored the write characteristic. It gives up on a reported failure, a quit or the connect
 * timeout. write() empties the receive buffer and sends the frame in 20-byte writes. Notifications
 * raise bufferLength, which receiveFrame() polls until a whole frame is there. The static
 * accessors let the scan and GATT callbacks, which are built with this instance, read and set the
 * private state that open, write and receiveFrame depend on.
 */
package com.dspread.xnpos;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import unnamed.DeviceScanCallback;
import unnamed.GattCallback;
import unnamed.PosPacketUtil;
import unnamed.ResponseReader;
import unnamed.ScanStopTask;
import unnamed.SdkLog;

/**
 * The reader over Bluetooth LE: frames go out on the write characteristic of the reader's serial
 * service and come back as notifications, which GattCallback gathers in the 10 KB buffer. The
 * service and characteristic UUIDs are those of the common BLE serial (UART) service.
 */
public class BleTransport extends ReaderTransport {
    /**
     * Connection state as the GATT callback reports it; only ACTION_GATT_CONNECTED together with a
     * write characteristic counts as open, and ACTION_GATT_CONNECTFAIL ends open()'s wait at once.
     */
    public enum GattState { ACTION_GATT_CONNECTED, ACTION_GATT_DISCONNECTED, ACTION_GATT_CONNECTFAIL }

    public static final int BUFFER_SIZE = 10240;
    /**
     * Bytes per GATT write; a 45-byte frame goes out as 20, 20 and 5 bytes.
     */
    public static final int CHUNK_SIZE = 20;

    /**
     * The single shared instance; getInstance creates it lazily and destroy() drops it, so the
     * next getInstance builds a new transport with a fresh buffer and state.
     */
    private static BleTransport instance;

    private final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
    private final BluetoothAdapter.LeScanCallback scanCallback = new DeviceScanCallback(this);
    /**
     * Devices seen during the current scan; startScan empties it before scanning again.
     */
    private final List<BluetoothDevice> devices = new ArrayList<BluetoothDevice>();
    private BluetoothGatt gatt;
    private BluetoothGattCharacteristic writeCharacteristic;
    /**
     * Volatile because the GATT callback thread sets it while open() polls it; it is reset to
     * disconnected before each connect and on close.
     */
    private volatile GattState state = GattState.ACTION_GATT_DISCONNECTED;
    private String address = "";
    private final String serviceUuid = "6e400001-b5a3-f393-e0a9-e50e24dcca9e";
    private final String writeUuid = "6e400002-b5a3-f393-e0a9-e50e24dcca9e";
    private final String notifyUuid = "6e400003-b5a3-f393-e0a9-e50e24dcca9e";
    /**
     * Reply bytes collected from notifications, always read from index 0; bufferLength says how
     * many are valid, and clearBuffer() empties it by zeroing only that length.
     */
    private final byte[] buffer = new byte[BUFFER_SIZE];
    /**
     * Volatile so a count written on the callback thread is seen by the polling loop in
     * receiveFrame.
     */
    private volatile int bufferLength = 0;

    public static BleTransport getInstance() {
        if (instance == null) {
            instance = new BleTransport();
        }
        return instance;
    }

    /** Scans for LE devices for the given time; each new one goes to the facade's a(device). */
    public void startScan(long millis) {
        // Forgets devices of an earlier scan before collecting new ones.
        devices.clear();
        adapter.startLeScan(scanCallback);
        // The stop is posted to the main looper to run after millis milliseconds, so startScan
        // returns at once while the scan goes on.
        new Handler(Looper.getMainLooper()).postDelayed(new ScanStopTask(this), millis);
    }

    @Override
    public boolean isOpen() {
        // Both must hold: the link is up and service discovery has supplied the write
        // characteristic, without which write() has nothing to write to.
        return state == GattState.ACTION_GATT_CONNECTED && writeCharacteristic != null;
    }

    /** Connects GATT and waits until the serial service's characteristics are found. */
    @Override
    public boolean open() {
        if (isOpen()) {
            return true;
        }
        // No adapter, Bluetooth off, or no address set: fail without trying, since getRemoteDevice
        // needs a real address.
        if (adapter == null || !adapter.isEnabled() || address == null || "".equals(address)) {
            return false;
        }
        // Clears a quit left from an earlier cancel, which would otherwise end this wait at once.
        setQuit(false);
        // Starts from disconnected so only a state reported for this new connection can end the
        // wait.
        state = GattState.ACTION_GATT_DISCONNECTED;
        // autoConnect is false, so this is a direct connection attempt; the callback gets this
        // instance so it can fill in the state, characteristic and buffer.
        gatt = adapter.getRemoteDevice(address).connectGatt(getContext(), false, new GattCallback(this));
        // getConnectTimeout() is taken as seconds here; for example, 10 gives a deadline 10000 ms
        // away.
        long end = System.currentTimeMillis() + getConnectTimeout() * 1000L;
        while (!isOpen()) {
            if (state == GattState.ACTION_GATT_CONNECTFAIL || isQuitRequested() || System.currentTimeMillis() > end) {
                SdkLog.debug("VPosBluetoothBLE: open failed " + state);
                // Closing on failure releases the GATT object so a later open() starts over.
                close();
                return false;
            }
            pause(10);
        }
        return true;
    }

    @Override
    public void close() {
        // Disconnect, then close frees the GATT client; the fields are nulled so isOpen() is false
        // and write() cannot reach a stale connection.
        if (gatt != null) {
            gatt.disconnect();
            gatt.close();
            gatt = null;
        }
        writeCharacteristic = null;
        state = GattState.ACTION_GATT_DISCONNECTED;
    }

    @Override
    public void destroy() {
        close();
        // Dropping the singleton makes getInstance() create a new transport next time.
        instance = null;
    }

    @Override
    public void setAddress(String address) {
        // Null is stored as empty, which open() treats as no address.
        this.address = address == null ? "" : address;
    }

    @Override
    public String getAddress() {
        return address;
    }

    /** Writes the frame in 20-byte pieces, the payload of one default-size LE packet. */
    @Override
    public void write(byte[] data) {
        // The buffer is emptied first so the reply to this frame starts at index 0, where
        // receiveFrame looks for the 0x4D byte.
        clearBuffer();
        setWriteSucceeded(false);
        SdkLog.debug("Write:" + PosPacketUtil.bytesToHex(data));
        // Writing starts only when open; otherwise nothing is sent and the write result stays
        // false.
        boolean written = isOpen();
        // The loop stops at the first write the stack refuses, leaving the rest unsent and the
        // result false.
        for (int offset = 0; written && offset < data.length; offset += CHUNK_SIZE) {
            byte[] chunk = new byte[Math.min(CHUNK_SIZE, data.length - offset)];
            System.arraycopy(data, offset, chunk, 0, chunk.length);
            writeCharacteristic.setValue(chunk);
            written = gatt.writeCharacteristic(writeCharacteristic);
            // Each piece is followed by a 20 ms pause, so a 45-byte frame takes three writes and
            // about 60 ms.
            pause(20);
        }
        setWriteSucceeded(written);
    }

    /** Waits for one whole 4D frame in the buffer; surplus bytes or a quit give an empty one. */
    @Override
    public byte[] receiveFrame() {
        // Polls every 5 ms until a frame is complete, the link drops, quit is set or
        // receiveReply's deadline passes.
        while (isOpen() && !isQuitRequested()) {
            int length = bufferLength;
            if (length > 3) {
                // A buffer that does not start with 0x4D holds no frame this code can parse, so
                // the wait ends with an empty frame.
                if (buffer[0] != 0x4D) {
                    break;
                }
                // Bytes 1 and 2 give a big-endian length, and 4 more bytes are counted; for
                // example, 4D 00 05 means a 9-byte frame.
                int frameLength = (buffer[1] & 0xFF) * 256 + (buffer[2] & 0xFF) + 4;
                if (frameLength <= length) {
                    // Exactly the frame length yields the frame; more bytes than that (say 12 for
                    // a 9-byte frame) yield an empty array, so surplus data is dropped rather than
                    // split.
                    byte[] frame = new byte[frameLength == length ? length : 0];
                    System.arraycopy(buffer, 0, frame, 0, frame.length);
                    SdkLog.info("Read:" + PosPacketUtil.bytesToHex(frame));
                    return frame;
                }
            }
            pause(5);
        }
        return new byte[0];
    }

    @Override
    public void clearBuffer() {
        bufferLength = 0;
    }

    /** A pushed notice (mode, text, point) the reader sent while the facade waits for one. */
    private void dispatch() {
        // Reads whatever the reader pushed, then clears the buffer so the next reply starts empty.
        byte[] frame = receiveFrame();
        clearBuffer();
        ResponseReader reader = toReply(frame);
        // A frame that is too short, an error reply, or no facade means the notice is dropped.
        if (frame.length < 5 || reader.isError() || qposService == null) {
            return;
        }
        // Byte 3 is the text length and byte 2 the mode; for example, len 3 puts the text in bytes
        // 4 to 6, the point length in byte 7 and the point from byte 8.
        int len = PosPacketUtil.bytesToInt(reader.getBytesRange(3, 1));
        // The point-length byte must lie inside the frame; otherwise no notice is sent.
        if (len + 4 < frame.length) {
            int pointLength = PosPacketUtil.bytesToInt(reader.getBytesRange(len + 4, 1));
            qposService.b(PosPacketUtil.bytesToInt(reader.getBytesRange(2, 1)), new String(reader.getBytesRange(4, len)),
                    PosPacketUtil.bytesToHex(reader.getBytesRange(len + 5, pointLength)));
        }
    }

    /**
     * Sleeps without throwing; an interrupt is kept as the thread's flag rather than lost.
     */
    private static void pause(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * These static accessors give code outside the class, such as the scan and GATT callbacks
     * built with this instance, access to its private state.
     */
    public static BluetoothAdapter getAdapter(BleTransport manager) {
        return manager.adapter;
    }

    public static BluetoothAdapter.LeScanCallback getScanCallback(BleTransport manager) {
        return manager.scanCallback;
    }

    public static QPOSService getQposService(BleTransport manager) {
        return manager.qposService;
    }

    public static List<BluetoothDevice> getDevices(BleTransport manager) {
        return manager.devices;
    }

    public static BluetoothGatt getGatt(BleTransport manager) {
        return manager.gatt;
    }

    public static String getServiceUuid(BleTransport manager) {
        return manager.serviceUuid;
    }

    public static String getWriteUuid(BleTransport manager) {
        return manager.writeUuid;
    }

    public static String getNotifyUuid(BleTransport manager) {
        return manager.notifyUuid;
    }

    public static int getBufferLength(BleTransport manager) {
        return manager.bufferLength;
    }

    public static byte[] getBuffer(BleTransport manager) {
        return manager.buffer;
    }

    public static void dispatchNotice(BleTransport manager) {
        manager.dispatch();
    }

    /**
     * Lets the notification handler publish how many buffer bytes are valid; setting 0 empties the
     * buffer just as clearBuffer() does.
     */
    public static void setBufferLength(BleTransport manager, int bufferLength) {
        manager.bufferLength = bufferLength;
    }

    /**
     * A non-null characteristic together with the connected state is what makes isOpen() true and
     * ends open()'s wait.
     */
    public static void setWriteCharacteristic(BleTransport manager, BluetoothGattCharacteristic characteristic) {
        manager.writeCharacteristic = characteristic;
    }

    public static void setState(BleTransport manager, GattState state) {
        manager.state = state;
    }
}
