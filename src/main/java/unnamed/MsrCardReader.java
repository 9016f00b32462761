/*
 * Runs a magnetic-stripe read for a QPOSService. startTrade builds a fresh FrameBuffer and
 * CardControlProtocol, registers a listener that feeds incoming bytes into that buffer, then calls
 * readCard. readCard polls once a second until a card is detected, swipe data arrives, the timeout
 * passes or service.a() turns false, and it reports the result through service.a. Swipe data is
 * split into three tracks and turned into a map holding a masked PAN, expiry, service code and
 * cardholder name. A detected card gives an ICC result and false; the other paths stop the reader
 * and return true.
 */
package unnamed;

import android.text.format.Time;

import com.dspread.xnpos.DspFingerPrint;
import com.dspread.xnpos.QPOSService;
import com.dspread.xnpos.ReaderTransport;

import java.util.Hashtable;

public class MsrCardReader {
    public Time time;
    public QPOSService service;
    public FrameBuffer reader;
    public CardControlProtocol detector;
    public int[] cardBuffer;
    public int[] msrBuffer;
    /**
     * Seconds allowed for a read; 30 until startTrade overwrites it with its timeout argument.
     */
    public int timeoutSeconds;
    /**
     * Second-of-minute when the read started; only this field of the clock is kept.
     */
    public int startSecond;
    public int[] track3;
    public int[] track2;
    public int[] track1;

    /**
     * Created by the first startTrade and registered again on each later call.
     */
    public DataChannel.DataListener listener;

    public MsrCardReader(QPOSService service) {
        time = new Time();
        timeoutSeconds = 30;
        this.service = service;
    }

    /**
     * 重设起始时间
     */
    private void captureStartTime() {
        time.setToNow(); // 取得系统时间。
        startSecond = time.second;
    }

    /**
     * Returns the bytes between the first and second '^' (byte 94), capped at 256. For
     * %B123^DOE/JOHN^... this gives DOE/JOHN, with no '^' the result is empty, and with only one
     * '^' it runs to the end.
     */
    private String extractCardholderName(byte[] msrData, int length) {
        // 格式为%1234567890^姓^名^^^...
        int i = 0;
        int index = 0;
        byte[] buffer = new byte[256];
        // 找‘^’符号
        while (i < length && msrData[i++] != 94) {
        }
        while (i < length && msrData[i] != '^' && index < buffer.length) {
            buffer[index++] = msrData[i++];
        }
        byte[] name = new byte[index];
        System.arraycopy(buffer, 0, name, 0, name.length);
        return new String(name);
    }

