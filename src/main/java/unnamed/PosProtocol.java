/*
 * Drives a card-reader device over a ReaderTransport: it builds command packets, waits for each
 * reply and passes the decoded result to the QPOSService held in posService. Most methods follow
 * one pattern. They send a PacketBuilder with a command byte and a sub-command byte, then read a
 * ResponseReader with receiveReply. They stop early when posService.a returns false for that
 * reply, and otherwise branch on getHeaderE, where 0 leads to the success callback. Reply payloads
 * are cut apart by fixed offsets and length bytes and are usually turned into hex with
 * PosPacketUtil. The two EMV send helpers store the last AID list and EMV data in the aidList and
 * emvData fields, which readEmvOperation and handleEmvOperation read right after the call.
 * Firmware images and long payloads are split into blocks, and each block waits for its reply
 * before the next one is sent.
 */
package unnamed;

import com.dspread.xnpos.QPOSService;
import com.dspread.xnpos.ReaderTransport;

import java.util.HashMap;
import java.util.Hashtable;

public class PosProtocol {
    /**
     * Payload bytes per block in sendFirmware256. Its send buffer is two bytes larger so the block
     * number fits ahead of the data.
     */
    public static final int BLOCK_SIZE = 64;

    /**
     * Receives every result callback. The boolean from its a(...) method decides, after each
     * reply, whether a method carries on or returns at once. It is set by the constructor but is
     * public, so it can be replaced from outside.
     */
    public QPOSService posService;

    /**
     * Hex text of the last AttainList reply, with masked entries removed and the leading count
     * lowered. It is written by sendEmvCommand and sendEmvOperation and stays null until the first
     * AttainList call.
     */
    public String aidList;
    /**
     * Hex text of the last getEmv reply, written by both EMV send helpers. It starts as an empty
     * string rather than null.
     */
    public String emvData = "";

    public PosProtocol(QPOSService posService) {
        this.posService = posService;
    }

    /**
     * Sends command 0x21/0xF0 with no payload and returns the raw reply without checking it.
     * readPosId builds on this.
     */
    public ResponseReader queryStatus(ReaderTransport transport) {
        transport.send(new PacketBuilder(0x21, 0xF0, 10));
        return transport.receiveReply(10);
    }

    /**
     * Returns the device ID as 8 hex characters. When posService.a returns false for the status
     * reply, it returns null and G is not called at all.
     */
    public String readPosId(ReaderTransport transport) {
        ResponseReader p = queryStatus(transport);
        if (!posService.a(p)) {
            return null;
        }
        byte[] packetBuffer = p.getBytes();
        String out = PosPacketUtil.bytesToHex(packetBuffer);
        // The ID is the first 4 payload bytes, hex characters 18 to 25 of the raw packet; a shorter
        // packet throws.
        String deviceId = null;
        // When the result is non-zero, null is returned and the service is given null.
        if (p.getHeaderE() == 0) {
            deviceId = out.substring(18, 26);
            posService.G(deviceId);
        } else {
            posService.G(null);
        }
        return deviceId;
    }

    /**
     * Loads two keys in sequence. The PIN key goes out as sub-command 0xF0, and only if that
     * reply's header is 0 is the MAC key sent as 0xF1 with the same index. Exactly one
     * UpdateInformationResult is reported, unless posService.a returns false for either reply.
     * Header 8 and any other non-zero value both give UPDATE_FAIL.
     */
    public void loadWorkKey(ReaderTransport transport, byte[] pinKey, byte[] macKey, int index) {
        SdkLog.debug("start........workKey........");
        transport.send(new PacketBuilder(0x10, 0xF0, index, pinKey));
        ResponseReader uc = transport.receiveReply(index);
        if (!posService.a(uc)) {
            return;
        }

        if (uc.getHeaderE() == 0) {
            SdkLog.debug("success........workKey........");
            SdkLog.debug("start........transferKey........");

            transport.send(new PacketBuilder(0x10, 0xF1, index, macKey));
            ResponseReader uc2 = transport.receiveReply(index);
            if (!posService.a(uc2)) {
                return;
            }

            if (uc2.getHeaderE() == 0) {
                SdkLog.debug("success........transferKey........");

                posService.a(QPOSService.UpdateInformationResult.UPDATE_SUCCESS);
            } else if (uc2.getHeaderE() == 8) {
                posService.a(QPOSService.UpdateInformationResult.UPDATE_FAIL);
            } else {
                posService.a(QPOSService.UpdateInformationResult.UPDATE_FAIL);
            }
        } else if (uc.getHeaderE() == 8) {
            posService.a(QPOSService.UpdateInformationResult.UPDATE_FAIL);
        } else {
            posService.a(QPOSService.UpdateInformationResult.UPDATE_FAIL);
        }
    }

    /**
     * Sends through sendEmvOperation, so AttainList and getEmv modes also refresh aidList or
     * emvData. It then reports through o whether tag 9F1B holds four zero bytes; the reply header
     * is not checked here.
     */
    public void checkTagZero(ReaderTransport transport, QPOSService.EMVDataOperation mode, String data) {
        ResponseReader uc = sendEmvOperation(transport, mode, data);
        if (!posService.a(uc)) {
            return;
        }

        String statusTag9F1B = PosPacketUtil.bytesToHex(uc.getBytesRange(0, uc.getLength()));
        String tagMessage = "";
        // The value starts 6 hex characters after the match, skipping the 4 tag characters and 2
        // length characters, and 8 characters are taken. For "...9F1B0400000000..." the slice is
        // "00000000" and o(true) follows. A reply without 9F1B leaves tagMessage empty and gives
        // o(false).
        if (statusTag9F1B.contains("9F1B")) {
            int s = statusTag9F1B.indexOf("9F1B");
            tagMessage = statusTag9F1B.substring(s + "9F1B".length() + 2, s + "9F1B".length() + 2 + 8);
        }
        if (tagMessage.equals("00000000")) {
            posService.o(true);
        } else {
            posService.o(false);
        }
    }

    /**
     * Sends the payload as 0x10/0xF0. Header 0 reports UPDATE_SUCCESS and header 8 reports
     * UPDATE_FAIL; any other header value reports nothing.
     */
    public void handleUpdateResult(ReaderTransport transport, byte[] data, int index) {
        transport.send(new PacketBuilder(0x10, 0xF0, index, data));
        ResponseReader uc = transport.receiveReply(index);
        if (!posService.a(uc)) {
            return;
        }

        if (uc.getHeaderE() == 0) {
            SdkLog.debug("work++++++++++++++++++++++UPDATE_SUCCESS");
            posService.a(QPOSService.UpdateInformationResult.UPDATE_SUCCESS);
        } else if (uc.getHeaderE() == 8) {
            SdkLog.debug("work++++++++++++++++++++++UPDATE_FAIL");
            posService.a(QPOSService.UpdateInformationResult.UPDATE_FAIL);
        }
    }

