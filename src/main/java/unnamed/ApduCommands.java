/*
 * Builds hex commands for key blocks, device info, card data, record reads and a reset
 * confirmation, wraps them in PacketBuilder frames and parses replies from a ReaderTransport. Each
 * request is one send followed by one blocking receiveReply; the type-15 key path repeats this
 * once per chunk. Every method stops as soon as posService.a returns false for a reply. The two
 * key-block methods share the same input checks and command layout; processKeyBlocks hands its
 * results to posService.c, while buildKeyBlocks returns them.
 */
package unnamed;

import com.dspread.xnpos.QPOSService;
import com.dspread.xnpos.ReaderTransport;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Sends key-loading and card APDUs to the reader through a ReaderTransport core and reports results to the
 * QPOSService callbacks or to the caller.
 */
public class ApduCommands {

    /**
     * Only sets posService; every method below calls it for each reply, so it must be non-null
     * before any call.
     */
    public ApduCommands(QPOSService posService) {
        this.posService = posService;
    }

    /**
     * Public and shared by all methods, so replacing it changes where later calls report.
     */
    public QPOSService posService;

    /**
     * Converts the hex APDU to bytes, sends it with the fixed arguments 22, 192 and 10, and
     * returns the next reply read with receiveReply(10); both key-block methods send every command
     * through here.
     */
    private ResponseReader sendCommand(ReaderTransport posCore, String apdu) {
        posCore.send(new PacketBuilder(22, 192, 10, PosPacketUtil.hexToBytes(apdu)));
        return posCore.receiveReply(10);
    }

