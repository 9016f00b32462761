package garteto;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.IntentFilter;

import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The Bluetooth link to the swiper: discovery, RFCOMM connect, and one command/reply exchange at a
 * time.
 *
 * Framing (the same both ways; all lengths big-endian):
 * <pre>
 *   frame   = LEN(2) BODY                      LEN = number of bytes in BODY
 *   request = 'C' CMD SUB K KEY(K) DATA        built by PacketBuilder.build(cmd, sub, key, data);
 *                                              K = key length (0 when there is no key)
 *   reply   = 'R' CMD SUB 0 S1 S2 TLV          S1 S2 = ASCII status: "00" ok, others as the callers read them
 * </pre>
 * DATA and TLV are BER-TLV fields (buildTlv): one or two tag bytes, a length of one byte, or 0x81 /
 * 0x82 followed by one or two length bytes, then the value. sendCommand returns the reply BODY, so
 * the callers find CMD at [1], SUB at [2], the status at [4] [5] and the TLV from [6] on.
 */
public final class BlueManager {
    public static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyMMdd", Locale.US);
    public static final SimpleDateFormat timeFormat = new SimpleDateFormat("HHmmss", Locale.US);
    /** Seconds a command waits for its reply when the caller gives 0. */
    public static int replyTimeout = 60;
    private static final AtomicBoolean connectFlag = new AtomicBoolean(false);
    private static BlueManager instance;

    private final Context context;
    private SwiperStateListener stateListener;
    private DeviceInfo2 connectedDevice;
    private List<String> uuidFilter;
    private List<String> nameFilter;
    public List<DeviceInfo2> foundDevices = new ArrayList<>();
    public CancelState cancelState = new CancelState(this);
    public boolean ready = false;
    public byte[] packet;
    public byte[] sessionKey;
    private final ByteArrayOutputStream received = new ByteArrayOutputStream();

    private BlueManager(Context context) {
        this.context = context;
        IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        context.registerReceiver(new BluetoothDiscoveryReceiver(this), filter);
    }

    public static synchronized BlueManager getInstance(Context context, SwiperStateListener listener) {
        if (instance == null || instance.context != context) {
            instance = new BlueManager(context);
        }
        instance.stateListener = listener;
        return instance;
    }

    /**
     * Starts discovery; the receiver registered above puts found devices in foundDevices (scan
     * state 1) and reports the end as scan state 0.
     */
    public final void startScan() {
        this.foundDevices.clear();
        BluetoothAdapter.getDefaultAdapter().startDiscovery();
    }

    /** Connects in the background; the result arrives as connect state 1 or 0. */
    public final void connect(String address, long timeoutMs) {
        new Thread(new ConnectTask(this, address, timeoutMs)).start();
    }

    public static void prepareConnect() {
        connectFlag.set(true);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter != null && adapter.isDiscovering()) {
            adapter.cancelDiscovery();
        }
    }

    public static AtomicBoolean getConnectFlag() {
        return connectFlag;
    }

    public static CancelState getConnector(BlueManager manager) {
        return manager.cancelState;
    }

    public static SwiperStateListener getStateListener(BlueManager manager) {
        return manager.stateListener;
    }

    public static DeviceInfo2 getConnectedDevice(BlueManager manager) {
        return manager.connectedDevice;
    }

    public static void setConnectedDevice(BlueManager manager, DeviceInfo2 device) {
        manager.connectedDevice = device;
    }

    public static List<DeviceInfo2> getDiscoveredDevices(BlueManager manager) {
        return manager.foundDevices;
    }

    public static List<String> getUuidFilter(BlueManager manager) {
        return manager.uuidFilter;
    }

    public static List<String> getNameFilter(BlueManager manager) {
        return manager.nameFilter;
    }

    /** Called by the connection's reader thread with each chunk read from the socket. */
    final void onReceived(byte[] data, int length) {
        synchronized (this.received) {
            this.received.write(data, 0, length);
            this.received.notifyAll();
        }
    }

    /** Drops whatever was received before the next command. */
    public final void reset() {
        synchronized (this.received) {
            this.received.reset();
        }
    }

    /** Writes bytes to the swiper; returns the number written, 0 when the link is down. */
    public final int send(byte[] data, int timeout) {
        DeviceConnection connection = this.cancelState.connection;
        if (!this.ready || connection == null || !connection.write(data)) {
            return 0;
        }
        return data.length;
    }

    /** Sends a frame and waits for one reply frame; returns its BODY, or null on timeout. */
    public final byte[] sendCommand(byte[] frame, int timeoutSeconds) {
        reset();
        if (send(frame, timeoutSeconds) != frame.length) {
            return null;
        }
        long deadline = System.currentTimeMillis() + 1000L * (timeoutSeconds > 0 ? timeoutSeconds : replyTimeout);
        synchronized (this.received) {
            while (true) {
                byte[] buf = this.received.toByteArray();
                if (buf.length >= 2) {
                    int length = ((buf[0] & 0xFF) << 8) | (buf[1] & 0xFF);
                    if (buf.length >= 2 + length) {
                        byte[] body = new byte[length];
                        System.arraycopy(buf, 2, body, 0, length);
                        this.received.reset();
                        this.received.write(buf, 2 + length, buf.length - 2 - length);
                        return body;
                    }
                }
                long left = deadline - System.currentTimeMillis();
                if (left <= 0) {
                    return null;
                }
                try {
                    this.received.wait(left);
                } catch (InterruptedException e) {
                    return null;
                }
            }
        }
    }

    /** Reads one block of the e-signature (command F1/05: TLV 01 = offset, 02 = length). */
    public final Map<String, String> readSignatureBlock(int offset, int length) {
        Map<String, String> out = DebugUtil.logAndCreateMap("BlueManager", "readSignatureBlock...");
        this.packet = PacketBuilder.build('\u00f1', '\u0005', this.sessionKey, BlueUtil.hexToBytes(
                buildTlv("01", String.format("%04X", offset)) + buildTlv("02", String.format("%04X", length))));
        byte[] response = sendCommand(this.packet, 0);
        if (response == null || response.length <= 5 || response[4] != 48 || response[5] != 48) {
            out.put("0000", "0001");
            return out;
        }
        byte[] data = new byte[response.length - 6];
        System.arraycopy(response, 6, data, 0, data.length);
        Map<String, String> fields = BlueUtil.parseTlv(BlueUtil.toHexString(data), 2);
        out.put("0000", fields == null ? "0001" : "0000");
        if (fields != null) {
            out.putAll(fields);
        }
        return out;
    }

    /** One BER-TLV field as hex text; the value is hex text too. */
    public static String buildTlv(String tag, String value) {
        int length = value.length() / 2;
        String len;
        if (length < 0x80) {
            len = String.format("%02X", length);
        } else if (length < 0x100) {
            len = String.format("81%02X", length);
        } else {
            len = String.format("82%04X", length);
        }
        return tag + len + value;
    }

    public static String encodeTlv(String tag, String value) {
        return buildTlv(tag, value);
    }

    /** As buildTlv, but an empty or missing value leaves the tag out. */
    public static String buildField55Tlv(String tag, String value) {
        return value == null || value.length() == 0 ? "" : buildTlv(tag, value);
    }

    public static String encodeTlvOrEmpty(String tag, String value) {
        return buildField55Tlv(tag, value);
    }
}