    /**
     * Sends the payload as 0x11/0x10 and passes the whole reply, as hex, to D without looking at
     * the header. sendUpdateRequest17 and sendUpdateRequest18 differ only in using sub-commands
     * 0x11 and 0x12.
     */
    public void sendUpdateRequest16(ReaderTransport transport, byte[] data, int index) {
        transport.send(new PacketBuilder(0x11, 0x10, index, data));
        ResponseReader uc = transport.receiveReply(index);
        if (!posService.a(uc)) {
            return;
        }

        String result = PosPacketUtil.bytesToHex(uc.getBytesRange(0, uc.getLength()));
        posService.D(result);
    }

    /**
     * Same exchange and outcomes as handleUpdateResult. On success it also calls the
     * seven-argument a with p1, p2 and p3, then minVersion before type, which is the reverse of
     * this method's parameter order.
     */
    public void sendUpdateAndNotify(ReaderTransport transport, byte[] data, int index, int p1, int p2, int p3, String type, String minVersion) {
        transport.send(new PacketBuilder(0x10, 0xF0, index, data));
        ResponseReader uc = transport.receiveReply(index);
        if (!posService.a(uc)) {
            return;
        }

        if (uc.getHeaderE() == 0) {
            SdkLog.debug("work++++++++++++++++++++++UPDATE_SUCCESS");
            posService.a(QPOSService.UpdateInformationResult.UPDATE_SUCCESS);
            posService.a(p1, p2, p3, minVersion, type, "20170101", 30);
        } else if (uc.getHeaderE() == 8) {
            SdkLog.debug("work++++++++++++++++++++++UPDATE_FAIL");
            posService.a(QPOSService.UpdateInformationResult.UPDATE_FAIL);
        }
    }

    public void sendReadAddress(ReaderTransport transport, int address) {
        // The address is padded to 4 hex digits so it is sent as 2 bytes; for example 0x1A becomes
        // "001A", and 0xA becomes "000A".
        String addr = Integer.toHexString(address);
        // Integer.toHexString gives lowercase digits with no leading zeros. Values above 0xFFFF
        // keep all their digits, so more than 2 bytes are sent.
        if (addr.length() == 1) {
            addr = "000" + addr;
        } else if (addr.length() == 2) {
            addr = "00" + addr;
        } else if (addr.length() == 3) {
            addr = "0" + addr;
        }
        transport.send(new PacketBuilder(0x21, 0xA0, 20, PosPacketUtil.hexToBytes(addr)));
        // The request is built with 20 but the reply is read with 30. Header 0 passes the full
        // reply as hex to I; any other header passes null.
        ResponseReader uc = transport.receiveReply(30);
        if (!posService.a(uc)) {
            return;
        }
        String result = PosPacketUtil.bytesToHex(uc.getBytesRange(0, uc.getLength()));
        SdkLog.info("rea===" + result);
        if (uc.getHeaderE() == 0) {
            posService.I(result);
        } else {
            posService.I(null);
        }
    }

    public void sendMacCommand(ReaderTransport transport, String token, String time, String did, String order, String optionalAmount, String resolution, String trans, String acctNo, String expYear, String expMonth) {
        // The strings are joined in this order behind "0000" and converted by hexToBytes as one
        // string. Their lengths and order alone fix where each field sits in the payload, since no
        // separators or length bytes are added.
        String data = "0000" + token + time + did + order + optionalAmount + resolution + trans + acctNo + expYear + expMonth;
        transport.send(new PacketBuilder(0x10, 0xF2, 30, PosPacketUtil.hexToBytes(data)));
        ResponseReader uc = transport.receiveReply(30);
        if (!posService.a(uc)) {
            return;
        }

        // Only header 0 gives v(true); every other value, 8 included, gives v(false).
        if (uc.getHeaderE() == 0) {
            posService.v(true);
        } else {
            posService.v(false);
        }
    }

    public void sendEmvStatusTag(ReaderTransport transport, QPOSService.EMVDataOperation type, boolean data) {
        // Tag 9F1B with length byte 04 and four value bytes: 00000000 when data is true, 10000000
        // when false. checkTagZero reads the same tag back and treats all zeros as true, so the
        // two methods agree on the meaning.
        String str = "9F1B040000000000";
        if (!data) {
            str = "9F1B041000000000";
        }
        ResponseReader uc = sendEmvOperation(transport, type, str);
        if (!posService.a(uc)) {
            return;
        }

        // Header 0 gives u(true); any other header gives u(false).
        if (uc.getHeaderE() == 0) {
            posService.u(true);
        } else {
            posService.u(false);
        }
    }

    /**
     * Uses sendEmvCommand (sub-command 0xA1) with the data uppercased. On header 0, AttainList
     * passes aidList and getEmv passes emvData to H, because the send helper has just refreshed
     * those fields from this reply. Any other mode reports t(true), and a non-zero header reports
     * t(false) for every mode.
     */
    public void readEmvOperation(ReaderTransport transport, QPOSService.EMVDataOperation mode, String data) {
        ResponseReader uc = sendEmvCommand(transport, mode, data.toUpperCase());
        if (!posService.a(uc)) {
            return;
        }
        if (uc.getHeaderE() == 0) {
            if (mode == QPOSService.EMVDataOperation.AttainList) {
                posService.H(aidList);
            } else if (mode == QPOSService.EMVDataOperation.getEmv) {
                posService.H(emvData);
            } else {
                posService.t(true);
            }
        } else {
            posService.t(false);
        }
    }

    /**
     * Same branching as readEmvOperation, but over sendEmvOperation (sub-command 0xA0), without
     * uppercasing, and with u instead of t for the plain outcome.
     */
    public void handleEmvOperation(ReaderTransport transport, QPOSService.EMVDataOperation type, String data) {
        ResponseReader uc = sendEmvOperation(transport, type, data);
        if (!posService.a(uc)) {
            return;
        }
        if (uc.getHeaderE() == 0) {
            if (type == QPOSService.EMVDataOperation.AttainList) {
                posService.H(aidList);
            } else if (type == QPOSService.EMVDataOperation.getEmv) {
                posService.H(emvData);
            } else {
                posService.u(true);
            }
        } else {
            posService.u(false);
        }
    }