    /**
     * 读取卡片
     *
     * @param timeout 允许用户读卡的时间(单位是秒)
     */
    public boolean readCard(int timeout) {
        // Receiving is switched on first; stopReader switches it off on the paths that return
        // true.
        reader.setReceiving(true);
        detector.queryFlag(false);
        try {
            Thread.sleep(10);
        } catch (InterruptedException e1) {
            e1.printStackTrace();
        }
        // 判断是否已经插卡了
        boolean hasCard = true;
        int[] msrData = new int[0];
        // A card found before any polling ends the read at once with an ICC result and false.
        if (detector.isCardPresent()) {
            hasCard = true;
            service.a(QPOSService.DoTradeResult.ICC, null);
            return false;
        } else {
            hasCard = false;
        }
        captureStartTime();
        service.Ja();
        // Re-checked right after the start time is taken; a card found here skips the polling
        // loop.
        if (!hasCard && detector.isCardPresent()) {
            hasCard = true;
        } else {
            detector.checkSequence();
            // Each pass checks for a card, waits one second, then reads swipe data. A card or any
            // swipe data breaks out. An empty read ends the loop only once isTimedOut reports the
            // limit passed, after a CMD_TIMEOUT error is raised.
            while (service.a() && !hasCard) {
                if (detector.isCardPresent()) {
                    SdkLog.error("test:CardIsInsert ");
                    hasCard = true;
                    break;
                }
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                msrData = detector.readMsrData();
                if (msrData.length == 0) {
                    if (isTimedOut(timeout)) {
                        SdkLog.error("test:CardI msr over time ");
                        service.a(QPOSService.Error.CMD_TIMEOUT);
                        break;
                    }
                } else {
                    SdkLog.error("test:MSR_CheckIsSwaped :" + msrData.length);
                    break;
                }
            }
        }
        detector.sendPing();
        // If service.a() now returns false, the read ends with true and no trade result.
        if (!service.a()) {
            stopReader();
            return true;
        }
        if (hasCard) {
            service.a(QPOSService.DoTradeResult.ICC, null);
            return false;
        }
        // After a timeout msrData is empty, so if service.a() still returns true this path ends in
        // the NONE result below.
        if (!hasCard && service.a()) {
            track1 = new int[0];
            track2 = new int[0];
            track3 = new int[0];
            // Expects [x, len1, len2, len3, track1, track2, track3] with a total length of exactly
            // len1+len2+len3+4. For example, 12 values with lengths 3, 5, 0 put indexes 4–6 in
            // track1 and 7–11 in track2. Any other shape leaves all three tracks empty.
            if (msrData.length > 4 && msrData[1] >= 0 && msrData[2] >= 0 && msrData[3] >= 0
                    && msrData.length == msrData[1] + msrData[2] + msrData[3] + 4) {
                track1 = new int[msrData[1]];
                if (track1.length != 0) {
                    System.arraycopy(msrData, 4, track1, 0, track1.length);
                }
                track2 = new int[msrData[2]];
                if (track2.length != 0) {
                    System.arraycopy(msrData, track1.length + 4, track2, 0, track2.length);
                }
                track3 = new int[msrData[3]];
                if (track3.length != 0) {
                    System.arraycopy(msrData, track1.length + track2.length + 4, track3, 0, track3.length);
                }
            }
            SdkLog.error("track1.length: " + track1.length + " ,track1.length: " + track2.length + " ,track1.length: " + track3.length);
            byte[] MsrData1 = PosPacketUtil.intsToBytes(track1);
            byte[] MsrData2 = PosPacketUtil.intsToBytes(track2);
            byte[] MsrData3 = PosPacketUtil.intsToBytes(track3);
            SdkLog.error("MsrData1: " + MsrData1.length);
            SdkLog.error("MsrData2: " + MsrData2.length);
            SdkLog.error("MsrData3: " + MsrData3.length);

            Hashtable<String, String> decodeData = new Hashtable<String, String>();
            // Without track 2 data, which includes every malformed or empty read, the result is
            // NONE with an empty map.
            if (MsrData2 == null || MsrData2.length == 0) {
                service.a(QPOSService.DoTradeResult.NONE, decodeData);
            } else {
                String track1Length = "" + MsrData1.length;
                String track2Length = "" + MsrData2.length;
                String track3Length = "" + MsrData3.length;
                // Track 1 is reported as hex of its bytes, while tracks 2 and 3 are read as text,
                // upper-cased, with '=' rewritten as 'D'.
                String encTrack1 = PosPacketUtil.bytesToHex(MsrData1).toUpperCase();
                String encTrack2 = new String(MsrData2).toUpperCase();
                String encTrack3 = new String(MsrData3).toUpperCase();

                encTrack2 = encTrack2.replaceAll("=", "D");
                encTrack3 = encTrack3.replaceAll("=", "D");

                String cardholderName = extractCardholderName(MsrData1, MsrData1.length);

                // The PAN is track 2 up to the first 'D'; with no 'D' the whole of track 2 is
                // taken. Masking keeps the length, so 4111111111111111 becomes 411111XXXXXX1111.
                int panEnd = encTrack2.indexOf("D");
                // All but the first six and last four digits of the PAN are masked with X.
                String maskedPan = (panEnd >= 0 ? encTrack2.substring(0, panEnd) : encTrack2).replaceAll("(?<=.{6}).(?=.{4})", "X");
                // Offsets come from the raw track 2 bytes: PAN, one separator, four expiry
                // characters, then three service-code characters. So 4111111111111111=2512101
                // gives 2512 and 101, and when track 2 is too short either value is empty.
                String expiryDate = extractExpiryDate(MsrData2, maskedPan.length());
                String serviceCode = extractServiceCode(MsrData2, maskedPan.length());
                decodeData.put("formatID", "38");
                decodeData.put("maskedPAN", maskedPan);
                decodeData.put("expiryDate", expiryDate);
                decodeData.put("cardholderName", cardholderName);
                // Keys with no source on this path are still put, with empty values.
                decodeData.put("ksn", "");
                decodeData.put("serviceCode", serviceCode);
                decodeData.put("track1Length", track1Length);
                decodeData.put("track2Length", track2Length);
                decodeData.put("track3Length", track3Length);
                decodeData.put("encTracks", "");
                decodeData.put("encTrack1", encTrack1);
                decodeData.put("encTrack2", encTrack2);
                decodeData.put("encTrack3", encTrack3);
                decodeData.put("partialTrack", "");
                decodeData.put("pinBlock", "");
                decodeData.put("pinKsn", "");
                decodeData.put("trackksn", "");
                decodeData.put("trackRandomNumber", "");
                decodeData.put("pinRandomNumber", "");
                decodeData.put("psamNo", "");
                decodeData.put("encPAN", "");
                service.a(QPOSService.DoTradeResult.MCR, decodeData);

            }
        }
        stopReader();
        return true;
    }

