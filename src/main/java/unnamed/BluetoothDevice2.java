/*
 * Connects to a card reader over Bluetooth through a BluetoothChannel and moves command and reply
 * bytes between it and the QPOSService. open() builds the device from the stored address and
 * registers this object for incoming data. It then starts a connect, optionally waits for bonding
 * while reporting each bond state to posService, and polls until the link is up, fails or times
 * out. onData appends incoming chunks to readBufferm under mLock; write() resets that buffer
 * before sending, and receiveFrame() polls it until one whole reply frame is there. Calls go init,
 * setAddress, open, then write and receiveFrame pairs, and close() raises the quit flag that every
 * wait loop checks.
 */
package unnamed;

import android.content.Context;

import com.dspread.xnpos.QPOSService;
import com.dspread.xnpos.ReaderTransport;
import com.dspread.xnpos.bt2mode.dbridge.c;

public class BluetoothDevice2 extends ReaderTransport implements BridgeDataListener {
    /**
     * Capacity of readBufferm; onData drops any chunk that would take readLen past it.
     */
    public static final int MAX_BUFFER_SIZE = 10240;
    public String address = "";
    public Context mContext;
    public QPOSService posService;
    public boolean mIsOpen = false;
    public boolean mIsWrite = false;
    /**
     * Built lazily by open() from address and reused until setAddress or disconnectBluetooth sets
     * it back to null.
     */
    public c mSelectedDevice = null;
    public BluetoothChannel mAdapter = null;
    public boolean isconnect = false;
    /**
     * Guards readLen and readBufferm against the data callback and clearBuffer, and also some
     * writes of isconnect and mIsOpen.
     */
    public Object mLock = new Object();
    public boolean enable = true;
    /**
     * Connect timeout handed to connectDevice; open() overwrites it with 30 before its wait loop.
     */
    public int mtimeout = 20;
    public boolean isBonded = false;
    /**
     * Holds one reply at a time: onData fills it from index 0 after clearBuffer, and both frame
     * readers parse from index 0.
     */
    public byte[] readBufferm = new byte[MAX_BUFFER_SIZE];
    /**
     * Volatile because the frame readers poll it without taking mLock while onData raises it on
     * another thread.
     */
    public volatile int readLen = 0;

    public static BluetoothDevice2 mInstance = null;

    /**
     * Creates the shared instance on the first call; z() drops it so the next call builds a new
     * one.
     */
    public static BluetoothDevice2 getInstance() {
        if (mInstance == null) {
            mInstance = new BluetoothDevice2();
        }
        return mInstance;
    }

    public BluetoothDevice2() {
    }

    public boolean isBonded() {
        return isBonded;
    }