    public void handleTableStatusReply(ReaderTransport transport, String data, int index) {
        // Command 0x22/0x00. The table handed to a is never filled here, and only header 0 counts
        // as success.
        transport.send(new PacketBuilder(0x22, 0x00, index, PosPacketUtil.hexToBytes(data)));
        ResponseReader uc = transport.receiveReply(index);
        if (!posService.a(uc)) {
            return;
        }
        Hashtable<String, Object> h = new Hashtable<String, Object>();
        if (uc.getHeaderE() == 0) {
            posService.a(true, h);
        } else if (uc.getHeaderE() == 8) {
            posService.a(false, h);
        } else {
            posService.a(false, h);
        }
    }

    public void handleCardReply(ReaderTransport transport, String data, int index) {
        // Sub-command 0xC0 under command 0x10, with the hex data converted to bytes as the
        // payload.
        transport.send(new PacketBuilder(0x10, 0xC0, index, PosPacketUtil.hexToBytes(data)));
        ResponseReader uc = transport.receiveReply(index);
        if (!posService.a(uc)) {
            return;
        }

        if (uc.getHeaderE() == 0) {
            // The ATR starts at offset 3, and its length is the byte at offset 2. For a length
            // byte of 0x0A, bytes 3 through 12 become the hex ATR.
            String atr = PosPacketUtil.bytesToHex(uc.getBytesRange(3, uc.byteAt(2)));
            posService.c(true, atr);
        } else {
            posService.c(false, null);
        }
    }

    /**
     * Sends two commands in a chain: 0x21/0x40 with data, then 0x21/0x00 with data2, but only if
     * the first reply's header is 0. Exactly one result reaches a(boolean, table) once both
     * replies pass posService.a. It is true only when both headers are 0, and the table stays
     * empty.
     */
    public void handleTwoPartReply(ReaderTransport transport, String data, String data2, int index) {
        transport.send(new PacketBuilder(0x21, 0x40, index, PosPacketUtil.hexToBytes(data)));
        ResponseReader uc = transport.receiveReply(index);
        if (!posService.a(uc)) {
            return;
        }
        Hashtable<String, Object> h = new Hashtable<String, Object>();
        if (uc.getHeaderE() == 0) {
            transport.send(new PacketBuilder(0x21, 0x00, index, PosPacketUtil.hexToBytes(data2)));
            ResponseReader uc2 = transport.receiveReply(index);
            if (!posService.a(uc2)) {
                return;
            }

            if (uc2.getHeaderE() == 0) {
                posService.a(true, h);
            } else if (uc.getHeaderE() == 8) {
                posService.a(false, h);
            } else {
                posService.a(false, h);
            }
        } else if (uc.getHeaderE() == 8) {
            posService.a(false, h);
        } else {
            posService.a(false, h);
        }
    }

    public void handleSimpleReply(ReaderTransport transport, String data, int index) {
        // Sends 0x21/0x10 and reads one reply. This method makes no result callback, whatever the
        // header says.
        transport.send(new PacketBuilder(0x21, 0x10, index, PosPacketUtil.hexToBytes(data)));
        ResponseReader uc = transport.receiveReply(index);
        if (!posService.a(uc)) {
            return;
        }
    }

    public void handleRevokeReply(ReaderTransport transport, String data, int index) {
        // Command 0x10/0xE2. Header 0 calls r(true), header 8 calls r(false), and any other header
        // calls nothing.
        transport.send(new PacketBuilder(0x10, 0xE2, index, PosPacketUtil.hexToBytes(data)));
        ResponseReader uc = transport.receiveReply(index);
        if (!posService.a(uc)) {
            return;
        }

        if (uc.getHeaderE() == 0) {
            posService.r(true);
        } else if (uc.getHeaderE() == 8) {
            posService.r(false);
        }
    }

    public void handleStatusReply(ReaderTransport transport, String data, int index) {
        // Same flow as handleTableStatusReply but with command 0x21/0x00. handleStatusReply64
        // below uses 0x21/0x40.
        transport.send(new PacketBuilder(0x21, 0x00, index, PosPacketUtil.hexToBytes(data)));
        ResponseReader uc = transport.receiveReply(index);
        if (!posService.a(uc)) {
            return;
        }
        Hashtable<String, Object> h = new Hashtable<String, Object>();
        if (uc.getHeaderE() == 0) {
            posService.a(true, h);
        } else if (uc.getHeaderE() == 8) {
            posService.a(false, h);
        } else {
            posService.a(false, h);
        }
    }

    public void handleStatusReply64(ReaderTransport transport, String data, int index) {
        transport.send(new PacketBuilder(0x21, 0x40, index, PosPacketUtil.hexToBytes(data)));
        ResponseReader uc = transport.receiveReply(index);
        if (!posService.a(uc)) {
            return;
        }
        Hashtable<String, Object> h = new Hashtable<String, Object>();
        if (uc.getHeaderE() == 0) {
            posService.a(true, h);
        } else if (uc.getHeaderE() == 8) {
            posService.a(false, h);
        } else {
            posService.a(false, h);
        }
    }

    public void handleStringReply(ReaderTransport transport, String data, int index) {
        // Command 0x16/0xF0.
        transport.send(new PacketBuilder(0x16, 0xF0, index, PosPacketUtil.hexToBytes(data)));
        ResponseReader uc = transport.receiveReply(index);
        if (!posService.a(uc)) {
            return;
        }

        if (uc.getHeaderE() == 0) {
            // The reply bytes are decoded as text with the platform default charset, not as hex.
            // Any non-zero header reports false with "00".
            String result = new String(uc.getBytesRange(0, uc.getLength()));
            posService.a(true, result);
        } else if (uc.getHeaderE() == 8) {
            posService.a(false, "00");
        } else {
            posService.a(false, "00");
        }
    }

    public void handleHexReply(ReaderTransport transport, String data, int index) {
        // Command 0x17/0x40. Success passes the reply as hex to b; failure passes an empty string
        // rather than null.
        transport.send(new PacketBuilder(0x17, 0x40, index, PosPacketUtil.hexToBytes(data)));
        ResponseReader uc = transport.receiveReply(index);
        if (!posService.a(uc)) {
            return;
        }

        if (uc.getHeaderE() == 0) {
            String result = PosPacketUtil.bytesToHex(uc.getBytesRange(0, uc.getLength()));
            posService.b(true, result);
        } else if (uc.getHeaderE() == 8) {
            posService.b(false, "");
        } else {
            posService.b(false, "");
        }
    }