    /**
     * 判断是否超时。
     *
     * @param timeout 读取卡片允许的最大时间（单位是秒）。
     * @return true表示超时，false表示没有超时。
     */
    private boolean isTimedOut(int timeout) {
        // Adds 60 when the second has wrapped, so start 50 and now 5 give 15 seconds. The gap
        // therefore stays below 60, and the result is true only when that gap exceeds timeout.
        time.setToNow(); // 取得系统时间。
        int second = time.second;
        if (second < startSecond) {
            second += 60;
        }
        return second - startSecond > timeout;
    }

    private String extractServiceCode(byte[] msrData, int panLength) {
        byte[] buffer = new byte[3];
        if (1 + panLength + 4 + buffer.length > msrData.length) {
            return "";
        }
        System.arraycopy(msrData, /* 第一个分割符 */1 + panLength + /* 有效期 */4, buffer, 0, buffer.length);
        return new String(buffer);
    }

    private String extractExpiryDate(byte[] msrData, int panLength) {
        byte[] buffer = new byte[4];
        if (1 + panLength + buffer.length > msrData.length) {
            return "";
        }
        System.arraycopy(msrData, /* 第一个分割符 */1 + panLength, buffer, 0, buffer.length);
        return new String(buffer);
    }

    /**
     * The timeout argument becomes timeoutSeconds and limits readCard; the call blocks through the
     * whole polling read.
     */
    public boolean startTrade(ReaderTransport device, String message, int timeout,
                              String field, String seperators, String tagId, String tagValue, int keylen,
                              QPOSService.CardTradeMode type, String sdfLen2Payload, String dspiinputtime, String amount_unline) {
        timeoutSeconds = timeout;
        reader = new FrameBuffer();
        detector = new CardControlProtocol(reader, DataChannel.getInstance().connection);
        if (listener == null) {
            listener = new ByteListener();
        }
        DataChannel.getInstance().registerListener(listener);
        return readCard(timeoutSeconds);
    }

    /**
     * Same steps as the CardTradeMode overload, for callers passing a DspCardTradeMode.
     */
    public boolean startTrade(ReaderTransport device, String message, int timeout,
                              String field1, String field2, String field3, String field4, int field5,
                              DspFingerPrint.DspCardTradeMode mode, String field6, String field7, String field8) {
        timeoutSeconds = timeout;
        reader = new FrameBuffer();
        detector = new CardControlProtocol(reader, DataChannel.getInstance().connection);
        if (listener == null) {
            listener = new ByteListener();
        }
        DataChannel.getInstance().registerListener(listener);
        return readCard(timeoutSeconds);
    }

    /**
     * Reads the outer reader field on each call, so after a later startTrade it feeds the new
     * FrameBuffer; only the first len bytes of data are appended.
     */
    public class ByteListener implements DataChannel.DataListener {
        @Override
        public void onDataReceived(byte[] data, int len, int num) {
            for (int i = 0; i < len; i++) {
                reader.appendByte(data[i]);
            }

        }
    }

    /**
     * Only turns receiving off; the listener is not unregistered from DataChannel here.
     */
    public void stopReader() {
        reader.setReceiving(false);
    }

}
