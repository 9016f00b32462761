// STAND-IN: the EMV kernel inside the terminal's secure processor (1C commands) behind StandInDevice; not the real kernel.
package com.newland.device.standin;

import com.newland.me.emv2.AidCommand;
import com.newland.me.emv2.CapkCommand;
import com.newland.me.emv2.EndStateCommand;
import com.newland.me.emv2.SecondIssuanceCommand;
import com.newland.me.emv2.TagDataCommand;
import com.newland.me.emv2.TransDataCommand;
import com.newland.mtype.tlv.TLVPackage;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

/**
 * STAND-IN for the EMV kernel of the secure processor. It keeps the AIDs (by 9F06) and CA keys
 * (by RID 9F06 and index 9F22) it is sent, each as the TLV it came in, and answers fetches with
 * them: a list is each TLV after its length, one byte for AIDs, two for keys.
 * <p>
 * A transaction (1C 05, and the quick contactless one, 1C 08) reads the card presented to the device: its application "icc.aid" (hex)
 * must be loaded, else the kernel ends with error 255. An amount (9F02) above that AID's floor
 * limit (9F1B) goes online (3), else it is approved offline (1). The answer carries the result in
 * DF75 and, for each tag asked in DF35, the card's value "icc.&lt;TAG&gt;" (hex) where it has one. The
 * host's answer (1C 06) is approved (1) when its response code 8A reads "00", else declined (2).
 * The end of the transaction (1C 07) is acknowledged.
 * <p>
 * A run with option 0x0A (DF7C) reads the card's PBOC log: with records ("icc.pboclog.&lt;n&gt;",
 * hex, from 1) it stops at the transfer confirm (0) and hands them in DF77, each in 44 bytes (cut
 * or padded with zeros); the confirmed run, or a card with no records, ends approved (1).
 */
public class StandInEmvKernel {

    public static final int RSLT_SUCCESS = 1;
    public static final int RSLT_DECLINED = 2;
    public static final int RSLT_ONLINE = 3;
    public static final int RSLT_ERROR = 255;

    public final Map<String, byte[]> aids = new LinkedHashMap<String, byte[]>();
    public final Map<String, byte[]> capks = new LinkedHashMap<String, byte[]>();
    /** A PBOC log read waits for its confirm. */
    private boolean logsHanded;

    public static final Class<?>[] COMMANDS = {AidCommand.class, CapkCommand.class, TransDataCommand.class,
            SecondIssuanceCommand.class, EndStateCommand.class, TagDataCommand.class};

    public Object answer(Object request, StandInDevice device) throws SecureProcessorStandIn.Refused {
        if (request instanceof AidCommand) {
            AidCommand r = (AidCommand) request;
            AidCommand.AidTransData resp = StandInDevice.response(AidCommand.AidTransData.class);
            resp.transData = table(aids, r.operateCode, r.pkAID, 1, 0x9F06);
            return resp;
        }
        if (request instanceof CapkCommand) {
            CapkCommand r = (CapkCommand) request;
            CapkCommand.CapkTransData resp = StandInDevice.response(CapkCommand.CapkTransData.class);
            resp.transData = table(capks, r.operateCode, r.pkPayload, 2, 0x9F06, 0x9F22);
            return resp;
        }
        if (request instanceof TransDataCommand) {
            TransDataCommand.TransInfoResponse resp = StandInDevice.response(TransDataCommand.TransInfoResponse.class);
            resp.params = transaction(tlv(((TransDataCommand) request).transData), device.card());
            return resp;
        }
        if (request instanceof TagDataCommand) {
            TagDataCommand.TagResponse resp = StandInDevice.response(TagDataCommand.TagResponse.class);
            resp.transData = transaction(tlv(((TagDataCommand) request).tagData), device.card());
            return resp;
        }
        if (request instanceof SecondIssuanceCommand) {
            byte[] code = tlv(((SecondIssuanceCommand) request).transData).getValue(0x8A);
            TLVPackage out = new TLVPackage();
            out.append(0xDF75, new byte[]{(byte) hostAnswer(code)});
            SecondIssuanceCommand.SecondIssuanceResponse resp = StandInDevice.response(SecondIssuanceCommand.SecondIssuanceResponse.class);
            resp.transData = out.pack();
            return resp;
        }
        if (request instanceof EndStateCommand) {
            logsHanded = false;
            return StandInDevice.response(EndStateCommand.EndStateTransData.class);
        }
        return null;
    }