    public void handleBooleanReply(ReaderTransport transport, String data, int index) {
        // Command 0x17/0x50. A(true) is called only for header 0.
        transport.send(new PacketBuilder(0x17, 0x50, index, PosPacketUtil.hexToBytes(data)));
        ResponseReader uc = transport.receiveReply(index);
        if (!posService.a(uc)) {
            return;
        }

        if (uc.getHeaderE() == 0) {
            posService.A(true);
        } else if (uc.getHeaderE() == 8) {
            posService.A(false);
        } else {
            posService.A(false);
        }
    }

    public void handleFlagReply(ReaderTransport transport, String data, int index) {
        // j(true) needs both header 0 and a first reply byte of 0x0E. The early return keeps the
        // j(false) below from following it.
        transport.send(new PacketBuilder(0x17, 0x30, index, PosPacketUtil.hexToBytes(data)));
        ResponseReader uc = transport.receiveReply(index);
        if (!posService.a(uc)) {
            return;
        }

        if (uc.getHeaderE() == 0) {
            // the first reply byte 0x0E signals success
            if (PosPacketUtil.bytesToHex(uc.getBytesRange(0, 1)).equals("0E")) {
                posService.j(true);
                return;
            }
            posService.j(false);
        } else if (uc.getHeaderE() == 8) {
            posService.j(false);
        } else {
            posService.j(false);
        }
    }

    public void sendUpdateRequest18(ReaderTransport transport, byte[] data, int index) {
        transport.send(new PacketBuilder(0x11, 0x12, index, data));
        ResponseReader uc = transport.receiveReply(index);
        if (!posService.a(uc)) {
            return;
        }
        posService.D(PosPacketUtil.bytesToHex(uc.getBytesRange(0, uc.getLength())));
    }

    public void sendUpdateRequest17(ReaderTransport transport, byte[] data, int index) {
        transport.send(new PacketBuilder(0x11, 0x11, index, data));
        ResponseReader uc = transport.receiveReply(index);
        if (!posService.a(uc)) {
            return;
        }
        posService.D(PosPacketUtil.bytesToHex(uc.getBytesRange(0, uc.getLength())));
    }

    /**
     * Fills and returns the caller's own table rather than a new one, and uses sub-command 0x12.
     * "code" is false when posService.a(uc, initialTable) returns false. Otherwise "code" is true
     * and "content" holds the whole reply as hex, whatever the header value. On the false path,
     * any earlier "content" entry stays in the table.
     */
    public Hashtable<String, Object> queryTableResult(ReaderTransport transport, byte[] data, int index, Hashtable<String, Object> initialTable) {
        transport.send(new PacketBuilder(0x11, 0x12, index, data));
        ResponseReader uc = transport.receiveReply(index);
        if (!posService.a(uc, initialTable)) {
            initialTable.put("code", false);
            return initialTable;
        }
        String content = PosPacketUtil.bytesToHex(uc.getBytesRange(0, uc.getLength()));
        initialTable.put("code", true);
        initialTable.put("content", content);
        return initialTable;
    }

    /**
     * Identical to queryTableResult except for sub-command 0x10.
     */
    public Hashtable<String, Object> queryTableResult16(ReaderTransport transport, byte[] data, int index, Hashtable<String, Object> initialTable) {
        transport.send(new PacketBuilder(0x11, 0x10, index, data));
        ResponseReader uc = transport.receiveReply(index);
        if (!posService.a(uc, initialTable)) {
            initialTable.put("code", false);
            return initialTable;
        }
        String content = PosPacketUtil.bytesToHex(uc.getBytesRange(0, uc.getLength()));
        initialTable.put("code", true);
        initialTable.put("content", content);
        return initialTable;
    }

    public void handleStep1Response(ReaderTransport transport, String data, int index) {
        // Sends 0x16/0xE0 with no payload. "step" is set to "1" in every outcome reported below.
        transport.send(new PacketBuilder(0x16, 0xE0, index));
        ResponseReader uc = transport.receiveReply(index);
        if (!posService.a(uc)) {
            return;
        }
        Hashtable<String, String> step1 = new Hashtable<String, String>();
        step1.put("step", "1");
        if (uc.getHeaderE() == 0) {
            // Layout: a length byte at 0, the random bytes, then a POS ID length byte and the ID.
            // For a random length of 8, the random value is bytes 1–8, the ID length is at 9 and
            // the ID starts at 10. Both are stored as hex under RN1 and POSID.
            int randomLength = PosPacketUtil.bytesToInt(uc.getBytesRange(0, 1));
            byte[] randomNumDatas = uc.getBytesRange(0 + 1, randomLength);
            String random = PosPacketUtil.bytesToHex(randomNumDatas);
            SdkLog.info("===========" + random);
            int posLength = PosPacketUtil.bytesToInt(uc.getBytesRange(0 + 1 + randomLength, 1));
            byte[] posIdDatas = uc.getBytesRange(0 + 2 + randomLength, posLength);
            String pos_Id = PosPacketUtil.bytesToHex(posIdDatas);
            step1.put("RN1", random);
            step1.put("POSID", pos_Id);
            posService.b(true, step1);
        } else if (uc.getHeaderE() == 8) {
            posService.b(false, step1);
        } else {
            posService.b(false, step1);
        }
    }

    /**
     * Sends data as 0x16/0xE1. On header 0, a length byte at offset 0 is followed by that many
     * bytes, which are reported as hex under RN2. "step" is "2" in every outcome.
     */
    public void handleStep2Response(ReaderTransport transport, String data, int code) {
        SdkLog.info(data + "--------------------------");
        transport.send(new PacketBuilder(0x16, 0xE1, code, PosPacketUtil.hexToBytes(data)));
        ResponseReader uc = transport.receiveReply(code);
        if (!posService.a(uc)) {
            return;
        }
        SdkLog.info("---------------------" + PosPacketUtil.bytesToHex(uc.getBytesRange(0, uc.getLength())));
        SdkLog.info("---------------------uc.getHeaderE()==" + uc.getHeaderE());
        Hashtable<String, String> step2 = new Hashtable<String, String>();
        step2.put("step", "2");
        if (uc.getHeaderE() == 0) {
            int sigan = PosPacketUtil.bytesToInt(uc.getBytesRange(0, 1));
            byte[] randomNumDatas = uc.getBytesRange(0 + 1, sigan);
            String random = PosPacketUtil.bytesToHex(randomNumDatas);
            step2.put("RN2", random);
            posService.b(true, step2);
        } else if (uc.getHeaderE() == 8) {
            posService.b(false, step2);
        } else {
            posService.b(false, step2);
        }
    }