    /**
     * Builds the channel only once. If its constructor throws, this returns false with mAdapter
     * still null, which makes open() fail, and mContext is not stored.
     */
    @Override
    public boolean init(Context context) {
        if (mAdapter == null) {
            try {
                mAdapter = new BluetoothChannel(context);
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }
        mContext = context;
        return true;
    }

    /**
     * posService must be set here before an open() that auto-bonds, because the bond loop calls
     * it.
     */
    public void b(QPOSService qPOSService) {
        posService = qPOSService;
    }

    @Override
    public String getAddress() {
        return address;
    }

    @Override
    public boolean open() {
        // Clears the quit flag that isQuitRequested() checks, so the wait loops below do not stop at once
        // because of an earlier close.
        setQuit(false);
        SdkLog.error("VPosBluetooth_IVT: open: " + mIsOpen);

        // Requires a non-empty address from setAddress and a channel from init.
        if (getAddress() == null || "".equals(getAddress())) {
            SdkLog.debug("VPosBluetooth_IVT: bluetooth address is null");
            return false;
        }
        if (mAdapter == null) {
            SdkLog.debug("VPosBluetooth_IVT: mAdapter is null");
            return false;
        }
        if (mSelectedDevice == null) {
            mSelectedDevice = c.a(address);
        }
        SdkLog.debug("VPosBluetooth_IVT: open state isOpen : " + mIsOpen + " ,mSelectedDevice.isConnected(): " + mSelectedDevice.k());
        // Registers for data only when not already open, so a repeated open on an open link does
        // not register this object twice.
        if (!mIsOpen) {
            SdkLog.debug("VPosBluetooth_IVT: ___________registerDataReceiver");
            mAdapter.registerDataReceiver(this);
        }
        // When the device is already connected, this returns true at once and skips both the bond
        // wait and the connect poll.
        if (mSelectedDevice.h() == c.b.STATUS_CONNECTED && mSelectedDevice.k()) {
            SdkLog.debug("VPosBluetooth_IVT: is connet----------------------");
            mIsOpen = true;
            return true;
        }
        // isconnect marks that a connect attempt is under way. It is cleared when Bluetooth is off
        // or connectDevice returns false, which skips bonding and polling and leads to the cleanup
        // at the end.
        synchronized (mLock) {
            mIsOpen = false;
            isconnect = true;
        }
        if (mAdapter.isEnabled()) {

            mAdapter.setAutoBond(isAutoBondBeforeConnect());
            if (!mAdapter.connectDevice(mSelectedDevice, mtimeout)) {
                synchronized (mLock) {
                    isconnect = false;
                }
            }
        } else {
            synchronized (mLock) {
                isconnect = false;
            }
        }

        // Bond stage: posService hears ya() once on STATE_BONDING, xa() on STATE_BONDED, va() on
        // STATE_BONDFAILED or STATE_BONDNONE, and wa() on STATE_BOND_OVERTIME.
        if (isconnect) {
            isBonded = false;
            if (isAutoBondBeforeConnect()) {
                boolean bondingNotified = false;
                // Busy-waits without sleeping until the bond state settles; the bonding callback
                // fires only once, and isQuitRequested() ends the loop by cancelling the bond.
                while (true) {
                    if (mSelectedDevice.a() == c.a.STATE_BONDING) {
                        if (!bondingNotified) {
                            posService.ya();
                            bondingNotified = true;
                        }
                    } else if (mSelectedDevice.a() == c.a.STATE_BONDED) {
                        isBonded = true;
                        posService.xa();
                        break;
                    } else if (mSelectedDevice.a() == c.a.STATE_BONDFAILED) {
                        posService.va();
                        break;
                    } else if (mSelectedDevice.a() == c.a.STATE_BOND_OVERTIME) {
                        posService.wa();
                        break;
                    } else if (mSelectedDevice.a() == c.a.STATE_BONDNONE) {
                        posService.va();
                        break;
                    }

                    if (isQuitRequested()) {
                        mAdapter.cancelBond();
                        break;
                    }
                }
                SdkLog.debug("mSelectedDevice.getBondStatus(): " + mSelectedDevice.a());
                // Re-reads the bond state after the loop. A quit that broke it early, or any
                // failed state, ends open() with the receiver removed and the link dropped.
                if (mSelectedDevice.a() != c.a.STATE_BONDED) {
                    mIsOpen = false;
                    mAdapter.unregisterDataReceiver(this);
                    disconnectBluetooth();
                    return false;
                }
            } else {
                // Without auto-bond the device counts as bonded without any check.
                isBonded = true;
            }

        }
        long stime = System.currentTimeMillis();
        if (isconnect) {
            SdkLog.info("VPosBluetooth_IVT: mSelectedDevice.getConnectStatus() = " + mSelectedDevice.h());
            setQuit(false);
            // From here on the timeout is 30, and it stays so for later calls unless setConnectTimeout(int) sets
            // it again.
            mtimeout = 30;
            int connecttime = 0;
            int count = 0;
            while (true) {
                if (isQuitRequested()) {
                    mIsOpen = false;
                    break;
                }
                // Gives one retry: on the first STATUS_CONNECTFAILED it waits 1.5 s, calls connect
                // again and resets count so the retry gets a full timeout. A second failure, with
                // connecttime now 1, ends the loop with mIsOpen false.
                if (mSelectedDevice.h() == c.b.STATUS_CONNECTFAILED) {
                    SdkLog.info("connect status =  " + mSelectedDevice.h());
                    if (connecttime == 1) {
                        mIsOpen = false;
                        break;
                    }
                    try {
                        Thread.sleep(1500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    mAdapter.connect(mSelectedDevice);
                    connecttime++;
                    count = 0;
                }
                // Success needs both checks, and the 200 ms pause comes before open() returns
                // true.
                if (mSelectedDevice.h() == c.b.STATUS_CONNECTED && mSelectedDevice.k()) {
                    SdkLog.error(">>>>>>>>>>>>>>>>>connected time: " + (System.currentTimeMillis() - stime));
                    mIsOpen = true;
                    try {
                        Thread.sleep(200);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    break;
                }
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // count rises once per round of about 10 ms, so with mtimeout 30 the loop stops
                // after 3000 rounds, roughly 30 s plus the time each round takes.
                if (count >= 100 * mtimeout) {
                    mIsOpen = false;
                    break;
                }
                count++;
            }
            SdkLog.info(">>>>>connect end status =  " + mSelectedDevice.h());
        }
        // Every failed path ends here: the receiver is removed and the device disconnected, which
        // also clears mSelectedDevice.
        if (mAdapter != null && !mIsOpen) {
            SdkLog.debug("VPosBluetooth_IVT:  is not open");
            mAdapter.unregisterDataReceiver(this);
            disconnectBluetooth();
        }
        return mIsOpen;
    }

    /**
     * Resets readLen under mLock so the next onData chunk lands at index 0, where both frame
     * readers look for the header.
     */
    @Override
    public void clearBuffer() {
        synchronized (mLock) {
            readLen = 0;
            for (int i = 0; i < 4; i++) {
                readBufferm[i] = 0;
            }
        }
    }

    /**
     * Raises the quit flag first, so a wait in open() or receiveFrame() on another thread ends at
     * its next check. The receiver is removed only if open, and the Bluetooth link itself is not
     * disconnected here.
     */
    @Override
    public void close() {
        SdkLog.error("VPosBluetooth_IVT: close isOpen: " + mIsOpen);
        setQuit(true);
        if (mAdapter != null && mIsOpen) {
            mAdapter.unregisterDataReceiver(this);
            synchronized (mLock) {
                mIsOpen = false;
            }
            synchronized (mLock) {
                mIsOpen = false;
                return;
            }
        }
        synchronized (mLock) {
            mIsOpen = false;
        }
    }

    /**
     * Destroys the channel, ignoring any exception, and drops mAdapter, so init must run again
     * before open() can succeed.
     */
    @Override
    public void destroy() {
        if (mAdapter != null) {
            try {
                mAdapter.destroy();
            } catch (Exception ex) {

            }
        }
        mAdapter = null;
        try {
            Thread.sleep(500);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getConnectTimeout() {
        return mtimeout;
    }

    /**
     * Both readers loop without sleeping until a whole frame is in readBufferm, the device stops
     * reporting connected, or quit is raised. They return an empty array when no valid frame
     * results.
     */
    @Override
    public byte[] receiveFrame() {
        // isUpdateMode() chooses the frame format: DP frames or M frames.
        if (isUpdateMode()) {
            return readDpFrame();
        } else {
            return readMFrame();
        }
    }

    public void z() {
        mInstance = null;
    }

    /**
     * Does nothing without a channel or a selected device. Otherwise it disconnects between a 100
     * ms and a 300 ms pause and clears mSelectedDevice, so the next open() rebuilds it from
     * address.
     */
    private void disconnectBluetooth() {
        SdkLog.debug(">>>>>>>>>>>>disconnectbt");
        if (mAdapter == null)
            return;
        if (mSelectedDevice != null) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException ex) {
                ex.printStackTrace();
            }
            mAdapter.disconnectDevice(mSelectedDevice);
            SdkLog.debug("disconnect bt success ");
            mSelectedDevice = null;
            try {
                Thread.sleep(300);
            } catch (InterruptedException ex) {
                ex.printStackTrace();
            }
        }
    }

    // Frame starts with 'D' 'P', payload length at bytes 4-5, XOR checksum of all other bytes at byte 11
    private byte[] readDpFrame() {
        byte[] sData = new byte[0];
        int i = 0;
        byte[] packetl = new byte[2];
        try {
            // Without a successful write() there is no reply to wait for, so it returns at once.
            if (!mIsWrite) {
                SdkLog.debug("Read:!isWrite");
                return sData;
            }
            while (mAdapter != null && mSelectedDevice != null && (mSelectedDevice.h() == c.b.STATUS_CONNECTED || mSelectedDevice.k())) {
                if (isQuitRequested()) {
                    return new byte[0];
                }
                // Once six bytes are present, the header is checked and the payload length i is
                // read from bytes 4 and 5 with PosPacketUtil.bytesToInt.
                if (readLen >= 6) {
                    if (readBufferm[0] != 'D') {
                        SdkLog.debug("head[0] != 'D'");
                        return new byte[0];
                    } else if (readBufferm[1] != 'P') {
                        SdkLog.debug("head[1] != 'P'");
                        return new byte[0];
                    }
                    int loc = 4;
                    for (int k = 0; k < packetl.length; k++) {
                        if (isQuitRequested()) {
                            SdkLog.debug("超时超时超时超时超时6");
                            return new byte[0];
                        } else {
                            packetl[k] = readBufferm[loc];
                            loc++;
                        }
                    }
                    i = PosPacketUtil.bytesToInt(packetl);
                }
                // A frame is whole when readLen equals i + 12, for example 20 bytes for a payload
                // length of 8. The i == 0 case lets a 12-byte frame with no payload complete,
                // which readLen >= 13 alone would miss.
                if (readLen >= 13 || i == 0) {
                    if (readLen == i + 12) {
                        sData = new byte[(i + 12)];
                        System.arraycopy(readBufferm, 0, sData, 0, i + 12);
                        SdkLog.debug("Read: " + PosPacketUtil.bytesToHex(sData));
                        // p is the XOR of every byte except index 11; a mismatch with byte 11
                        // turns the result into an empty array.
                        byte p = 0;
                        for (int j = 0; j < sData.length; j++) {
                            if (j != 11) {
                                p = (byte) (sData[j] ^ p);
                            }
                        }
                        SdkLog.debug("crc: " + p + ", check: " + sData[11]);
                        if (p != sData[11]) {
                            SdkLog.debug("-------crc error-------------" + " " + p);
                            sData = new byte[0];
                        }
                        return sData;
                    }
                }
            }
            SdkLog.debug("VPosBluetooth_IVT: read >> is not connected");
        } catch (Exception e2) {
            SdkLog.errorMessage("Read:" + e2.toString());
            sData = new byte[0];
            e2.printStackTrace();
        }
        return sData;
    }

    // Frame starts with 'M', two-byte payload length at bytes 1-2; total size is length + 4
    private byte[] readMFrame() {
        byte[] sData = new byte[0];
        try {
            if (!mIsWrite) {
                return sData;
            }
            // fea holds the value of readLen from the previous round.
            int fea = 0;
            while (mAdapter != null && mSelectedDevice != null && (mSelectedDevice.h() == c.b.STATUS_CONNECTED || mSelectedDevice.k())) {
                // readLen is copied once per round because onData keeps adding bytes on
                // another thread.
                int len = readLen;
                if (len > 0 && len != fea) {
                    byte[] temp2 = new byte[len];
                    System.arraycopy(readBufferm, 0, temp2, 0, temp2.length);
                }
                // Total size is byte1 * 256 + byte2 + 4, so 0x00 0x05 gives 9. Exactly that many
                // bytes returns the frame, and more than that returns an empty array.
                if (len > 3) {
                    if (readBufferm[0] != 'M') {
                        return sData;
                    }
                    int readBuffer2 = readBufferm[2];
                    // Makes byte 2 unsigned: 0xC8 reads as -56 and becomes 200.
                    if (readBuffer2 < 0) {
                        readBuffer2 += 256;
                    }
                    int num = (readBuffer2 + (readBufferm[1] * 256)) + 4;
                    if (num == len) {
                        sData = new byte[len];
                        System.arraycopy(readBufferm, 0, sData, 0, len);
                        return sData;
                    } else if (num < len) {
                        return sData;
                    }
                }

                if (isQuitRequested()) {
                    SdkLog.error("VPosBluetooth_IVT: read >> isNeedQuit");
                    return new byte[0];
                }
                fea = len;
            }

            SdkLog.debug("VPosBluetooth_IVT: read >> is not connected");
            return sData;
        } catch (Exception e2) {
            sData = new byte[0];
            e2.printStackTrace();
        }
        return sData;
    }

    @Override
    public void setConnectTimeout(int timeout) {
        mtimeout = timeout;
    }

    /**
     * Clears mIsWrite first, so a failed send leaves receiveFrame returning empty. Clearing the
     * buffer before sending keeps reply bytes that arrive right after the send and drops stale
     * ones. Data goes out only when h() reports STATUS_CONNECTED.
     */
    @Override
    public void write(byte[] data) {
        SdkLog.debug(">>>>>>>>>>>>>>>>.VPosBluetooth_VER2 write: " + (mSelectedDevice != null && mSelectedDevice.k()));
        mIsWrite = false;
        if (!mIsOpen) {
            SdkLog.error("VPosBluetooth_IVT: BluetoothIBridgeDevice connected failed");
            return;
        }
        clearBuffer();
        if (mSelectedDevice != null && mAdapter != null && mSelectedDevice.h() == c.b.STATUS_CONNECTED) {
            mAdapter.write(mSelectedDevice, data, data.length);
            mIsWrite = true;
            SdkLog.debug("[write:" + PosPacketUtil.bytesToHex(data) + "]");
            return;
        }
        SdkLog.error("VPosBluetooth_IVT: write error");
    }

    /**
     * Reads the device state instead of mIsOpen, so after close() it can still report true while
     * the link stays up.
     */
    @Override
    public boolean isOpen() {
        return mSelectedDevice != null && mSelectedDevice.h() == c.b.STATUS_CONNECTED && mSelectedDevice.k();
    }

    /**
     * Either branch clears mSelectedDevice, so the next open() targets the current address. A null
     * or empty mac also forgets the address, so open() will then return false.
     */
    @Override
    public void setAddress(String mac) {
        if (mac == null || "".equals(mac)) {
            address = "";
            try {
                if (mAdapter != null) {
                    if (mIsOpen) {
                        mAdapter.unregisterDataReceiver(this);
                    }
                    mIsOpen = false;
                    disconnectBluetooth();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else {
            mIsOpen = false;
            disconnectBluetooth();
            address = mac;
        }
        mSelectedDevice = null;
    }

    /**
     * Appends each chunk at readLen under mLock. A chunk that would pass MAX_BUFFER_SIZE is
     * dropped whole, so 10000 bytes held plus 300 incoming keeps just the 10000.
     */
    @Override
    public void onData(c device, byte[] data, int len) {
        SdkLog.info("VPosBluetooth_IVT: onDataReceived>>len = " + len);
        synchronized (mLock) {
            int offset = readLen;
            if (len + offset <= MAX_BUFFER_SIZE) {
                System.arraycopy(data, 0, readBufferm, offset, len);
                readLen = offset + len;
            }
        }
    }
}
