/*
 * Sends commands to a card reader over a ReaderTransport, waits for each reply and turns the reply
 * bytes into flags, strings or Hashtables that are handed to posService. Each public handler calls
 * a private sender that packs its parameters into a PacketBuilder with two command bytes and a
 * wait value, then calls receiveReply. The handler then returns early unless posService.a returns
 * true for that reply. Most reply bodies are walked as a run of fields, each a one-byte length
 * followed by that many bytes, with optional fields read only while bytes remain. Session-key
 * generation also decrypts a PIN block with DES and re-encrypts it with RSA-OAEP under a public
 * key that the device returns. The public fields carry values from a sender to its handler and
 * between calls, so one instance holds state across requests.
 */
package unnamed;

import com.dspread.xnpos.QPOSService;
import com.dspread.xnpos.ReaderTransport;

import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.Security;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.RSAPublicKeySpec;
import java.util.Hashtable;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.ShortBufferException;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

/**
 * QPOS 指令的发送与应答解析
 */
public class QposCommands {

    /**
     * Every handler stops unless posService.a returns true for the reply, and every parsed result
     * is passed to one of this object's methods.
     */
    public QPOSService posService;

    /**
     * Set by sendTransactionByIndex to the id of the most recent GetOne or ClearOne request.
     */
    public int pendingIndex = 0;
    // 解密会话数据用的 DES 密钥（占位）
    public byte[] desKey = {(byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00,
            (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00};

    /**
     * The four session-key fields are filled by generateSessionKeys: the PIN pair when
     * posService.v() is true, the data-card pair otherwise. Because the result table always reads
     * all four fields, values stored by an earlier call appear in later tables.
     */
    public String enPinKey = "";
    public String enDataCardKey = "";
    public String enPinKcvKey = "";
    public String enKcvDataCardKey = "";
    /**
     * Holds the text decoded from the first length-prefixed field of the last successful
     * session-key reply.
     */
    public String rsaReginString = "";
    public String spareString = "";
    /**
     * Two hex characters taken from the second-to-last byte of the last GetAll reply;
     * handleTransactionResult passes this to posService.B.
     */
    public String allData = "";
    /**
     * Two hex characters from byte 10 of the last GetOne or GetOneByBatchID reply; this value
     * picks the card-result branch. A failed request returns before overwriting it, so the
     * previous value can remain.
     */
    public String oneData = "";
    /**
     * Hex of the last reply body from handleEncryptedDataResult, stored whether or not the device
     * reported success.
     */
    public String lastResponse = "";

    public QposCommands(QPOSService posService) {
        this.posService = posService;
    }

    /**
     * Sends command 0x11/0x40 with no parameters and passes the same value 5 to the packet and to
     * receiveReply.
     */
    private ResponseReader queryKsn(ReaderTransport channel){
        channel.send(new PacketBuilder(0x11,0x40,5));
        return channel.receiveReply(5);}

    /**
     * 发送开关命令
     * @param channel
     * @param tag
     */
    private ResponseReader sendSwitchCommand(ReaderTransport channel,int tag){
        // Pads the tag to two hex digits after the fixed prefix "00C8". For example, tag 5 gives
        // "00C805" and tag 0x1A gives "00C81A".
        String tagStr = "";
        if (tag >= 0 && tag < 16) {
            tagStr = "00C80" + Integer.toHexString(tag);
        } else {
            tagStr = "00C8" + Integer.toHexString(tag);
        }
        channel.send(new PacketBuilder(0x17,0x90,10, PosPacketUtil.hexToBytes(tagStr)));
        return channel.receiveReply(10);

    }

    /**
     * 查询键盘开关
     * @param channel
     * @param tag
     */
    private ResponseReader sendCheckCommand(ReaderTransport channel,int tag){
        // The caller's tag is used both as the packet's third argument and as the receiveReply
        // wait value.
        channel.send(new PacketBuilder(0x17,0x70,tag));
        return channel.receiveReply(tag);

    }

    /**
     * 读取PSAM ID,TERMINAL ID
     */
    private ResponseReader sendPosIdQuery(ReaderTransport channel,int tag){
        // Sends command 0x10/0x00 with no body, and its reply is parsed by both readPosInfo and
        // parsePosInfo.
        channel.send(new PacketBuilder(0x10,0x00,tag));
        return channel.receiveReply(tag);
    }

    private ResponseReader sendKeySetting(ReaderTransport channel,int intValue){
        String tag = Integer.toHexString(intValue);
        byte[] tagB = new byte[4];
        // Right-aligns the bytes from intToHexByte into a four-byte field, with zeros in the
        // leading bytes. For example, a two-byte result {0x01, 0x00} becomes 00 00 01 00. A result
        // longer than four bytes keeps only its first four.
        byte[] b = PosPacketUtil.intToHexByte(intValue);
        if (b.length <= 4) {
            if (b.length == 4) {
                tagB[0] = b[0];
                tagB[1] = b[1];
                tagB[2] = b[2];
                tagB[3] = b[3];
            } else if (b.length == 3) {
                tagB[0] = 0;
                tagB[1] = b[0];
                tagB[2] = b[1];
                tagB[3] = b[2];
            } else if (b.length == 2) {
                tagB[0] = 0;
                tagB[1] = 0;
                tagB[2] = b[0];
                tagB[3] = b[1];
            } else if (b.length == 1) {
                tagB[0] = 0;
                tagB[1] = 0;
                tagB[2] = 0;
                tagB[3] = b[0];
            }
        }else{
            tagB[0] = b[0];
            tagB[1] = b[1];
            tagB[2] = b[2];
            tagB[3] = b[3];
        }
        // Sends the four-byte field as the body of command 0x22/0x70.
        channel.send(new PacketBuilder(0x22,0x70,5,tagB));
        return channel.receiveReply(5);
    }

    private ResponseReader sendKeySettingExtended(ReaderTransport channel,int intValue){
        String tag = Integer.toHexString(intValue);
        byte[] tagB = new byte[4];
        // Builds the same right-aligned four-byte field as sendKeySetting, but sends it under
        // command 0x22/0x90.
        byte[] b = PosPacketUtil.intToHexByte(intValue);
        if (b.length <= 4) {
            if (b.length == 4) {
                tagB[0] = b[0];
                tagB[1] = b[1];
                tagB[2] = b[2];
                tagB[3] = b[3];
            } else if (b.length == 3) {
                tagB[0] = 0;
                tagB[1] = b[0];
                tagB[2] = b[1];
                tagB[3] = b[2];
            } else if (b.length == 2) {
                tagB[0] = 0;
                tagB[1] = 0;
                tagB[2] = b[0];
                tagB[3] = b[1];
            } else if (b.length == 1) {
                tagB[0] = 0;
                tagB[1] = 0;
                tagB[2] = 0;
                tagB[3] = b[0];
            }
        }else{
            tagB[0] = b[0];
            tagB[1] = b[1];
            tagB[2] = b[2];
            tagB[3] = b[3];
        }
        channel.send(new PacketBuilder(0x22,0x90,10,tagB));
        return channel.receiveReply(5);
    }

    private ResponseReader sendBypassMode(ReaderTransport channel,int intValue){
        byte[] tagB = new byte[2];
        // Builds a two-byte field: a one-byte result is left-padded with 0x00, and a longer result
        // keeps its first two bytes.
        byte[] b = PosPacketUtil.intToHexByte(intValue);
        if (b.length > 1) {
            tagB[0] = b[0];
            tagB[1] = b[1];
        }else{
            tagB[0] = 0x00;
            tagB[1] = b[0];
        }
        // Sends command 0x20/0xd0, and queryEncryptionFlag reports only whether posService.a
        // accepted the reply.
        channel.send(new PacketBuilder(0x20,0xd0,5,tagB));
        return channel.receiveReply(5);
    }

    /**
     * 读取键盘状态：是否开启
     */
    public boolean queryKeyboardMode(ReaderTransport channel , int tag) {
        // The whole reply body is compared as hex. Only exactly "00" or "01" reaches posService.n.
        // Any other body, including a longer one, returns false without calling it.
        ResponseReader uc = sendCheckCommand(channel,tag);
        if (!posService.a(uc))
            return false;
        String returnStr = PosPacketUtil.bytesToHex(uc.getBytesRange(0,uc.getLength()));

        if(returnStr.equals("00")){
            posService.n(false);
            return false;
        } else if(returnStr.equals("01")){
            posService.n(true);
            return true;
        }
        return false;
    }

    public void readPosInfo(ReaderTransport channel,int timeOut) {
        ResponseReader uc = sendPosIdQuery(channel,timeOut);
        if (!posService.a(uc))
            return;
        // Each field is read the same way: index += 1 steps past its length byte, the value starts
        // at index with length byteAt(index - 1), and index then moves past the value. For
        // example, the body 02 AA BB 01 CC gives psamId "AABB" (index 0→1→3), then posId "CC"
        // (index 4→5).
        int index = 0;
        String posId;
        String psamId;
        String merchantId;
        String vendorCode;
        String deviceNumber = "";
        String psamNo = "";
        String csn;
        String tmk0,tmk1,tmk2,tmk3,tmk4;
        int len = uc.getLength();
        SdkLog.debug("pos id : "+PosPacketUtil.bytesToHex(uc.getBytesRange(0,uc.getLength())));
        index += 1;
        psamId = PosPacketUtil.bytesToHex(uc.getBytesRange(index, uc.byteAt(index - 1)));
        index += uc.byteAt(index - 1);
        index += 1;
        posId = PosPacketUtil.bytesToHex(uc.getBytesRange(index, uc.byteAt(index - 1)));
        index += uc.byteAt(index - 1);
        index += 1;
        merchantId = new String(uc.getBytesRange(index, uc.byteAt(index - 1)));
        index += uc.byteAt(index - 1);
        index += 1;
        vendorCode = new String(uc.getBytesRange(index, uc.byteAt(index - 1)));
        index += uc.byteAt(index - 1);

        // The optional groups follow in a fixed order, each read only while index < len:
        // deviceNumber and psamNo together, then csn, then all five tmk statuses, then the
        // keyboard flag, then the MAC. A group that is absent leaves its values as "".
        if(index<len){
            index += 1;
            deviceNumber = new String(uc.getBytesRange(index, uc.byteAt(index - 1)));
            index += uc.byteAt(index - 1);
            index += 1;
            psamNo = new String(uc.getBytesRange(index, uc.byteAt(index - 1)));
            index += uc.byteAt(index - 1);
        }
        if(index<len){
            index += 1;
            csn = PosPacketUtil.bytesToHex(uc.getBytesRange(index, uc.byteAt(index - 1)));
            index += uc.byteAt(index - 1);
        } else {
            csn = "";
        }

        // All five tmk status fields are read as a single group, so the device must send all five
        // or none.
        if(index<len){
            index += 1;
            tmk0 = PosPacketUtil.bytesToHex(uc.getBytesRange(index, (int) uc.byteAt(index - 1)));
            index += uc.byteAt(index - 1);

            index += 1;
            tmk1 = PosPacketUtil.bytesToHex(uc.getBytesRange(index, (int) uc.byteAt(index - 1)));
            index += uc.byteAt(index - 1);

            index += 1;
            tmk2 = PosPacketUtil.bytesToHex(uc.getBytesRange(index, (int) uc.byteAt(index - 1)));
            index += uc.byteAt(index - 1);

            index += 1;
            tmk3 = PosPacketUtil.bytesToHex(uc.getBytesRange(index, (int) uc.byteAt(index - 1)));
            index += uc.byteAt(index - 1);

            index += 1;
            tmk4 = PosPacketUtil.bytesToHex(uc.getBytesRange(index, (int) uc.byteAt(index - 1)));
            index += uc.byteAt(index - 1);

        }else{
            tmk0 = "";
            tmk1 = "";
            tmk2 = "";
            tmk3 = "";
            tmk4 = "";
        }

        String isKeyboard = "";
        if (index < len) {
            index += 1;
            // A keyboard field of exactly "00" gives "false"; any other value, including a
            // multi-byte one, gives "true".
            if ("00".equals(PosPacketUtil.bytesToHex(uc.getBytesRange(index, uc.byteAt(index - 1))))) {
                isKeyboard = "false";
            } else {
                isKeyboard = "true";
            }
            index += uc.byteAt(index - 1);
        }

        String macAddress = "";
        if (index < len) {
            index += 1;
            try {
                macAddress = PosPacketUtil.bytesToHex(uc.getBytesRange(index, uc.byteAt(index - 1)));
                // 每两个十六进制字符一组，倒序排列并以 ':' 分隔
                if (macAddress.length() != 0) {
                    // The output array leaves room for five ':' separators, which fits a
                    // 12-character input exactly. For example, "112233445566" becomes
                    // "66:55:44:33:22:11": the loop copies each character pair from the end,
                    // keeping the order within the pair, and adds ':' except after the last pair.
                    byte[] b = macAddress.getBytes();
                    byte[] bLen = new byte[b.length + 5];
                    int j = 0;
                    for (int i = b.length - 1; i >= 0; i--) {
                        bLen[j + 1] = b[i--];
                        bLen[j] = b[i];
                        j += 2;
                        if (i != 0) {
                            bLen[j] = ':';
                            j += 1;
                        }
                    }
                    macAddress = new String(bLen);
                }
            } catch (Exception e) {
            }
        }

        Hashtable<String, String> posIdTable = new Hashtable<String, String>();
        posIdTable.put("posId", posId);
        posIdTable.put("psamId", psamId);
        posIdTable.put("merchantId", merchantId);
        posIdTable.put("vendorCode", vendorCode);

        posIdTable.put("deviceNumber", deviceNumber);
        posIdTable.put("psamNo", psamNo);
        posIdTable.put("csn", csn);
        posIdTable.put("tmk0Status", tmk0);
        posIdTable.put("tmk1Status", tmk1);
        posIdTable.put("tmk2Status", tmk2);
        posIdTable.put("tmk3Status", tmk3);
        posIdTable.put("tmk4Status", tmk4);
        posIdTable.put("isKeyboard", isKeyboard);
        posIdTable.put("macAddress", macAddress);
        posService.g(posIdTable);
    }

    /**
     * Parses the same reply as readPosInfo but returns the table to the caller. It returns an
     * empty table when posService.a rejects the reply, and it never reads the MAC field.
     */
    public Hashtable<String, String> parsePosInfo(ReaderTransport channel,int timeOut) {
        Hashtable<String, String> posIdTable = new Hashtable<String, String>();
        ResponseReader uc = sendPosIdQuery(channel, timeOut);
        if (!posService.a(uc))
            return posIdTable;
        int index = 0;
        String posId;
        String psamId;
        String merchantId;
        String vendorCode;
        String deviceNumber = "";
        String psamNo = "";
        String csn;
        String tmk0, tmk1, tmk2, tmk3, tmk4;
        int len = uc.getLength();
        SdkLog.debug("pos id : " + PosPacketUtil.bytesToHex(uc.getBytesRange(0, uc.getLength())));
        index += 1;
        psamId = PosPacketUtil.bytesToHex(uc.getBytesRange(index, uc.byteAt(index - 1)));
        index += uc.byteAt(index - 1);
        index += 1;
        posId = PosPacketUtil.bytesToHex(uc.getBytesRange(index, uc.byteAt(index - 1)));
        index += uc.byteAt(index - 1);
        index += 1;
        merchantId = new String(uc.getBytesRange(index, uc.byteAt(index - 1)));
        index += uc.byteAt(index - 1);
        index += 1;
        vendorCode = new String(uc.getBytesRange(index, uc.byteAt(index - 1)));
        index += uc.byteAt(index - 1);

        if (index < len) {
            index += 1;
            deviceNumber = new String(uc.getBytesRange(index, uc.byteAt(index - 1)));
            index += uc.byteAt(index - 1);
            index += 1;
            psamNo = new String(uc.getBytesRange(index, uc.byteAt(index - 1)));
            index += uc.byteAt(index - 1);
        }
        if (index < len) {
            index += 1;
            csn = PosPacketUtil.bytesToHex(uc.getBytesRange(index, uc.byteAt(index - 1)));
            index += uc.byteAt(index - 1);
        } else {
            csn = "";
        }

        if (index < len) {
            index += 1;
            tmk0 = PosPacketUtil.bytesToHex(uc.getBytesRange(index, (int) uc.byteAt(index - 1)));
            index += uc.byteAt(index - 1);

            index += 1;
            tmk1 = PosPacketUtil.bytesToHex(uc.getBytesRange(index, (int) uc.byteAt(index - 1)));
            index += uc.byteAt(index - 1);

            index += 1;
            tmk2 = PosPacketUtil.bytesToHex(uc.getBytesRange(index, (int) uc.byteAt(index - 1)));
            index += uc.byteAt(index - 1);

            index += 1;
            tmk3 = PosPacketUtil.bytesToHex(uc.getBytesRange(index, (int) uc.byteAt(index - 1)));
            index += uc.byteAt(index - 1);

            index += 1;
            tmk4 = PosPacketUtil.bytesToHex(uc.getBytesRange(index, (int) uc.byteAt(index - 1)));
            index += uc.byteAt(index - 1);

        } else {
            tmk0 = "";
            tmk1 = "";
            tmk2 = "";
            tmk3 = "";
            tmk4 = "";
        }

        // The keyboard flag is the last field read here, so any bytes after it are ignored.
        String isKeyboard = "";
        if (index < len) {
            index += 1;
            if ("00".equals(PosPacketUtil.bytesToHex(uc.getBytesRange(index, uc.byteAt(index - 1))))) {
                isKeyboard = "false";
            } else {
                isKeyboard = "true";
            }
        }

        posIdTable.put("posId", posId);
        posIdTable.put("psamId", psamId);
        posIdTable.put("merchantId", merchantId);
        posIdTable.put("vendorCode", vendorCode);

        posIdTable.put("deviceNumber", deviceNumber);
        posIdTable.put("psamNo", psamNo);
        posIdTable.put("csn", csn);
        posIdTable.put("tmk0Status", tmk0);
        posIdTable.put("tmk1Status", tmk1);
        posIdTable.put("tmk2Status", tmk2);
        posIdTable.put("tmk3Status", tmk3);
        posIdTable.put("tmk4Status", tmk4);
        posIdTable.put("isKeyboard", isKeyboard);

        return posIdTable;
    }

    /**
     * Reports only whether header byte B of the reply equals 0x24; the body is logged by length
     * and not parsed.
     */
    public void checkKeyboardSwitch(ReaderTransport channel,int keyName) {
        ResponseReader uc = sendSwitchCommand(channel, keyName);
        if (!posService.a(uc))
            return;
        byte status = uc.getHeaderB();
        SdkLog.debug("-->uc.length"+uc.getLength());
        posService.w(status == 0x24);
    }

    /**
     * Passes the outcome of posService.a straight to posService.s without reading the reply body.
     */
    public void queryEncryptionFlag(ReaderTransport channel,int isEncrypt ) {
        ResponseReader uc = sendBypassMode(channel, isEncrypt);
        boolean result = posService.a(uc);
        posService.s(result);
    }

    private ResponseReader sendDataString(ReaderTransport channel,String data){
        // The data must be hex text, because hexToBytes turns it into the body of command
        // 0x30/0x60. sendManagementRsaKey uses the same command bytes with a wait of 60.
        channel.send(new PacketBuilder(0x30, 0x60, 30, PosPacketUtil.hexToBytes(data)));
        return channel.receiveReply(30);
    }

    public void handleDataStringResult(ReaderTransport channel, String data){
        ResponseReader uc = sendDataString(channel, data);
        if (!posService.a(uc))
            return;
        // Here, as in the other handlers, header byte E equal to 0x00 is treated as success.
        byte format = uc.getHeaderE();
        posService.x((format == 0x00));
    }

    private ResponseReader sendDeviceInfoQuery(ReaderTransport channel){
        // Sends command 0x11/0x30 with no body, and its reply is parsed by handleDeviceInfo.
        channel.send(new PacketBuilder(0x11,0x30,5));
        return channel.receiveReply(5);}

    public void handleDeviceInfo(ReaderTransport channel) {
        ResponseReader uc = sendDeviceInfoQuery(channel);
        if (!posService.a(uc))
            return;
        int index = 0;
        String bootloaderVersion;
        String firmwareVersion;
        String batteryLevel;
        String isUsbConnected;
        String isCharging;
        String isSupportedTrack1;
        String isSupportedTrack2;
        String isSupportedTrack3;
        String hardwareVersion;
        String dataEncryptionMode;
        String updateWorkKeyFlag;
        String isKeyboard;//  return "00" value is false;value is "01" is true
        String batteryPercentage;
        String PCI_hardwareVersion,PCI_firmwareVersion;
        int len = uc.getLength();
        SdkLog.debug("device info : "+PosPacketUtil.bytesToHex(uc.getBytesRange(0,uc.getLength())));
        // The nine fields up to Track 3 are read with no length check, so the reply must contain
        // all of them. Only the fields after that are optional.
        index += 1;
        bootloaderVersion = new String(uc.getBytesRange(index, uc.byteAt(index - 1)));
        index += uc.byteAt(index - 1);
        index += 1;
        firmwareVersion = new String(uc.getBytesRange(index, uc.byteAt(index - 1)));
        index += uc.byteAt(index - 1);
        index += 1;
        hardwareVersion = new String(uc.getBytesRange(index, uc.byteAt(index - 1)));
        index += uc.byteAt(index - 1);
        index += 1;
        SdkLog.debug("batteryLevelLen:" + (int) uc.byteAt(index - 1));
        // The battery field is turned into an integer by bytesToInt, and " mV" is appended to it.
        batteryLevel = PosPacketUtil.bytesToInt(uc.getBytesRange(index, uc.byteAt(index - 1))) + " mV";
        index += uc.byteAt(index - 1);
        index += 1;
        // The charging, USB and track-support flags all follow the same rule: exactly "00" gives
        // "false", anything else gives "true".
        if ("00".equals(PosPacketUtil.bytesToHex(uc.getBytesRange(index, uc.byteAt(index - 1))))) {
            isCharging = "false";
        } else {
            isCharging = "true";
        }
        index += uc.byteAt(index - 1);

        index += 1;
        if ("00".equals(PosPacketUtil.bytesToHex(uc.getBytesRange(index, uc.byteAt(index - 1))))) {
            isUsbConnected = "false";
        } else {
            isUsbConnected = "true";
        }
        index += uc.byteAt(index - 1);
        index += 1;
        if ("00".equals(PosPacketUtil.bytesToHex(uc.getBytesRange(index, uc.byteAt(index - 1))))) {
            isSupportedTrack1 = "false";
        } else {
            isSupportedTrack1 = "true";
        }
        index += uc.byteAt(index - 1);

        index += 1;
        if ("00".equals(PosPacketUtil.bytesToHex(uc.getBytesRange(index, uc.byteAt(index - 1))))) {
            isSupportedTrack2 = "false";
        } else {
            isSupportedTrack2 = "true";
        }
        index += uc.byteAt(index - 1);

        index += 1;
        if ("00".equals(PosPacketUtil.bytesToHex(uc.getBytesRange(index, uc.byteAt(index - 1))))) {
            isSupportedTrack3 = "false";
        } else {
            isSupportedTrack3 = "true";
        }
        index += uc.byteAt(index - 1);
        // dataEncryptionMode is parsed and logged, but it is not placed in the table.
        if( index<len){
            index += 1;
            dataEncryptionMode = PosPacketUtil.bytesToHex(uc.getBytesRange(index, uc.byteAt(index - 1)));
            index += uc.byteAt(index - 1);
        } else {
            dataEncryptionMode = "";
        }

        SdkLog.error("dataEncryptionMode: " + dataEncryptionMode);
        if (index < len){
            index += 1;
            if ("00".equals(PosPacketUtil.bytesToHex(uc.getBytesRange(index, uc.byteAt(index - 1))))) {
                updateWorkKeyFlag = "false";
            } else {
                updateWorkKeyFlag = "true";
            }
            index += uc.byteAt(index - 1);
        } else {
            updateWorkKeyFlag = "";
        }

        if (index < len) {
            index += 1;
            if ("00".equals(PosPacketUtil.bytesToHex(uc.getBytesRange(index, uc.byteAt(index - 1))))) {
                isKeyboard = "false";
            } else {
                isKeyboard = "true";
            }
            index += uc.byteAt(index - 1);
        } else {
            isKeyboard = "";
        }
        if (index < len) {
            // These last three fields read their length from byteAt(index) before advancing. This
            // has the same effect as the index += 1 then byteAt(index - 1) pattern used above.
            int len2 = uc.byteAt(index);//电量百分比字节长度
            index += 1;
            byte percentage = uc.getBytesRange(index, len2)[0];
            // The percentage byte is signed, so 0x65 to 0x7F are clamped to 100, and 0x80 to 0xFF
            // read as negative and are clamped to 0.
            if(percentage>100)percentage = 100;
            else if(percentage<0) percentage = 0;
            batteryPercentage = String.valueOf(percentage)+"%";
            index += len2;
        } else {
            batteryPercentage = "";
        }
        if (index < len) {
            int len2 = uc.byteAt(index);//读取字节长度
            index += 1;
            // The PCI version bytes are turned into hex and then decoded back into text by
            // hexToString.
            PCI_firmwareVersion = PosPacketUtil.hexToString(PosPacketUtil.bytesToHex(uc.getBytesRange(index, len2)));//截取信息内容
            index += len2;
        } else {
            PCI_firmwareVersion = "";
        }
        if (index < len) {
            int len2 = uc.byteAt(index);//读取字节长度
            index += 1;
            PCI_hardwareVersion = PosPacketUtil.hexToString(PosPacketUtil.bytesToHex(uc.getBytesRange(index, len2)));//截取信息内容
            index += len2;
        } else {
            PCI_hardwareVersion = "";
        }

        Hashtable<String, String> deviceInfoTable = new Hashtable<String, String>();
        deviceInfoTable.put("isSupportedTrack1", isSupportedTrack1);
        deviceInfoTable.put("isSupportedTrack2", isSupportedTrack2);

        deviceInfoTable.put("isSupportedTrack3", isSupportedTrack3);
        deviceInfoTable.put("bootloaderVersion", bootloaderVersion);
        deviceInfoTable.put("firmwareVersion", firmwareVersion);
        deviceInfoTable.put("isUsbConnected", isUsbConnected);
        deviceInfoTable.put("isCharging", isCharging);
        deviceInfoTable.put("batteryLevel", batteryLevel);
        deviceInfoTable.put("hardwareVersion", hardwareVersion);
        // "SUB" is always put into the table as an empty string.
        deviceInfoTable.put("SUB", "");
        deviceInfoTable.put("updateWorkKeyFlag", updateWorkKeyFlag);
        deviceInfoTable.put("isKeyboard", isKeyboard);
        deviceInfoTable.put("batteryPercentage",batteryPercentage);
        deviceInfoTable.put("PCI_hardwareVersion",PCI_hardwareVersion);
        deviceInfoTable.put("PCI_firmwareVersion",PCI_firmwareVersion);


        posService.h(deviceInfoTable);
    }

    public void checkTmkFlag(ReaderTransport channel,int num){
        ResponseReader uc = sendKeySetting(channel, num);
        if (!posService.a(uc))
            return;
        // Runs sendKeySetting with num and reports to posService.y whether header byte E is 0x00.
        byte format = uc.getHeaderE();
        posService.y(format == 0x00);
    }

    public void readKsnInfo(ReaderTransport channel){
        ResponseReader uc = queryKsn(channel);
        if (!posService.a(uc))
            return;
        int index = 0;
        String uId;
        String pinKsn;
        String trackKsn;
        String emvKsn;
        SdkLog.debug("ksn : "+ PosPacketUtil.bytesToHex(uc.getBytesRange(0,uc.getLength())));
        // The reply holds four length-prefixed hex fields in this order: uid, track KSN, EMV KSN,
        // PIN KSN. The index is not advanced after the last field, because nothing follows it.
        index += 1;
        uId = PosPacketUtil.bytesToHex(uc.getBytesRange(index, uc.byteAt(index - 1)));
        index += uc.byteAt(index - 1);
        index += 1;
        trackKsn = PosPacketUtil.bytesToHex(uc.getBytesRange(index, uc.byteAt(index - 1)));
        index += uc.byteAt(index - 1);
        index += 1;
        emvKsn = PosPacketUtil.bytesToHex(uc.getBytesRange(index, uc.byteAt(index - 1)));
        index += uc.byteAt(index - 1);
        index += 1;
        pinKsn = PosPacketUtil.bytesToHex(uc.getBytesRange(index, uc.byteAt(index - 1)));
        Hashtable<String, String> ksnInfoTable = new Hashtable<String, String>();
        ksnInfoTable.put("pinKsn", pinKsn);
        ksnInfoTable.put("trackKsn", trackKsn);
        ksnInfoTable.put("emvKsn", emvKsn);
        ksnInfoTable.put("uid", uId);


        posService.i(ksnInfoTable);
    }

    private ResponseReader sendManagementRsaKey(ReaderTransport channel,String rsaPKKey){
        if(rsaPKKey!=null && !"".equals(rsaPKKey)) {
            int len = rsaPKKey.length();
            String str = PosPacketUtil.bytesToHex(rsaPKKey.getBytes());
        }
        // The key must be hex text; its bytes are sent as the body of command 0x30/0x60 with a
        // wait of 60.
        byte[] keyB = PosPacketUtil.hexToBytes(rsaPKKey);
        channel.send(new PacketBuilder(0x30,0x60,60,keyB));
        return channel.receiveReply(60);
    }

    // 组包：00 + entlChip + 0A18 + 各段长度与数据
    public ResponseReader sendRsaSignedCommand(ReaderTransport channel,String entlChip,
                                   String cardRandomNum,
                                   String cardDataIn,
                                   String arqc,
                                   String iCCPublicCert){

        // The card data length is one byte of hex padded to an even number of digits. For example,
        // 20 hex characters are 10 bytes, which gives "a" and then "0a".
        String cardDataInLen = Integer.toHexString((cardDataIn.length()) / 2);
        if (cardDataInLen.length() % 2 != 0) {
            cardDataInLen = "0"+cardDataInLen;
        }
        // The ARQC and certificate lengths are each padded to four hex digits, forming a two-byte
        // field. For example, a 128-byte certificate (256 hex characters) gives "80" and then
        // "0080".
        String arqcLen = Integer.toHexString((arqc.length()) / 2);
        if(arqcLen.length() == 1) {
            arqcLen = "000" +arqcLen;
        } else if (arqcLen.length() == 2) {
            arqcLen = "00" +arqcLen;
        } else if (arqcLen.length() == 3) {
            arqcLen = "0" +arqcLen;
        }
        String iCCPublicCertLen = Integer.toHexString((iCCPublicCert.length()) / 2);
        if(iCCPublicCertLen.length() == 1) {
            iCCPublicCertLen = "000" +iCCPublicCertLen;
        } else if (iCCPublicCertLen.length() == 2) {
            iCCPublicCertLen = "00" +iCCPublicCertLen;
        } else if (iCCPublicCertLen.length() == 3) {
            iCCPublicCertLen = "0" +iCCPublicCertLen;
        }
        cardRandomNum.equals("0A");
        String ucStr;
        // When all three inputs are empty, the tail "0000000000" is five zero bytes: a one-byte
        // zero length and two two-byte zero lengths, in the same layout as the filled case.
        if (cardDataIn.equals("") && arqc.equals("") && iCCPublicCert.equals("")) {
            ucStr = "00" + entlChip + "0A180000000000";
        } else {
            ucStr = "00" + entlChip + "0A18" + cardDataInLen + cardDataIn + arqcLen
                    + arqc + iCCPublicCertLen + iCCPublicCert;
        }
        byte[] data = PosPacketUtil.hexToBytes(ucStr);
        // The packet uses command 0x10/0xf3. Both generateSessionKeys and checkRsaSignedResult
        // send it.
        channel.send(new PacketBuilder(0x10, 0xf3, 10, data));
        return channel.receiveReply(5);
    }

    /**
     * @return rsaReginString、“enPinKey”、“enDataCardKey”、“enPinKcvKey”、“enKcvDataCardKey”
     */
    public void generateSessionKeys(ReaderTransport channel,String entlChip,
                                    String cardRandomNum,
                                    String cardDataIn,
                                    String arqc,
                                    String iCCPublicCert) throws Exception {

        // The reply is read as: a one-byte text length and the text, a two-byte modulus length and
        // the modulus, a two-byte exponent length and the exponent, a one-byte PIN block length
        // and the block, then a one-byte KCV length and the KCV.
        ResponseReader uc = sendRsaSignedCommand(channel, entlChip, cardRandomNum, cardDataIn, arqc, iCCPublicCert);
        if (!posService.a(uc))
            return;
        SdkLog.info("rsa:" + PosPacketUtil.bytesToHex(uc.getBytesRange(0,uc.getLength())));
        String ucStr = PosPacketUtil.bytesToHex(uc.getBytesRange(0,uc.getLength()));
        byte cmd2 = uc.getHeaderE();
        if (cmd2 == 0x00) {
            byte rsaReginLen = uc.byteAt(0);
            String rsaReginString = PosPacketUtil.hexToString(PosPacketUtil.bytesToHex(uc.getBytesRange(1,rsaReginLen)));
            SdkLog.info("rsaReginString:" + rsaReginString);
            // The local rsaReginString hides the field of the same name, so the field is written
            // through QposCommands.this.
            QposCommands.this.rsaReginString = rsaReginString;
            int index = rsaReginLen + 1;
            String lenBuffer = PosPacketUtil.bytesToHex(uc.getBytesRange(index,2));
            // The two length bytes are read as four hex digits in big-endian order. For example,
            // 01 00 gives "0100", which is 256 modulus bytes. The two index increments that follow
            // step past those length bytes.
            int moduleLen = Integer.parseInt(lenBuffer, 16);
            index = index+1;
            index = index+1;
            String nBuffer = PosPacketUtil.bytesToHex(uc.getBytesRange(index,moduleLen));
            index = index+moduleLen;
            lenBuffer = PosPacketUtil.bytesToHex(uc.getBytesRange(index,2));
            int eLen = Integer.parseInt(lenBuffer, 16);
            index = index+1;
            index = index+1;
            String eBuffer = PosPacketUtil.bytesToHex(uc.getBytesRange(index,eLen));
            index = index+eLen;
            RSAPublicKey publicKey = buildRsaPublicKey(nBuffer, eBuffer);
            //获取加密后的pin信息
            byte pinDataLen = uc.byteAt(index);
            index = index + 1;
            String sessionPinKeyEncryptPin = PosPacketUtil.bytesToHex(uc.getBytesRange(index,pinDataLen));

            index = index + pinDataLen;
//解密pin并再次加密
            byte[] pDataB = desDecryptEcb(desKey, PosPacketUtil.hexToBytes(sessionPinKeyEncryptPin));
            String pdata = PosPacketUtil.bytesToHex(pDataB);
            String enpda =  rsaEncryptOaep(publicKey,pdata);
            SdkLog.debug("enpda:==========" + enpda);

            byte kcvLen = uc.byteAt(index);
            index++;
            String kcv = PosPacketUtil.bytesToHex(uc.getBytesRange(index,kcvLen));
            SdkLog.info("kcv===" + kcv);
            // When posService.v() is true, only the PIN pair is stored. posService.K and, after a
            // 100 ms sleep, posService.Q are called, and no table is sent. Otherwise the data-card
            // pair is stored and the table goes to posService.f.
            if(posService.v()){
                QposCommands.this.enPinKey = enpda;
                QposCommands.this.enPinKcvKey = kcv;

                posService.K("onQposGenerateSessionKeysResult");
                try {
                    Thread.sleep(100);
                    posService.Q();
                } catch (InterruptedException e1) {
                    e1.printStackTrace();
                }
                return;
            } else {
                QposCommands.this.enDataCardKey = enpda;
                QposCommands.this.enKcvDataCardKey = kcv;
            }
            Hashtable<String, String> generateSessionKeyTable = new Hashtable<String, String>();
            generateSessionKeyTable.put("rsaReginLen", "" + rsaReginLen);
            generateSessionKeyTable.put("rsaReginString", rsaReginString);
            generateSessionKeyTable.put("enPinKey", enPinKey);
            generateSessionKeyTable.put("enPinKcvKey", enPinKcvKey);
            generateSessionKeyTable.put("enDataCardKey", enDataCardKey);
            generateSessionKeyTable.put("enKcvDataCardKey", enKcvDataCardKey);
            posService.f(generateSessionKeyTable);
        }else{
            // A non-zero header byte E sends null to posService.f in place of a table.
            posService.f(null);
        }
    }

    /**
     * A new BouncyCastle provider is passed directly to getInstance, so this method does not
     * depend on global provider registration. The key must be 8 bytes for DES. With NoPadding, an
     * input that is not a multiple of 8 bytes makes doFinal throw IllegalBlockSizeException. The
     * output buffer is sized by getOutputSize; update fills its start and doFinal writes any
     * remainder after ptLength.
     */
    public static byte[] desDecryptEcb(byte[] key, byte[] cryptograph)
            throws NoSuchAlgorithmException, NoSuchProviderException, NoSuchPaddingException,
            InvalidKeyException, ShortBufferException, IllegalBlockSizeException,
            BadPaddingException {
        SecretKeySpec deskey = new SecretKeySpec(key, "DES");
        Cipher cipher = Cipher.getInstance("DES/ECB/NoPadding", new org.bouncycastle.jce.provider.BouncyCastleProvider());
        cipher.init(Cipher.DECRYPT_MODE, deskey);
        byte[] buf = new byte[cipher.getOutputSize(cryptograph.length)];
        int ptLength = cipher.update(cryptograph, 0, cryptograph.length, buf, 0);
        cipher.doFinal(buf, ptLength);
        return buf;
    }

    public String rsaEncryptOaep(RSAPublicKey publicKey, String data) throws Exception {
        // Security.addProvider adds BouncyCastle globally only once. Later calls return -1 and
        // change nothing. getInstance without a provider then uses the first registered provider
        // that supports the transformation.
        Security.addProvider(new BouncyCastleProvider());
        byte[] dataB = PosPacketUtil.hexToBytes(data);
        Cipher cipher = Cipher
                .getInstance("RSA/ECB/OAEPWithSHA-1AndMGF1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, publicKey);
        // With OAEP and SHA-1, the plaintext can be at most the key size minus 42 bytes. For a
        // 2048-bit key that is 256 - 42 = 214 bytes, and a larger input makes doFinal throw.
        byte[] cipherData = cipher.doFinal(dataB);
        String endata = PosPacketUtil.bytesToHex(cipherData);
        return endata;
    }

    /**
     * 转换 RSA 公钥
     *
     * @param modulus rsa modulus
     * @param exponent rsa exponent
     * @return the public key
     */
    private RSAPublicKey buildRsaPublicKey(String modulus, String exponent) {
        // Both hex strings are parsed as non-negative BigIntegers, because BigInteger(String, 16)
        // without a minus sign never gives a negative value. If KeyFactory rejects the spec, the
        // stack trace is printed and null is returned.
        BigInteger m = new BigInteger(modulus, 16);
        BigInteger e = new BigInteger(exponent, 16);
        RSAPublicKeySpec keySpec = new RSAPublicKeySpec(m, e);
        java.security.interfaces.RSAPublicKey publicKey = null;
        try {
            publicKey = (java.security.interfaces.RSAPublicKey) KeyFactory.getInstance("RSA").generatePublic(keySpec);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return publicKey;
    }

    private ResponseReader sendTerminalIdString(ReaderTransport channel,String data){
        // The terminal id must already be hex text; it is sent as the body of command 0x11/0x41.
        channel.send(new PacketBuilder(0x11, 0x41, 30, PosPacketUtil.hexToBytes(data)));
        return channel.receiveReply(30);}

    /** query timer **/
    public void queryTimer(ReaderTransport channel){
        // Sends command 0x20/0xe0. On success the whole body goes to posService.y as hex; on a
        // non-zero header byte E, null is passed instead.
        channel.send(new PacketBuilder(0x20, 0xe0, 10));
        ResponseReader uc = channel.receiveReply(10);
        if (!posService.a(uc))
            return;
        byte format = uc.getHeaderE();
        String timerString = null;
        if (format == 0x00) {
            SdkLog.debug("timer:++++" + PosPacketUtil.bytesToHex(uc.getBytes()));
            timerString = PosPacketUtil.bytesToHex(uc.getBytesRange(0,uc.getLength()));
        }
        posService.y(timerString);
    }

    public void checkRsaSignedResult(ReaderTransport channel,String entlChip,
                                     String cardRandomNum,
                                     String cardDataIn,
                                     String arqc,
                                     String iCCPublicCert) {
        // Sends the same packet as generateSessionKeys but only reports to posService.C whether
        // header byte E is 0x00, without parsing the body.
        ResponseReader uc = sendRsaSignedCommand(channel, entlChip, cardRandomNum, cardDataIn, arqc, iCCPublicCert);
        if (!posService.a(uc))
            return;
        SdkLog.info("rsa:" + PosPacketUtil.bytesToHex(uc.getBytesRange(0,uc.getLength())));
        String ucStr = PosPacketUtil.bytesToHex(uc.getBytesRange(0,uc.getLength()));
        if (uc.getHeaderE() == 0x00) {
            posService.C(true);
        } else {
            posService.C(false);
        }
    }

    public void queryPsamNo(ReaderTransport channel){
        // Sends command 0x22/0x80. On success only the first four body bytes are returned as hex;
        // otherwise null goes to posService.z.
        channel.send(new PacketBuilder(0x22, 0x80, 10));
        ResponseReader uc = channel.receiveReply(5);
        if (!posService.a(uc))
            return;
        byte format = uc.getHeaderE();
        String csnString = null;
        if (format == 0x00) {
            csnString = PosPacketUtil.bytesToHex(uc.getBytesRange(0,4));
        }
        posService.z(csnString);
    }

    private ResponseReader sendTransactionByIndex(ReaderTransport channel,QPOSService.DoTransactionType doTransactionType, int id) {
        String method = "";
        // The method code becomes the body of command 0x17/0xb0: Clear is "00", GetAll is "01",
        // GetOne is "02" plus the id, ClearOne is "03" plus the id, and ClearLast is "04".
        switch (doTransactionType) {
            case Clear:
                method = "00";
                doTransactionType = QPOSService.DoTransactionType.Clear;
                break;
            case GetAll:
                method = "01";
                break;
            case GetOne:
                // The id is written as a four-byte hex field. Ids 0 to 15 get seven leading zeros,
                // so id 5 gives "0200000005". Ids 16 and up get six leading zeros, so 0x2A gives
                // "020000002A". A negative id matches neither branch and leaves method as "".
                if (id >= 0 && id < 16) {
                    String str = Integer.toHexString(id);
                    method = "020000000" + str;
                } else if (id >= 16) {
                    String str = Integer.toHexString(id);
                    method = "02000000" + str;
                }
                pendingIndex = id;
                doTransactionType = QPOSService.DoTransactionType.GetOne;
                SdkLog.debug("p: " + method);
                break;
            case ClearOne:
                if (id >= 0 && id < 16) {
                    String str = Integer.toHexString(id);
                    method = "030000000" + str;
                } else if (id >= 16) {
                    String str = Integer.toHexString(id);
                    method = "03000000" + str;
                }
                pendingIndex = id;
                doTransactionType = QPOSService.DoTransactionType.ClearOne;
                break;
            case ClearLast:
                method = "04";
                doTransactionType = QPOSService.DoTransactionType.ClearLast;
                break;
            default:
                break;
        }

        channel.send(new PacketBuilder(0x17, 0xb0, 10, PosPacketUtil.hexToBytes(method)));
        ResponseReader uc = channel.receiveReply(30);
        if (!posService.a(uc))
            return null;
        SdkLog.error("DoTransactionType end");
        String tlvString = null;
        // GetAll keeps the second-to-last byte of the full reply. For example, hex ending
        // "...1234" gives "12".
        if (doTransactionType == QPOSService.DoTransactionType.GetAll) {
            tlvString = PosPacketUtil.bytesToHex(uc.getBytes());
            int length = tlvString.length();
            tlvString = tlvString.substring(length - 4, length - 2);
            allData = tlvString;
        } else if (doTransactionType == QPOSService.DoTransactionType.GetOne) {
            tlvString = PosPacketUtil.bytesToHex(uc.getBytes());
            // GetOne keeps characters 20 to 22 of the hex of getBytes(), which is the byte at
            // index 10, and stores it in oneData for the handler.
            tlvString = tlvString.substring(20, 22);
            oneData = tlvString;
            SdkLog.debug("dataOne: "+oneData);
        }
        return uc;
    }

    /**
     * Sends the key and only logs the reply and its length; nothing is reported to posService.
     */
    public void setManagementRsaKey(ReaderTransport channel,String rsaPKKey){
        ResponseReader uc = sendManagementRsaKey(channel, rsaPKKey);
        if (!posService.a(uc))
            return;
        int len = uc.getLength();
        SdkLog.debug("doSetManagementRsaPublicKey: " + PosPacketUtil.bytesToHex(uc.getBytesRange(0,len))+ len);

    }

    private ResponseReader sendTransactionByBatchId(ReaderTransport channel,QPOSService.DoTransactionType doTransactionType, String batchId){
        // The batch id must already be hex. Its byte count is padded to an even number of hex
        // digits. For example, "313233" is 3 bytes, so a GetOneByBatchID body becomes
        // "0603313233".
        String tag1 = Integer.toHexString(batchId.length() / 2);
        if (tag1.length() % 2 == 1) {
            tag1 = "0" + tag1;
        }
        String tag = "";
        // Only ClearOneByBatchID ("05") and GetOneByBatchID ("06") build a body; any other type
        // leaves tag as "".
        switch (doTransactionType) {
            case ClearOneByBatchID:
                tag = "05" + tag1 + batchId;
                break;
            case GetOneByBatchID:
                tag = "06" + tag1 + batchId;
                break;
            default:
                break;
        }

        channel.send(new PacketBuilder(0x17, 0xb0, 10, PosPacketUtil.hexToBytes(tag)));
        ResponseReader uc = channel.receiveReply(30);
        if (!posService.a(uc))
            return null;
        SdkLog.error("DoTransactionType end");
        String tlvString = null;
        if (doTransactionType == QPOSService.DoTransactionType.GetOneByBatchID) {
            tlvString = PosPacketUtil.bytesToHex(uc.getBytes());
            tlvString = tlvString.substring(20, 22);
            oneData = tlvString;
            SdkLog.debug("dataOne: "+oneData);
        }
        return uc;
    }
    private ResponseReader sendEncryptedData(ReaderTransport channel,String data,String hashType,String keyIndex,int tag){
        // The data length in bytes is padded to four hex digits. For example, 300 hex characters
        // are 150 bytes, which gives 0x96 and then "0096".
        int len = data.length() / 2;
        // 数据长度补齐为 4 位十六进制
        String dataLen;
        if (len >= 0x00 && len < 0x10)
            dataLen = "000" + Integer.toHexString(len);
        else if (len >= 0x10 && len < 0x100)
            dataLen = "00" + Integer.toHexString(len);
        else if (len >= 0x100 && len < 0x1000)
            dataLen = "0" + Integer.toHexString(len);
        else
            dataLen = Integer.toHexString(len);
        String str = "";

        // The body is "0000", then hashType, then keyIndex, then the length, then the data.
        // hashType and keyIndex are joined as given, so they must already be hex text.
        str = "0000"+hashType+keyIndex+dataLen+data;
            SdkLog.info("++++++++=data:" + str);
        channel.send(new PacketBuilder(0x11, 0x21, tag, PosPacketUtil.hexToBytes(str)));
        return channel.receiveReply(tag);
    }

    public void handleTransactionResult(ReaderTransport channel,QPOSService.DoTransactionType doTransactionType, int id){
        ResponseReader uc = sendTransactionByIndex(channel, doTransactionType, id);
        if (!posService.a(uc))
            return;
        byte format = uc.getHeaderE();
        // A zero header byte E routes by request type. Clear, ClearOne and ClearLast report true
        // to posService.m, and GetAll passes allData to posService.B. A non-zero header always
        // reports false to posService.m.
        if(format == 0x00){
            if (doTransactionType == QPOSService.DoTransactionType.GetAll) {
                posService.B(allData);
            } else if (doTransactionType == QPOSService.DoTransactionType.GetOne) {
                // oneData, set by sendTransactionByIndex, selects the result type: "00" is
                // reported as MCR, "99" takes the ICC path, "03" or "05" is reported as
                // NFC_OFFLINE, and any other value sends null, null to posService.d.
                if(oneData == null || oneData.length() <= 0)return;
                SdkLog.debug("=====2222" + oneData);
                SdkLog.info("---------------dataOne"+" "+"go"+format);
                if(oneData.equals("00")){//MSR
                    SdkLog.info("---------------dataOne"+" "+"00"+PosPacketUtil.bytesToHex(uc.getBytes()));
                    QPOSService.DoTradeResult tradeResult = QPOSService.DoTradeResult.MCR;
                    new CardTradeHandler(posService).reportSwipeResult(tradeResult , uc);
                    return;
                } else if(oneData.equals("99")) {
                    SdkLog.info("---------------dataOne"+" "+"99");
                    com.dspread.xnpos.s emv = new com.dspread.xnpos.s(posService);
                    // The body after its first byte is passed to b and then to c of a new s. The
                    // "tagC" and "iccData" entries from the table that c returns go to
                    // posService.d.
                    emv.b(uc.getBytesRange(1,uc.getLength()));
                    Hashtable<String,String> h = emv.c(uc.getBytesRange(1,uc.getLength()));
                    String tagC = h.get("tagC");
                    String icc = h.get("iccData");
                    SdkLog.debug("icc===" + icc);//get ic card info
                    posService.d(icc, tagC);
                    return;
                } else if(oneData.equals("03")||oneData.equals("05")){
                    SdkLog.debug("usstr++++"+ PosPacketUtil.bytesToHex(uc.getBytesRange(0,uc.getLength())));
                    QPOSService.DoTradeResult tradeResult = QPOSService.DoTradeResult.NFC_OFFLINE;
                    new CardTradeHandler(posService).reportSwipeResult(tradeResult , uc);
                    return;
                }
                posService.d(null, null);
            } else if (doTransactionType == QPOSService.DoTransactionType.ClearOne) {
                posService.m(true);
            } else if (doTransactionType == QPOSService.DoTransactionType.ClearLast) {
                posService.m(true);

            } else if (doTransactionType == QPOSService.DoTransactionType.Clear) {
                posService.m(true);
            }
        }else{
            posService.m(false);
        }
    }

    public void handleTerminalIdResult(ReaderTransport channel,String terminalId){
        ResponseReader uc = sendTerminalIdString(channel, terminalId);
        if (!posService.a(uc))
            return;
        byte format = uc.getHeaderE();
        // Reports to posService.h whether header byte E is 0x00.
        if(format == 0x00){
            posService.h(true);
        }else{
            posService.h(false);
        }
    }

    public void handleBatchTransactionResult(ReaderTransport channel,QPOSService.DoTransactionType doTransactionType, String batchId){
        // The batch id is converted to hex codes here, and that hex string is used both in the
        // packet and as the second argument to posService.d on the "99" path.
        String batchIdHex = PosPacketUtil.stringToHexCodes(batchId);
        ResponseReader uc = sendTransactionByBatchId(channel, doTransactionType, batchIdHex);
        if (!posService.a(uc))
            return;
        byte format = uc.getHeaderE();
        // On success, ClearOneByBatchID reports true to posService.m and GetOneByBatchID follows
        // the same oneData dispatch as handleTransactionResult. Any other request type gets no
        // callback.
        if(format == 0x00){
            if (doTransactionType == QPOSService.DoTransactionType.ClearOneByBatchID) {
                posService.m(true);
            } else if (doTransactionType == QPOSService.DoTransactionType.GetOneByBatchID) {
                if(oneData == null || oneData.length() <= 0)return;
                SdkLog.debug("=====2222" + oneData);
                SdkLog.info("---------------dataOne"+" "+"go"+format);
                if(oneData.equals("00")){//MSR
                    QPOSService.DoTradeResult tradeResult = QPOSService.DoTradeResult.MCR;
                    new CardTradeHandler(posService).reportSwipeResult(tradeResult , uc);
                    return;
                } else if(oneData.equals("99")) {
                    SdkLog.info("---------------dataOne"+" "+"99");
                    com.dspread.xnpos.s emv = new com.dspread.xnpos.s(posService);
                    emv.b(uc.getBytesRange(1,uc.getLength()));
                    String icc = (String) emv.c(uc.getBytesRange(1,uc.getLength())).get("iccData");
                    SdkLog.debug("icc===" + icc);//get ic card info
                    posService.d(icc, batchIdHex);
                    return;
                } else if(oneData.equals("03")||oneData.equals("05")){
                    SdkLog.debug("usstr++++"+ PosPacketUtil.bytesToHex(uc.getBytesRange(0,uc.getLength())));
                    QPOSService.DoTradeResult tradeResult = QPOSService.DoTradeResult.NFC_OFFLINE;
                    new CardTradeHandler(posService).reportSwipeResult(tradeResult , uc);
                    return;
                }
                posService.d(null, null);
            }
        }else{
            posService.m(false);
        }
    }

    /**
     *
     * @param data
     * @param hashType
     * @param keyIndex
     * @param tag
     */
    public void handleEncryptedDataResult(ReaderTransport channel,String data,String hashType,String keyIndex, int tag){
        ResponseReader uc = sendEncryptedData(channel, data, hashType, keyIndex, tag);
        if (!posService.a(uc))
            return;

        // lastResponse is stored before the header is checked, so it holds the body even when null
        // is reported to posService.w.
        lastResponse = PosPacketUtil.bytesToHex(uc.getBytesRange(0,uc.getLength()));
        byte format = uc.getHeaderE();
        if(format == 0x00){
            posService.w(lastResponse);
        }else{
            posService.w(null);
        }
    }
}