    /**
     * Sends data as 0x16/0xE2. No reply fields are read; only step "3" and the outcome are
     * reported.
     */
    public void handleStep3Response(ReaderTransport transport, String data, int code) {
        transport.send(new PacketBuilder(0x16, 0xE2, code, PosPacketUtil.hexToBytes(data)));
        ResponseReader uc = transport.receiveReply(code);
        if (!posService.a(uc)) {
            return;
        }

        Hashtable<String, String> step3 = new Hashtable<String, String>();
        step3.put("step", "3");
        if (uc.getHeaderE() == 0) {
            posService.b(true, step3);
        } else if (uc.getHeaderE() == 8) {
            posService.b(false, step3);
        } else {
            posService.b(false, step3);
        }
    }

    public void handleMasterKeyUpdate(ReaderTransport transport, String data, int code) {
        // The type comes from hex characters 6 and 7 of data, the fourth byte, and is read before
        // anything is sent. "00000001..." gives type 1, and a data string under 8 characters
        // throws here.
        int type = PosPacketUtil.bytesToInt(PosPacketUtil.hexToBytes(data.substring(6, 8)));
        SdkLog.debug("typetypetypetypetypetypetypetypetyeptyep====" + type);
        transport.send(new PacketBuilder(0x10, 0xE3, code, PosPacketUtil.hexToBytes(data)));
        ResponseReader uc = transport.receiveReply(code);
        if (!posService.a(uc)) {
            return;
        }

        Hashtable<String, String> masterKeyMap = new Hashtable<String, String>();
        masterKeyMap.put("step", "" + type);

        if (uc.getHeaderE() == 0) {
            // Only type 1 copies the first 16 reply bytes as "random"; other types store an empty
            // string. "step" holds the type number as text.
            if (type == 1) {
                byte[] randomNumDtas = uc.getBytesRange(0, 16);
                String randomS = PosPacketUtil.bytesToHex(randomNumDtas);
                SdkLog.debug("randomrandomrandomrandomrandom=======" + randomS);
                masterKeyMap.put("random", randomS);
            } else {
                masterKeyMap.put("random", "");
            }
            SdkLog.debug("esc.onUpdateMasterKeyResult(true,resultTable);");
            posService.b(true, masterKeyMap);
        } else if (uc.getHeaderE() == 8) {
            posService.b(false, masterKeyMap);
        } else {
            posService.b(false, masterKeyMap);
        }
    }

    public void handleKeyResponse(ReaderTransport transport, String data, int code) {
        // Command 0x11/0x20. Header 0 passes the whole reply as hex to A; any other header passes
        // null.
        transport.send(new PacketBuilder(0x11, 0x20, code, PosPacketUtil.hexToBytes(data)));
        ResponseReader uc = transport.receiveReply(code);
        if (!posService.a(uc)) {
            return;
        }

        if (uc.getHeaderE() == 0) {
            byte[] checkDatas = uc.getBytesRange(0, uc.getLength());
            String check = PosPacketUtil.bytesToHex(checkDatas);
            posService.A(check);
        } else if (uc.getHeaderE() == 8) {
            posService.A(null);
        } else {
            posService.A(null);
        }
    }

    public void handleCardInfo(ReaderTransport transport, String data, int code) {
        // Sends 0x11/0x50 with no payload; a failed header reports type -1 with two nulls.
        transport.send(new PacketBuilder(0x11, 0x50, code));
        ResponseReader uc = transport.receiveReply(code);
        if (!posService.a(uc)) {
            return;
        }

        if (uc.getHeaderE() == 0) {
            // Layout: the type at offset 2, the track 1 length at 3, track 1 as text from 4, then
            // the track 2 length byte and track 2 as hex. For a track 1 length of 20, track 1 is
            // bytes 4–23, the track 2 length sits at 24 and track 2 starts at 25.
            int type = PosPacketUtil.bytesToInt(uc.getBytesRange(2, 1));

            int track1Len = PosPacketUtil.bytesToInt(uc.getBytesRange(3, 1));

            byte[] track1Datas = uc.getBytesRange(4, track1Len);
            String track1 = new String(track1Datas);
            int track2Len = PosPacketUtil.bytesToInt(uc.getBytesRange(4 + track1Len, 1));
            byte[] datas = uc.getBytesRange(4 + track1Len + 1, track2Len);
            String track2 = PosPacketUtil.bytesToHex(datas);
            posService.b(type, track1, track2);
        } else if (uc.getHeaderE() == 8) {
            posService.b(-1, null, null);
        } else {
            posService.b(-1, null, null);
        }
    }

    public void handlePinBlockReply(ReaderTransport transport, String data, int code) {
        // Command 0x10/0x71. Failure of either kind passes null to k.
        transport.send(new PacketBuilder(0x10, 0x71, code, PosPacketUtil.hexToBytes(data)));
        ResponseReader uc = transport.receiveReply(code);
        if (!posService.a(uc)) {
            return;
        }

        Hashtable<String, String> pin = new Hashtable<String, String>();
        if (uc.getHeaderE() == 0) {
            // the two-byte field at offset 2 is read but not used
            PosPacketUtil.bytesToInt(uc.getBytesRange(2, 2));
            // The KSN length is at offset 4 and the KSN starts at 5. The byte at 5 + KSN length
            // gives the PIN block length, and the block follows it. With ksnLength 10, the KSN is
            // bytes 5–14, the block length sits at 15 and the block starts at 16.
            byte ksnLength = uc.byteAt(4);
            byte[] dukptDatas = uc.getBytesRange(5, ksnLength);
            String dukpt = PosPacketUtil.bytesToHex(dukptDatas);
            int pinOffset = ksnLength + 5;
            byte[] datas = uc.getBytesRange(pinOffset + 1, uc.byteAt(pinOffset));
            String pinBlock = PosPacketUtil.bytesToHex(datas);
            pin.put("pinKsn", dukpt);
            pin.put("pinBlock", pinBlock);
            posService.k(pin);
        } else if (uc.getHeaderE() == 8) {
            posService.k((Hashtable) null);
        } else {
            posService.k((Hashtable) null);
        }
    }