    /**
     * Walks keys in insertion order, sends one or more commands per entry and collects one hex
     * result per key id. If every entry succeeds, the map (empty for an empty keys map) goes to
     * posService.c. An invalid entry or unknown type passes INPUT_INVALID_FORMAT to posService.a
     * and returns without calling c, even if earlier keys were already sent. A non-9000 status
     * passes APDU_ERROR, stores that key's data with the status appended and calls c with the
     * partial map.
     */
    public void processKeyBlocks(ReaderTransport posCore, LinkedHashMap<Integer, String[]> keys) {
        // LinkedHashMap keeps results in the order the keys were sent.
        LinkedHashMap<Integer, String> rsapinBlockMap = new LinkedHashMap<Integer, String>();
        for (Map.Entry<Integer, String[]> entry : keys.entrySet()) {
            Integer keyid = entry.getKey();
            SdkLog.error("key: " + keyid);
            String[] keyparams = entry.getValue();
            String str1;
            // Each value must be exactly {type, index, value}; a null array or any other length
            // stops the whole run.
            if (keyparams == null || keyparams.length != 3) {
                posService.a(QPOSService.Error.INPUT_INVALID_FORMAT);
                return;
            }
            String keyType = keyparams[0];
            // The two-character type selects the branch below.
            if (keyType == null || "".equals(keyType) || keyType.length() != 2) {
                posService.a(QPOSService.Error.INPUT_INVALID_FORMAT);
                return;
            }
            String keyIndex = keyparams[1];
            // The index goes into every command for this key, so its 14 characters fix the prefix
            // length.
            if (keyIndex == null || "".equals(keyIndex) || keyIndex.length() != 14) {
                posService.a(QPOSService.Error.INPUT_INVALID_FORMAT);
                return;
            }
            String keyValue = keyparams[2];
            // An even length keeps whole bytes for hexToBytes; the typed branches tighten this
            // further.
            if (keyValue == null || "".equals(keyValue) || keyValue.length() % 2 != 0) {
                posService.a(QPOSService.Error.INPUT_INVALID_FORMAT);
                return;
            }
            // Every command for this key starts with type, index and "80"; for example, a
            // 2-character type and 14-character index give an 18-character prefix.
            String apdu = keyType + keyIndex + "80";
            // FE: the value is appended directly and one command is sent; the whole reply,
            // including its last two bytes, is stored without a status check.
            if ("FE".equals(keyType)) {
                apdu += keyValue;
                ResponseReader response1 = sendCommand(posCore, apdu);
                if (!posService.a(response1)) {
                    return;
                }
                str1 = PosPacketUtil.bytesToHex(response1.getBytesRange(0, response1.getLength()));
                rsapinBlockMap.put(keyid, str1);
            } else if ("13".equals(keyType) || "14".equals(keyType) || "80".equals(keyType)) {
                // Adds the rule that the length must be a multiple of 16 hex characters, so the
                // value is whole 8-byte blocks.
                if (keyValue == null || "".equals(keyValue) || keyValue.length() % 16 != 0) {
                    posService.a(QPOSService.Error.INPUT_INVALID_FORMAT);
                    return;
                }
                apdu += "80FA0000";
                // Appends the value's byte count; for example, a 32-character value gives 16,
                // converted by intToHexByte.
                apdu += PosPacketUtil.bytesToHex(PosPacketUtil.intToHexByte(keyValue.length() / 2));
                apdu += keyValue;
                ResponseReader response1 = sendCommand(posCore, apdu);
                if (!posService.a(response1)) {
                    return;
                }
                // All but the last two reply bytes are data, and the last two are the status word.
                str1 = PosPacketUtil.bytesToHex(response1.getBytesRange(0, response1.getLength() - 2));
                String sw = PosPacketUtil.bytesToHex(response1.getBytesRange(response1.getLength() - 2, 2));
                // On failure the partial map, including this key's data followed by its status,
                // still reaches posService.c after APDU_ERROR.
                if (!"9000".equals(sw)) {
                    posService.a(QPOSService.Error.APDU_ERROR);
                    rsapinBlockMap.put(keyid, str1 + sw);
                    posService.c(rsapinBlockMap);
                    return;
                }
                rsapinBlockMap.put(keyid, str1);
            } else if ("15".equals(keyType)) {
                // Same 8-byte block rule as types 13, 14 and 80.
                if (keyValue == null || "".equals(keyValue) || keyValue.length() % 16 != 0) {
                    posService.a(QPOSService.Error.INPUT_INVALID_FORMAT);
                    return;
                }
                // thêm 16 ký tự 0 vào trước keyValue
                keyValue = "0000000000000000" + keyValue;
                String res = "";
                // length counts the remaining hex characters and k is where the next chunk starts;
                // each pass sends at most 256 characters (128 bytes).
                int length = keyValue.length();
                int k = 0;
                // Example: a 32-character value becomes 48 after padding and goes out as one
                // 24-byte chunk; a 512-character value becomes 528 and goes out as chunks of 256,
                // 256 and 16 characters.
                for (int i = 0; length > 0; i++) {
                    SdkLog.error(">>>>>>>>>>>>>>>>>>>>>>>>>: " + i);
                    int len = 0;
                    if (length > 256) {
                        len = 256;
                    } else {
                        len = length;
                    }
                    apdu = keyType + keyIndex + "80";
                    apdu += "80FA";
                    // The byte after 80FA is 05 on the first chunk and 01 on every later chunk,
                    // followed by 00.
                    if (i == 0) {
                        apdu += "05";
                    } else {
                        apdu += "01";
                    }
                    apdu += "00";
                    int end = k + len;
                    String ssss = keyValue.substring(k, end);
                    // Each chunk carries its own byte count, len / 2.
                    apdu += PosPacketUtil.bytesToHex(PosPacketUtil.intToHexByte(len / 2));
                    apdu += ssss;
                    SdkLog.info(">>>>ssss:  " + ssss);
                    SdkLog.info(">>>>str:  " + apdu);
                    ResponseReader response1 = sendCommand(posCore, apdu);
                    if (!posService.a(response1)) {
                        return;
                    }
                    // Only the last chunk's data is kept; earlier replies are checked for 9000 and
                    // then overwritten.
                    str1 = PosPacketUtil.bytesToHex(response1.getBytesRange(0, response1.getLength() - 2));
                    String sw = PosPacketUtil.bytesToHex(response1.getBytesRange(response1.getLength() - 2, 2));
                    if (!"9000".equals(sw)) {
                        posService.a(QPOSService.Error.APDU_ERROR);
                        rsapinBlockMap.put(keyid, str1 + sw);
                        posService.c(rsapinBlockMap);
                        return;
                    }
                    length -= len;
                    k = end;
                    // length reaches exactly zero on the last chunk because len never exceeds
                    // length.
                    if (length == 0) {
                        res = str1;
                        break;
                    }
                }
                SdkLog.info(">>>>res:  " + res);
                // The final reply data must be exactly 16 hex characters (8 bytes), and only its
                // first 8 characters (4 bytes) are stored; any other result goes to the map as is,
                // with APDU_ERROR.
                if (res == null || "".equals(res) || res.length() != 16) {
                    posService.a(QPOSService.Error.APDU_ERROR);
                    rsapinBlockMap.put(keyid, res);
                    posService.c(rsapinBlockMap);
                    return;
                }
                rsapinBlockMap.put(keyid, res.substring(0, 8));
            } else {
                posService.a(QPOSService.Error.INPUT_INVALID_FORMAT);
                return;
            }
        }
        posService.c(rsapinBlockMap);
    }
    