    /**
     * Operation codes of the AID and key commands: 1 clear (keys: of the RID given, or all), 2 add,
     * 3 delete, 4 fetch all, 5 fetch one.
     */
    private static byte[] table(Map<String, byte[]> table, int op, byte[] data, int lengthBytes, int... keyTags)
            throws SecureProcessorStandIn.Refused {
        String key = data == null || data.length == 0 ? "" : key(tlv(data), keyTags);
        switch (op) {
            case 1:
                table.keySet().removeIf(k -> k.startsWith(key));
                return new byte[0];
            case 2:
                table.put(key, data);
                return new byte[0];
            case 3:
                if (table.remove(key) == null) {
                    throw new SecureProcessorStandIn.Refused("no such entry " + key);
                }
                return new byte[0];
            case 4:
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                for (byte[] entry : table.values()) {
                    for (int i = lengthBytes - 1; i >= 0; i--) {
                        out.write(entry.length >> (8 * i));
                    }
                    out.write(entry, 0, entry.length);
                }
                return out.toByteArray();
            case 5:
                byte[] entry = table.get(key);
                if (entry == null) {
                    throw new SecureProcessorStandIn.Refused("no such entry " + key);
                }
                return entry;
            default:
                throw new SecureProcessorStandIn.Refused("operation " + op);
        }
    }

    private byte[] transaction(TLVPackage request, Properties card) throws SecureProcessorStandIn.Refused {
        if (card == null) {
            throw new SecureProcessorStandIn.Refused("no card");
        }
        TLVPackage out = new TLVPackage();
        byte[] aid = aids.get(card.getProperty("icc.aid", "").toUpperCase());
        int rslt;
        if (aid == null) {
            rslt = RSLT_ERROR;
        } else {
            rslt = decide(tlv(aid).getValue(0x9F1B), request.getValue(0x9F02));
        }
        byte[] option = request.getValue(0xDF7C);
        if (aid != null && option != null && option[option.length - 1] == 0x0A) {
            ByteArrayOutputStream logs = new ByteArrayOutputStream();
            for (int n = 1; card.getProperty("icc.pboclog." + n) != null; n++) {
                logs.write(java.util.Arrays.copyOf(StandInDevice.bytes(card.getProperty("icc.pboclog." + n)), 44), 0, 44);
            }
            logsHanded = !logsHanded && logs.size() > 0;
            rslt = logsHanded ? 0 : RSLT_SUCCESS;
            if (logsHanded) {
                out.append(0xDF77, logs.toByteArray());
            }
        }
        out.append(0xDF75, new byte[]{(byte) rslt});
        byte[] asked = request.getValue(0xDF35);
        for (int i = 0; asked != null && i < asked.length; ) {
            int start = i;
            if ((asked[i++] & 0x1F) == 0x1F) {
                while ((asked[i++] & 0x80) != 0) {
                    // further tag bytes
                }
            }
            int tag = new BigInteger(1, java.util.Arrays.copyOfRange(asked, start, i)).intValue();
            String value = card.getProperty(String.format("icc.%X", tag));
            if (value != null && tag != 0xDF75) {
                out.append(tag, StandInDevice.bytes(value));
            }
        }
        return out.pack();
    }

    /** Online when the amount (9F02, BCD) is above the AID's floor limit (9F1B, binary), else approved offline. */
    public static int decide(byte[] floorLimit, byte[] amount) {
        long amt = amount == null ? 0 : Long.parseLong(StandInDevice.hex(amount));
        // Goes online only when the amount is strictly above the floor limit, with no random
        // selection or velocity check, whereas EMV terminal risk management flags the floor limit
        // when the amount equals or exceeds it.
        return floorLimit != null && amt > new BigInteger(1, floorLimit).longValue() ? RSLT_ONLINE : RSLT_SUCCESS;
    }

    /** The host's answer: approved when its response code (8A) reads "00", else declined. */
    public static int hostAnswer(byte[] code) {
        // The outcome rests only on the host's response code here, whereas in EMV the card makes
        // the final decision at the second GENERATE AC, answering with a TC to approve or an AAC
        // to decline.
        return code != null && "00".equals(new String(code)) ? RSLT_SUCCESS : RSLT_DECLINED;
    }

    private static String key(TLVPackage tlv, int... tags) {
        StringBuilder sb = new StringBuilder();
        for (int tag : tags) {
            byte[] v = tlv.getValue(tag);
            if (v != null) {
                sb.append(StandInDevice.hex(v));
            }
        }
        return sb.toString();
    }

    private static TLVPackage tlv(byte[] data) {
        TLVPackage tlv = new TLVPackage();
        if (data != null) {
            tlv.unpack(data);
        }
        return tlv;
    }
}