    /**
     * Sends an image in 64-byte blocks, each prefixed with a two-byte block number equal to the
     * byte offset divided by 16, then sends 0x40/0x10 to finish. A length that is not a multiple
     * of 256 is rejected with INPUT_INVALID_FORMAT before anything is sent. Since 256 is a
     * multiple of 64, every block is then full. A 256-byte image goes out as four blocks numbered
     * 0, 4, 8 and 12, and an empty array sends only the finishing command.
     */
    public void sendFirmware256(ReaderTransport transport, byte[] data) {
        byte[] sendDatas;
        int index = 0;
        int countSize = data.length;
        sendDatas = new byte[BLOCK_SIZE + 2];
        ResponseReader uc;
        int len = data.length;
        SdkLog.debug("len = " + len);
        if (len % 256 != 0) {
            posService.a(QPOSService.Error.INPUT_INVALID_FORMAT);
            return;
        }
        while (countSize > 0) {
            // When intToBytes gives two or more bytes, the first two are copied. Otherwise a zero
            // is placed first and the single byte second.
            if (PosPacketUtil.intToBytes(index / 16).length > 1) {
                sendDatas[0] = PosPacketUtil.intToBytes(index / 16)[0];
                sendDatas[1] = PosPacketUtil.intToBytes(index / 16)[1];
            } else {
                sendDatas[0] = 0x00;
                sendDatas[1] = PosPacketUtil.intToBytes(index / 16)[0];
            }

            // Copies exactly one block, moving index and countSize together, so the while loop
            // ends once countSize reaches zero.
            for (int i = 0; i < BLOCK_SIZE; i++) {
                sendDatas[i + 2] = data[index];
                index++;
                countSize--;
            }
            transport.send(new PacketBuilder(0x40, 0x00, 10, sendDatas));
            uc = transport.receiveReply(10);
            if (!posService.a(uc)) {
                return;
            }
            SdkLog.debug("countSize = " + len);
            SdkLog.debug("index = " + index);
        }
        transport.send(new PacketBuilder(0x40, 0x10, 180));
        uc = transport.receiveReply(180);
        if (!posService.a(uc)) {
            return;
        }
        SdkLog.debug("=======uc.getHeaderE()=" + uc.getHeaderE());
        // Finishing reply: header 0 means success, 1 fail, 3 packet verify error and 4 packet
        // length error. Any other value reports nothing.
        if (uc.getHeaderE() == 0) {
            posService.a(QPOSService.UpdateInformationResult.UPDATE_SUCCESS);
        } else if (uc.getHeaderE() == 1) {
            posService.a(QPOSService.UpdateInformationResult.UPDATE_FAIL);
        } else if (uc.getHeaderE() == 3) {
            posService.a(QPOSService.UpdateInformationResult.UPDATE_PACKET_VEFIRY_ERROR);
        } else if (uc.getHeaderE() == 4) {
            posService.a(QPOSService.UpdateInformationResult.UPDATE_PACKET_LEN_ERROR);
        }
    }

    public boolean performFirmwareUpdate(ReaderTransport transport, String data, int code) {
        // A fixed built-in block goes out through sendFirmware128 first. If that returns false,
        // UPDATE_FAIL is reported and nothing more is sent.
        if (!sendFirmware128(transport, PosPacketUtil.hexToBytes("FFFFFFFF0000002E000B0127FC0703300403020A02001E0127FC1A004F1700000000000000000000000000000000000000000000006EFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFF"))) {
            posService.a(QPOSService.UpdateInformationResult.UPDATE_FAIL);
            return false;
        }

        // Sends data as 0x40/0x11, then maps the header as sendFirmware256 does. The method
        // returns true once this reply passes posService.a, whatever the header value.
        transport.send(new PacketBuilder(0x40, 0x11, code, PosPacketUtil.hexToBytes(data)));
        ResponseReader uc = transport.receiveReply(code);
        if (!posService.a(uc)) {
            return false;
        }
        SdkLog.debug("=======uc.getHeaderE()=" + uc.getHeaderE());
        if (uc.getHeaderE() == 0) {
            posService.a(QPOSService.UpdateInformationResult.UPDATE_SUCCESS);
        } else if (uc.getHeaderE() == 1) {
            posService.a(QPOSService.UpdateInformationResult.UPDATE_FAIL);
        } else if (uc.getHeaderE() == 3) {
            posService.a(QPOSService.UpdateInformationResult.UPDATE_PACKET_VEFIRY_ERROR);
        } else if (uc.getHeaderE() == 4) {
            posService.a(QPOSService.UpdateInformationResult.UPDATE_PACKET_LEN_ERROR);
        }
        return true;
    }

    /**
     * Uses the same block loop as sendFirmware256, but with 128-byte blocks and no finishing
     * command. It returns false on a bad length or when a block's reply fails posService.a, and
     * true after the last block. A 384-byte image goes out as blocks numbered 0, 8 and 16; an
     * empty array returns true with nothing sent.
     */
    public boolean sendFirmware128(ReaderTransport transport, byte[] data) {
        byte[] sendDatas;
        int index = 0;
        int countSize = data.length;
        sendDatas = new byte[128 + 2];
        ResponseReader uc;
        int len = data.length;
        SdkLog.debug("len = " + len);
        if (len % 128 != 0) {
            posService.a(QPOSService.Error.INPUT_INVALID_FORMAT);
            return false;
        }
        while (countSize > 0) {
            if (PosPacketUtil.intToBytes(index / 16).length > 1) {
                sendDatas[0] = PosPacketUtil.intToBytes(index / 16)[0];
                sendDatas[1] = PosPacketUtil.intToBytes(index / 16)[1];
            } else {
                sendDatas[0] = 0x00;
                sendDatas[1] = PosPacketUtil.intToBytes(index / 16)[0];
            }

            for (int i = 0; i < 128; i++) {
                sendDatas[i + 2] = data[index];
                index++;
                countSize--;
            }
            transport.send(new PacketBuilder(0x40, 0x00, 30, sendDatas));
            uc = transport.receiveReply(10);
            if (!posService.a(uc)) {
                return false;
            }
            SdkLog.debug("countSize ======= " + len);
            SdkLog.debug("index ======= " + index);
        }
        return true;
    }