    /**
     * Uses the same checks, commands and chunking as processKeyBlocks but returns the map instead
     * of calling posService.c. Any invalid entry, unknown type, false from posService.a, non-9000
     * status or wrong-length type-15 result returns null. That null drops the results for keys
     * already sent; an empty keys map returns an empty map.
     */
    public LinkedHashMap<Integer, String> buildKeyBlocks(ReaderTransport posCore, LinkedHashMap<Integer, String[]> keys) {
        LinkedHashMap<Integer, String> rsapinBlockMap = new LinkedHashMap<Integer, String>();
        for (Map.Entry<Integer, String[]> entry: keys.entrySet()) {
            Integer keyid = entry.getKey();
            SdkLog.error("key: " + keyid);
            String[] keyparams = entry.getValue();
            String str1;
            if (keyparams == null || keyparams.length != 3) {
                return null;
            }
            String keyType = keyparams[0];
            if (keyType == null || "".equals(keyType) || keyType.length() != 2) {
                
                return null;
            }
            String keyIndex = keyparams[1];
            if (keyIndex == null || "".equals(keyIndex) || keyIndex.length() != 14) {
                
                return null;
            }
            String keyValue = keyparams[2];
            if (keyValue == null || "".equals(keyValue) || keyValue.length()%2 != 0) {
                
                return null;
            }
            
            String apdu = keyType+keyIndex+"80";
            if ("FE".equals(keyType)) {
            	apdu+=keyValue;
            	ResponseReader response1 = sendCommand(posCore, apdu);
                if(!posService.a(response1)) return null;

                str1 = PosPacketUtil.bytesToHex(response1.getBytesRange(0, response1.getLength()));
                rsapinBlockMap.put(keyid, str1);
            }else if ("13".equals(keyType)||"14".equals(keyType)||"80".equals(keyType)) {
                if (keyValue == null || "".equals(keyValue) || keyValue.length()%16 != 0) {
                    
                    return null;
                }
                apdu+="80FA0000";
                apdu+=PosPacketUtil.bytesToHex(PosPacketUtil.intToHexByte(keyValue.length()/2));
                apdu+=keyValue;
            	ResponseReader response1 = sendCommand(posCore, apdu);
                if(!posService.a(response1)) return null;

                str1 = PosPacketUtil.bytesToHex(response1.getBytesRange(0, response1.getLength()-2));
                String sw = PosPacketUtil.bytesToHex(response1.getBytesRange(response1.getLength()-2, 2));
                // No APDU_ERROR is reported and no partial map is kept here; a failed status shows
                // only as null.
                if(!"9000".equals(sw)) return null;
                rsapinBlockMap.put(keyid, str1);
            }else if ("15".equals(keyType)) {
                if (keyValue == null || "".equals(keyValue) || keyValue.length()%16 != 0) {
                    
                    return null;
                }
                // thêm 16 ký tự 0 vào trước keyValue
                keyValue = "0000000000000000" + keyValue;
                String res = "";
                int length = keyValue.length();
                int k = 0;
                // Chunks the padded value exactly as processKeyBlocks does: at most 256 characters
                // per command, 05 on the first chunk and 01 after.
                for(int i=0;length > 0;i++) {
                	SdkLog.error(">>>>>>>>>>>>>>>>>>>>>>>>>: "+i);
                	int len = 0;
                	if(length > 256) len = 256;
                	else len = length;
                	apdu = keyType+keyIndex+"80";
                	apdu+="80FA";
                	if(i==0)apdu+="05";
                	else apdu+="01";
                	apdu+="00";
                	int end = k + len;
                	String ssss = keyValue.substring(k, end);
                    apdu+=PosPacketUtil.bytesToHex(PosPacketUtil.intToHexByte(len/2));
                    apdu+=ssss;
                    SdkLog.info(">>>>ssss:  "+ssss);
                    SdkLog.info(">>>>str:  "+apdu);
                	ResponseReader response1 = sendCommand(posCore, apdu);
                    if(!posService.a(response1)) return null;
                    str1 = PosPacketUtil.bytesToHex(response1.getBytesRange(0, response1.getLength()-2));
                    String sw = PosPacketUtil.bytesToHex(response1.getBytesRange(response1.getLength()-2, 2));
                    if(!"9000".equals(sw)) return null;
                    length -= len;
                    k = end;
                    if(length ==0) {
                    	res=str1;
                    	break;
                    }
                }
                SdkLog.info(">>>>res:  "+res);
                // Keeps the first 8 characters of the 16-character final data, as processKeyBlocks
                // does.
                if(res==null||"".equals(res)||res.length()!=16) return null;
                rsapinBlockMap.put(keyid, res.substring(0, 8));
            }else {
            	
            	return null;
            }
        }
        
        return rsapinBlockMap;
    }

