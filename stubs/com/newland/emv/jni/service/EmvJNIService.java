// STAND-IN: the terminal's native EMV level-2 kernel (JNI, on the device only); not the real kernel.
package com.newland.emv.jni.service;

import com.newland.device.standin.StandInDevice;
import com.newland.device.standin.StandInEmvKernel;
import com.newland.emv.jni.type.capk;
import com.newland.emv.jni.type.emv_opt;
import com.newland.emv.jni.type.emvparam;
import com.newland.emv.jni.type.ep_opt;
import com.newland.emv.jni.type.rf_transdata;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * STAND-IN for the native EMV kernel the terminal's library carries. It keeps what it is given:
 * the AID parameters (by AID), the CA keys (by RID and index), the terminal parameters and the data
 * elements set, in memory shared by every instance, as the native library is one per process.
 * Operation codes of jniSDKEPOperAID and jniSDKEPOperCAPK, as the callers use them: 1 delete, 2 add,
 * 16 read one into the structure, 32 read the terminal parameters (AID) or clear all (keys), 64
 * write the terminal parameters, 128 clear all AIDs.
 * <p>
 * A contact transaction (jniemvStart) runs on the card of the stand-in's card file (the setting
 * newland.standin.card, as the secure processor's kernel StandInEmvKernel reads it): the card's
 * application "icc.aid" (hex) is selected among the AIDs held, and its data elements
 * "icc.&lt;TAG&gt;" (hex) become the kernel's while the transaction runs. The amount the module set
 * (9F02) above the application's floor limit goes online (3), else it is approved offline (1); the
 * host's answer handed back (an online result) approves (1) on the response code "00", else
 * declines (2); suspending ends the transaction. The log reads (transaction types 0x0A, PBOC log,
 * and 0x0E, EC load log) stop at the transfer confirm (0), where the card's logs are read, and end
 * approved when continued. Without a card, an application or a running transaction the call ends
 * with -1 and the error code {@link #NO_CARD}, {@link #NO_APPLICATION} or {@link #NO_TRANSACTION}.
 * <p>
 * Contactless, the card of the card file is in the RF field when it has "rf.type". The entry
 * point's first call starts the transaction (16), its second selects the card's application as the
 * contact start does and hands its scheme's kernel (by RID, {@link #KERNELS}) in
 * rf_transdata.usKernelId (18; 0 for a scheme it does not know). The kernel decides as the contact
 * step does, answering 11 approved offline or 13 online; the host's answer, handed back through
 * jniemvrfstart, approves (1) or declines (2) as on the contact path. jniemvrfstart, the path
 * outside the entry point, runs the same card with the contact codes. Suspending an entry point
 * ends the transaction.
 * <p>
 * The card's logs: "icc.pboclog.format" and "icc.ecloadlog.format" (hex) are the formats of its
 * PBOC and EC load logs, "icc.pboclog.&lt;n&gt;" and "icc.ecloadlog.&lt;n&gt;" (hex) record n,
 * from 1. A log read answers index 0 with the format, 0xFFFFFFFE with the count of records and n
 * with record n (its length), else -1.
 */
public class EmvJNIService {

    public static final int NO_CARD = -1;
    public static final int NO_APPLICATION = -2;
    public static final int NO_TRANSACTION = -3;

    /** The contactless kernel of each scheme, by its RID. */
    public static final Map<String, Integer> KERNELS = new HashMap<String, Integer>();

    static {
        KERNELS.put("A000000004", 2);
        KERNELS.put("A000000003", 3);
        KERNELS.put("A000000025", 4);
        KERNELS.put("A000000065", 5);
        KERNELS.put("A000000152", 6);
        KERNELS.put("A000000333", 7);
        KERNELS.put("A000000524", 13);
        KERNELS.put("A000000277", 33);
    }

    private static final List<emvparam> AIDS = new ArrayList<emvparam>();
    private static final List<capk> CAPKS = new ArrayList<capk>();
    private static final emvparam TERMINAL = new emvparam();
    private static final Map<Integer, byte[]> DATA = new HashMap<Integer, byte[]>();
    private static int errorCode;
    /** The card of the transaction running, or null, and its application. */
    private static Properties card;
    private static emvparam application;

    public synchronized int jniSDKEPOperAID(emvparam p, int op) {
        int i = find(AIDS, p, "_aid", "_aid_len");
        switch (op) {
            case 1:
                return i < 0 ? -1 : (AIDS.remove(i) != null ? 0 : -1);
            case 2:
                if (i >= 0) {
                    AIDS.remove(i);
                }
                AIDS.add(copy(p, new emvparam()));
                return 0;
            case 16:
                return i < 0 ? -1 : (copy(AIDS.get(i), p) != null ? 0 : -1);
            case 32:
                copy(TERMINAL, p);
                return 0;
            case 64:
                copy(p, TERMINAL);
                return 0;
            case 128:
                AIDS.clear();
                return 0;
            default:
                return -1;
        }
    }

    public synchronized int jniSDKEPOperCAPK(capk k, int op) {
        int i = find(CAPKS, k, "_rid", "_index");
        switch (op) {
            case 1:
                return i < 0 ? -1 : (CAPKS.remove(i) != null ? 0 : -1);
            case 2:
                if (i >= 0) {
                    CAPKS.remove(i);
                }
                CAPKS.add(copy(k, new capk()));
                return 0;
            case 16:
                return i < 0 ? -1 : (copy(CAPKS.get(i), k) != null ? 0 : -1);
            case 32:
                CAPKS.clear();
                return 0;
            default:
                return -1;
        }
    }

    public synchronized int jniGetAIDCount() {
        return AIDS.size();
    }

    public synchronized void jniGetAID(int i, emvparam p) {
        copy(AIDS.get(i), p);
    }

    public synchronized int jniGetCAPKCount() {
        return CAPKS.size();
    }

    public synchronized void jniGetCAPK(int i, capk k) {
        copy(CAPKS.get(i), k);
    }

    public int jniemvInitialize(String profilePath, Object callback) {
        return 0;
    }

    public int jniSDKEntryPointInitialize(String profilePath, Object callback) {
        return 0;
    }

    public void jniemvSetDebugMode(int mode) {
    }

    public int jniIsINTLEMVVersion() {
        return 1;
    }

    public void jniemvUseOutCardReaderOnce(int flag) {
    }

    public void jniemvbuildAidList() {
    }

    public void jniSDKEntryPointBuildAIDList() {
    }

    // ---- data elements

    public synchronized int jniemvsetdata(int tag, byte[] data, int len) {
        DATA.put(tag, java.util.Arrays.copyOf(data, len));
        return 0;
    }

    public int jniSDKEPSetData(int tag, byte[] data, int len) {
        return jniemvsetdata(tag, data, len);
    }

    public int jniemvWriteNLTagData(int tag, byte[] data, int len) {
        return jniemvsetdata(tag, data, len);
    }

    /** Copies the element set under the tag; its length, or -1 when there is none. */
    public synchronized int jniemvgetdata(int tag, byte[] data, int len) {
        byte[] v = DATA.get(tag);
        if (v == null) {
            return -1;
        }
        int n = Math.min(len, v.length);
        System.arraycopy(v, 0, data, 0, n);
        return n;
    }

    public int jniSDKEPGetData(int tag, byte[] data, int len) {
        return jniemvgetdata(tag, data, len);
    }

    /** The card's own data element under the tag: 0 with its length, or -1 when it has none. */
    public synchronized int jniemvICCGetDataByTagName(int tag, byte[] data, int[] len) {
        String v = card == null ? null : card.getProperty(String.format("icc.%X", tag));
        if (v == null) {
            return -1;
        }
        byte[] b = StandInDevice.bytes(v);
        len[0] = Math.min(b.length, data.length);
        System.arraycopy(b, 0, data, 0, len[0]);
        return 0;
    }

    public int jniSDKEPICCGetDataByTagName(int tag, byte[] data, int[] len) {
        return jniemvICCGetDataByTagName(tag, data, len);
    }

    /** Element lists (tag, length, value) of the tags asked that are set; the length written. */
    public synchronized int jniemvFetchData(int[] tags, int count, byte[] data, int len) {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        for (int i = 0; i < count; i++) {
            byte[] v = DATA.get(tags[i]);
            if (v != null) {
                for (int s = 24; s >= 0; s -= 8) {
                    if ((tags[i] >> s) != 0 || s == 0) {
                        out.write(tags[i] >> s);
                    }
                }
                out.write(v.length);
                out.write(v, 0, v.length);
            }
        }
        byte[] b = out.toByteArray();
        int n = Math.min(len, b.length);
        System.arraycopy(b, 0, data, 0, n);
        return n;
    }

    public int jniSDKEPFetchData(int[] tags, int count, byte[] data, int len) {
        return jniemvFetchData(tags, count, data, len);
    }

    public int jniemvGetPBOCLog(int index, byte[] data, int len) {
        return log("icc.pboclog.", index, data, len);
    }

    public int jniemvGetecloadLog(int index, byte[] data, int len) {
        return log("icc.ecloadlog.", index, data, len);
    }

    /** The running card's log under the prefix: its format, count of records or a record. */
    private synchronized int log(String prefix, int index, byte[] data, int len) {
        if (card == null) {
            return -1;
        }
        if (index == 0xFFFFFFFE) {
            int n = 0;
            while (card.getProperty(prefix + (n + 1)) != null) {
                n++;
            }
            return n;
        }
        String v = card.getProperty(prefix + (index == 0 ? "format" : String.valueOf(index)));
        if (v == null) {
            return -1;
        }
        byte[] b = StandInDevice.bytes(v);
        int n = Math.min(len, b.length);
        System.arraycopy(b, 0, data, 0, n);
        return n;
    }

    // ---- transactions

    private static int fail(int code) {
        errorCode = code;
        return -1;
    }

    public synchronized int jniemvStart(emv_opt opt) {
        if (opt._online_result != 0) {
            return card == null ? fail(NO_TRANSACTION) : StandInEmvKernel.hostAnswer(opt._auth_resp_code);
        }
        boolean logRead = opt._trans_type == 0x0A || opt._trans_type == 0x0E;
        if (logRead && card != null) {
            return StandInEmvKernel.RSLT_SUCCESS;
        }
        int r = begin(false);
        // The outcome comes from the amount against the application's floor limit alone, and the
        // CA keys held are never used. An EMV kernel also runs offline data authentication with
        // those keys, terminal risk management and the action codes, and the card's own GENERATE
        // AC answer can change the result.
        return r < 0 || logRead ? r : StandInEmvKernel.decide(application._floorlimit, DATA.get(0x9F02));
    }

    /**
     * Starts a transaction on the card of the card file (contactless: in the RF field) with its
     * application among the AIDs held: 0, or -1 with the error code.
     */
    private static int begin(boolean contactless) {
        end();
        Properties c = StandInDevice.cardFile();
        if (c == null || (contactless && c.getProperty("rf.type") == null)) {
            return fail(NO_CARD);
        }
        String aid = c.getProperty("icc.aid", "").toUpperCase();
        for (emvparam p : AIDS) {
            // An application is taken only when its AID equals the card's. EMV application
            // selection can also match a card AID that begins with a held AID when that AID allows
            // partial selection, which this stub does not do.
            if (StandInDevice.hex(Arrays.copyOf(p._aid, p._aid_len & 0xFF)).equals(aid)) {
                application = p;
            }
        }
        if (application == null) {
            return fail(NO_APPLICATION);
        }
        card = c;
        for (String name : c.stringPropertyNames()) {
            if (name.matches("icc\\.[0-9A-F]+")) {
                DATA.put(Integer.parseInt(name.substring(4), 16), StandInDevice.bytes(c.getProperty(name)));
            }
        }
        DATA.put(0x4F, StandInDevice.bytes(aid));
        return 0;
    }

    /** Ends the transaction running: the card's data elements go. */
    private static void end() {
        if (card != null) {
            for (String name : card.stringPropertyNames()) {
                if (name.matches("icc\\.[0-9A-F]+")) {
                    DATA.remove(Integer.parseInt(name.substring(4), 16));
                }
            }
            DATA.remove(0x4F);
        }
        card = null;
        application = null;
    }

    public synchronized int jniemvrfstart(emv_opt opt, long amount) {
        if (opt._online_result != 0) {
            return card == null ? fail(NO_TRANSACTION) : StandInEmvKernel.hostAnswer(opt._auth_resp_code);
        }
        int r = begin(true);
        return r < 0 ? r : StandInEmvKernel.decide(application._floorlimit, DATA.get(0x9F02));
    }

    /** The first call starts the transaction (16), the next selects the kernel of the card's scheme (18). */
    public synchronized int jniSDKEntryPointProcess(ep_opt opt, rf_transdata data) {
        if (card == null) {
            int r = begin(true);
            return r < 0 ? r : 16;
        }
        Integer kernel = KERNELS.get(StandInDevice.hex(Arrays.copyOf(application._aid, 5)));
        data.usKernelId[0] = (byte) (kernel == null ? 0 : kernel);
        return 18;
    }

    /** A contactless kernel's step: approved offline (11) or online (13). */
    private synchronized int kernel() {
        if (card == null) {
            return fail(NO_TRANSACTION);
        }
        // As on the contact path, only the floor limit decides here. A contactless kernel also
        // weighs its own limits, such as the contactless transaction limit and the CVM required
        // limit, along with the card's response.
        return StandInEmvKernel.decide(application._floorlimit, DATA.get(0x9F02)) == StandInEmvKernel.RSLT_ONLINE ? 13 : 11;
    }

    public int jniSDKPayPassProcess(ep_opt opt, rf_transdata data) {
        return kernel();
    }

    public int jniSDKPayWaveProcess(ep_opt opt, rf_transdata data) {
        return kernel();
    }

    public int jniSDKQpbocProcess(ep_opt opt, rf_transdata data) {
        return kernel();
    }

    public int jniSDKExpressPayProcess(ep_opt opt, rf_transdata data) {
        return kernel();
    }

    public int jniSDKDiscoverPayProcess(ep_opt opt, rf_transdata data) {
        return kernel();
    }

    public int jniSDKJCBProcess(ep_opt opt, rf_transdata data) {
        return kernel();
    }

    public int jniSDKInteracProcess(ep_opt opt, rf_transdata data) {
        return kernel();
    }

    public int jniSDKRupayProcess(ep_opt opt, rf_transdata data) {
        return kernel();
    }

    public int jniemvErrorCode() {
        return errorCode;
    }

    public int jniSDKEPErrorCode() {
        return errorCode;
    }

    public synchronized void jniemvSuspend(int flag) {
        end();
    }

    public void jniemvrfsuspend(int flag) {
    }

    public synchronized void jniSDKEntryPointSuspend(int flag) {
        end();
    }

    public void jniSDKQpbocSuspend(int flag) {
    }

    public void jniSDKPayPassSuspend(int flag) {
    }

    public void jniSDKPayWaveSuspend(int flag) {
    }

    public void jniSDKExpressPaySuspend(int flag) {
    }

    public void jniSDKDiscoverPaySuspend(int flag) {
    }

    public void jniSDKInteracSuspend(int flag) {
    }

    public void jniSDKPureSuspend(int flag) {
    }

    public void jniSDKRupaySuspend(int flag) {
    }

    public void jniSDKJCBSuspend(int flag) {
    }

    // ---- helpers

    /** Index of the entry whose key fields equal the given one's, or -1. */
    private static <T> int find(List<T> list, T probe, String... keys) {
        for (int i = 0; i < list.size(); i++) {
            boolean same = true;
            for (String key : keys) {
                same &= java.util.Objects.deepEquals(get(list.get(i), key), get(probe, key));
            }
            if (same) {
                return i;
            }
        }
        return -1;
    }

    private static Object get(Object o, String name) {
        try {
            return o.getClass().getField(name).get(o);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Copies every field, arrays by value. */
    private static <T> T copy(T from, T to) {
        try {
            for (Field f : from.getClass().getFields()) {
                Object v = f.get(from);
                f.set(to, v instanceof byte[] ? ((byte[]) v).clone() : v);
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        return to;
    }
}