    /**
     * Sends a hex payload in chunks under 0x11/0x13. Each packet holds "0000", then p1, p2, a flag
     * byte (00 for intermediate chunks, 01 for the last), a length from intToLengthBytes, the
     * bytes carried from the previous reply, and the chunk. Only the final reply's hex reaches u.
     * A non-zero header on any reply gives u(null) and stops.
     */
    public void sendBlockedData(ReaderTransport transport, int p1, int p2, int p3, String data, int code) {
        byte[] all = PosPacketUtil.hexToBytes(data);
        int data_len = all.length;
        // bytes from the previous reply that are sent ahead of the next block
        String length = "";
        int start = 0;
        byte[] xml;
        ResponseReader uc;
        while (true) {
            // A block goes out with a 320-byte slice only while the bytes left exceed 320. A
            // payload of 700 bytes with nothing carried sends 320, then 320, then a final 60.
            if (data_len - start > 320) {
                xml = new byte[320];
                System.arraycopy(all, start, xml, 0, 320);

                String head = "0000";
                head += PosPacketUtil.bytesToHex(new byte[]{(byte) p1});
                head += PosPacketUtil.bytesToHex(new byte[]{(byte) p2});
                head += PosPacketUtil.bytesToHex(new byte[]{0x00});
                // Halving the carried hex length gives its byte count. The first chunk therefore
                // counts 320, and later ones count 320 + 8 = 328 once 8 bytes are carried.
                head += PosPacketUtil.bytesToHex(PosPacketUtil.intToLengthBytes(xml.length + length.length() / 2));
                head += length;
                head += PosPacketUtil.bytesToHex(xml);
                transport.send(new PacketBuilder(0x11, 0x13, code, PosPacketUtil.hexToBytes(head)));
                uc = transport.receiveReply(code);

                SdkLog.debug("---------send:" + head + "-----------------------------------");
                if (!posService.a(uc)) {
                    return;
                }
                if (uc.getHeaderE() == 0) {
                    // The first 8 bytes of each intermediate reply are kept as hex and go out
                    // ahead of the next chunk, the final chunk included.
                    length = PosPacketUtil.bytesToHex(uc.getBytesRange(0, 8));
                } else if (uc.getHeaderE() == 8) {
                    posService.u(null);
                    SdkLog.errorMessage(start + "-------------indexindexindexindex=================================");
                    return;

                } else {
                    posService.u(null);
                    SdkLog.errorMessage(start + "-------------indexindexindexindex=================================");
                    return;
                }
                start += 320;
                int logStart = start - 64;
                SdkLog.debug(logStart + "~" + (logStart + 63) + "-------------result:====" + length);
            } else {
                break;
            }
        }
        // The final packet takes whatever remains, from 0 to 320 bytes. A 640-byte payload sends
        // one intermediate chunk of 320, then a final chunk of 320, because 320 is not greater
        // than 320.
        xml = new byte[data_len - start];
        System.arraycopy(all, start, xml, 0, data_len - start);
        String head = "0000";
        head += PosPacketUtil.bytesToHex(new byte[]{(byte) p1});
        head += PosPacketUtil.bytesToHex(new byte[]{(byte) p2});
        head += PosPacketUtil.bytesToHex(new byte[]{(byte) 0x01});
        head += PosPacketUtil.bytesToHex(PosPacketUtil.intToLengthBytes(xml.length + length.length() / 2));
        head += length;
        head += PosPacketUtil.bytesToHex(xml);
        transport.send(new PacketBuilder(0x11, 0x13, code, PosPacketUtil.hexToBytes(head)));
        uc = transport.receiveReply(code);

        SdkLog.debug("---------send:" + head + "-----------------------------------");
        if (!posService.a(uc)) {
            return;
        }
        if (uc.getHeaderE() == 0) {
            String outStr = PosPacketUtil.bytesToHex(uc.getBytesRange(0, uc.getLength()));
            SdkLog.debug(start + "~" + (start + xml.length - 1) + "------result:====" + outStr);
            posService.u(outStr);

        } else if (uc.getHeaderE() == 8) {
            posService.u(null);

        } else {
            posService.u(null);
        }
    }

    public void handleRandomKeyReply(ReaderTransport transport, String data, int code) {
        // Command 0x16/0xD0. Failure passes null to a.
        transport.send(new PacketBuilder(0x16, 0xD0, code, PosPacketUtil.hexToBytes(data)));
        ResponseReader uc = transport.receiveReply(code);
        if (!posService.a(uc)) {
            return;
        }

        if (uc.getHeaderE() == 0) {
            HashMap<String, String> randomKeyMap = new HashMap<String, String>();

            // Layout: a 2-byte key length at offset 2, the key from 4, then a 1-byte check-value
            // length and the check value. With a key length of 16, the key is bytes 4–19, the
            // check length sits at 20 and the check value starts at 21. Both length fields are
            // also stored as raw hex beside their values.
            String randomKeyLen = PosPacketUtil.bytesToHex(uc.getBytesRange(2, 2));
            String randomKey = PosPacketUtil.bytesToHex(uc.getBytesRange(4, PosPacketUtil.bytesToInt(uc.getBytesRange(2, 2))));

            randomKeyMap.put("randomKeyLen", randomKeyLen);
            randomKeyMap.put("randomKey", randomKey);

            String randomKeyCheckValueLen = PosPacketUtil.bytesToHex(uc.getBytesRange(2 + 2 + PosPacketUtil.bytesToInt(uc.getBytesRange(2, 2)), 1));
            String randomKeyCheckValue = PosPacketUtil.bytesToHex(uc.getBytesRange(5 + PosPacketUtil.bytesToInt(uc.getBytesRange(2, 2)), PosPacketUtil.bytesToInt(uc.getBytesRange(2 + 2 + PosPacketUtil.bytesToInt(uc.getBytesRange(2, 2)), 1))));

            randomKeyMap.put("randomKeyCheckValueLen", randomKeyCheckValueLen);
            randomKeyMap.put("randomKeyCheckValue", randomKeyCheckValue);

            posService.a(randomKeyMap);
        } else if (uc.getHeaderE() == 8) {
            posService.a((HashMap) null);
        } else {
            posService.a((HashMap) null);
        }
    }