    /**
     * Reads the reply as a flag in byte 0, ten bytes from offset 1 reported as ip in hex, byte 11
     * as port, and byte 12 as the length of the dns bytes starting at offset 13.
     */
    public void readDeviceInfo(ReaderTransport posCore) {
        posCore.send(new PacketBuilder(22, 96, 30));
        ResponseReader response = posCore.receiveReply(30);
        if (!posService.a(response)) return;
        // A zero flag reports false with null ip and dns and port 0.
        if (response.byteAt(0) == 0) {
            posService.a(false, null, null, 0);
            return;
        }
        String ip = PosPacketUtil.bytesToHex(response.getBytesRange(1, 10));
        // port is a single byte widened to the int argument.
        byte port = response.byteAt(11);
        String dns = PosPacketUtil.bytesToHex(response.getBytesRange(13, response.byteAt(12)));
        posService.a(true, ip, dns, port);
    }

    /**
     * Sends the hex command with 112 and 30, then decodes the reply. Byte 0 picks the length rule,
     * byte 1 becomes sw1 and byte 2 sw2, which is the number of data bytes read from offset 3.
     */
    public void readCardData(ReaderTransport posCore, String command) {
        posCore.send(new PacketBuilder(22, 112, 30, PosPacketUtil.hexToBytes(command)));
        ResponseReader response = posCore.receiveReply(30);
        if (!posService.a(response)) return;

        int statusWordLen = PosPacketUtil.bytesToInt(new byte[]{response.byteAt(0)});
        // A zero in byte 0 means no data: reports false, null and 0.
        if (statusWordLen == 0) {
            posService.a(false, null, 0);
            return;
        }
        int sw1 = PosPacketUtil.bytesToInt(new byte[]{response.byteAt(1)});
        int sw2 = PosPacketUtil.bytesToInt(new byte[]{response.byteAt(2)});
        // 17 adds 255 to both values and 18 only to sw2; for example, byte 0 = 18 with byte 2
        // converting to 16 gives sw2 = 271, so 271 bytes are read from offset 3.
        if (statusWordLen == 17){
            sw1 +=255;
            sw2 +=255;
        }else if(statusWordLen == 18) {
            sw2 +=255;
        }
        String str = PosPacketUtil.bytesToHex(response.getBytesRange(3, sw2));
        posService.a(true, str, sw1);
    }

    /**
     * Works like readCardData, but passes recordIndex where readCardData passes 30, still waits
     * with receiveReply(30), and returns the data hex instead of reporting it. Returns null when
     * posService.a rejects the reply or byte 0 is zero.
     */
    public String readRecord(ReaderTransport posCore, String command, int recordIndex) {
        posCore.send(new PacketBuilder(22, 112, recordIndex, PosPacketUtil.hexToBytes(command)));
        ResponseReader response = posCore.receiveReply(30);
        if (!posService.a(response)) return null;

        int statusWordLen = PosPacketUtil.bytesToInt(new byte[]{response.byteAt(0)});
        if (statusWordLen == 0) return null;
        int sw1 = PosPacketUtil.bytesToInt(new byte[]{response.byteAt(1)});
        int sw2 = PosPacketUtil.bytesToInt(new byte[]{response.byteAt(2)});
        // Both 17 and 18 add 255 to sw2 only, unlike readCardData, where 17 also raises sw1.
        if (statusWordLen == 17 || statusWordLen == 18) sw2 += 255;
        String str = PosPacketUtil.bytesToHex(response.getBytesRange(3, sw2));
        SdkLog.info("sendApdu ----3");
        return str;
    }

    /**
     * Sends a frame with 22, 128 and 10 and no payload; once posService.a accepts the reply,
     * posService.p(true) is called without reading the reply's content.
     */
    public void confirmDeviceReset(ReaderTransport posCore) {
        posCore.send(new PacketBuilder(22, 128, 10));
        ResponseReader response = posCore.receiveReply(10);
        if (!posService.a(response)) return;
        posService.p(true);
    }
}