    public void handleTrackData(ReaderTransport transport, int code) {
        // Sends 0x10/0x30 with no payload. Success reports MCR with the filled table; any non-zero
        // header reports BAD_SWIPE with an empty table.
        transport.send(new PacketBuilder(0x10, 0x30, code));
        ResponseReader uc = transport.receiveReply(code);
        if (!posService.a(uc)) {
            return;
        }
        Hashtable<String, String> decodeData = new Hashtable<String, String>();
        if (uc.getHeaderE() == 0) {
            // Layout: a type byte at 0, then three length-prefixed fields decoded as text. For a
            // first field of 10 bytes, that field spans 2–11, the second length is at 12 and the
            // second field starts at 13.
            int type = PosPacketUtil.bytesToInt(uc.getBytesRange(0, 1));
            int formatID_track1Len = PosPacketUtil.bytesToInt(uc.getBytesRange(0 + 1, 1));
            byte[] formatID_track1Datas = uc.getBytesRange(0 + 2, formatID_track1Len);
            String formatID = new String(formatID_track1Datas);
            int track2Len = PosPacketUtil.bytesToInt(uc.getBytesRange(0 + 2 + formatID_track1Len, 1));
            byte[] track_2Datas = uc.getBytesRange(0 + 2 + formatID_track1Len + 1, track2Len);
            String track_2 = new String(track_2Datas);
            int maskedPAN_trac3Len = PosPacketUtil.bytesToInt(uc.getBytesRange(0 + 2 + formatID_track1Len + 1 + track2Len, 1));
            byte[] maskedPAN_trac3Datas = uc.getBytesRange(0 + 2 + formatID_track1Len + 1 + track2Len + 1, maskedPAN_trac3Len);
            String maskedPAN_trac3 = new String(maskedPAN_trac3Datas);

            decodeData.put("formatID", "FF");
            decodeData.put("type", type + "");
            decodeData.put("formatID", "FF");
            decodeData.put("encTrack1", formatID);
            decodeData.put("encTrack2", track_2);
            decodeData.put("encTrack3", maskedPAN_trac3);

            posService.a(QPOSService.DoTradeResult.MCR, decodeData);
        } else if (uc.getHeaderE() == 8) {
            posService.a(QPOSService.DoTradeResult.BAD_SWIPE, decodeData);
        } else {
            posService.a(QPOSService.DoTradeResult.BAD_SWIPE, decodeData);
        }
    }

    /**
     * Builds the payload as a one-byte operation code plus data: 06 for getEmv, 01 for Clear, 02
     * for Add, 03 for Delete and 04 for AttainList. Any other mode, update included, sends an
     * empty payload under 0x17/0xA1. The reply is returned unchecked, but AttainList and getEmv
     * replies are saved into aidList and emvData first.
     */
    public ResponseReader sendEmvCommand(ReaderTransport transport, QPOSService.EMVDataOperation mode, String data) {
        String type = "";
        if (mode == QPOSService.EMVDataOperation.getEmv) {
            type = "06" + data;
        } else {
            switch (mode) {
                case Clear:
                    type = "01";
                    break;
                case Add:
                    type = "02" + data;
                    break;
                case Delete:
                    type = "03" + data;
                    break;
                case AttainList:
                    type = "04";
                    break;
                default:
                    break;
            }
        }

        transport.send(new PacketBuilder(0x17, 0xA1, 10, PosPacketUtil.hexToBytes(type)));
        ResponseReader uc = transport.receiveReply(10);

        if (mode == QPOSService.EMVDataOperation.AttainList) {
            aidList = PosPacketUtil.bytesToHex(uc.getBytesRange(0, uc.getLength()));
            // the first byte is the entry count; masked entries are removed and the count lowered
            String beforeSubStr = aidList.substring(0, 2);
            // The loop runs once per hex character of the list; each pass removes one masked entry
            // and lowers the count by one.
            for (int i = 0; i < aidList.length(); i++) {
                // An entry equal to this pattern counts as masked. Each removal lowers the count,
                // so a list starting "03" with one matching entry becomes "02" followed by the
                // other entries. Counts below 16 get a leading zero so the count stays two hex
                // characters.
                String str = "1000000000000000000000000000000000";
                if (aidList.contains(str)) {
                    int numBefore = Integer.parseInt(beforeSubStr, 16);
                    int numAfter = numBefore - 1;
                    String afterSubStrZhezhao = aidList.replaceFirst(str, "");
                    if (numAfter < 16) {
                        beforeSubStr = "0" + Integer.toHexString(numAfter).toUpperCase();
                    } else {
                        beforeSubStr = Integer.toHexString(numAfter).toUpperCase();
                    }
                    aidList = afterSubStrZhezhao;
                }
            }

            // The rebuilt count replaces the first two characters of what remains of the list.
            aidList = beforeSubStr + aidList.substring(2);
        }
        if (mode == QPOSService.EMVDataOperation.getEmv) {
            emvData = PosPacketUtil.bytesToHex(uc.getBytesRange(0, uc.getLength()));
            SdkLog.debug("aidEmvData" + emvData);
        }

        return uc;
    }

    /**
     * Same as sendEmvCommand but sent with sub-command 0xA0. Here update maps to 05 followed by
     * data, and getEmv is handled inside the switch. The AID-list masking and the field updates
     * work the same way as in sendEmvCommand.
     */
    public ResponseReader sendEmvOperation(ReaderTransport transport, QPOSService.EMVDataOperation mode, String data) {
        String type = "";
        switch (mode) {
            case Clear:
                type = "01";
                break;
            case Add:
                type = "02" + data;
                break;
            case Delete:
                type = "03" + data;
                break;
            case AttainList:
                type = "04";
                break;
            case update:
                type = "05" + data;
                break;
            case getEmv:
                type = "06" + data;
                break;
            default:
                break;
        }
        transport.send(new PacketBuilder(0x17, 0xA0, 10, PosPacketUtil.hexToBytes(type)));
        ResponseReader uc = transport.receiveReply(10);

        if (mode == QPOSService.EMVDataOperation.AttainList) {
            aidList = PosPacketUtil.bytesToHex(uc.getBytesRange(0, uc.getLength()));

            String beforeSubStr = aidList.substring(0, 2);
            for (int i = 0; i < aidList.length(); i++) {
                String str = "1000000000000000000000000000000000";
                if (aidList.contains(str)) {
                    int numBefore = Integer.parseInt(beforeSubStr, 16);
                    int numAfter = numBefore - 1;
                    String afterSubStrZhezhao = aidList.replaceFirst(str, "");
                    if (numAfter < 16) {
                        beforeSubStr = "0" + Integer.toHexString(numAfter).toUpperCase();
                    } else {
                        beforeSubStr = Integer.toHexString(numAfter).toUpperCase();
                    }
                    aidList = afterSubStrZhezhao;
                }
            }
            aidList = beforeSubStr + aidList.substring(2);
        }
        if (mode == QPOSService.EMVDataOperation.getEmv) {
            emvData = PosPacketUtil.bytesToHex(uc.getBytesRange(0, uc.getLength()));
        }

        return uc;
    }


}
