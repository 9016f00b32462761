/*
 * Builds length-prefixed command packets for a card reader (random-number authentication, card
 * trade start and PIN submission), sends each over a ReaderTransport, and decodes the replies into
 * hashtables of track, PAN, PIN and key-serial fields. Each public entry point calls a private
 * builder that sends a PacketBuilder and returns channel.receiveReply. The reply then goes to
 * handleTradeResponse or handlePollResult, which may read follow-up replies, resend a packet after
 * a bad swipe, and choose one of four parsers by the mode byte at index 1. Parsers report their
 * tables through posService.a(result, table), except parseSwipeResult, which returns its table to
 * the caller. The fields encryMode, nfcTagFound and c2TagFound are written during parsing and keep
 * their values between calls on the same instance.
 */
package unnamed;

import com.dspread.xnpos.DspFingerPrint;
import com.dspread.xnpos.QPOSService;
import com.dspread.xnpos.aq;
import com.dspread.xnpos.ReaderTransport;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Hashtable;

/**
 * An instance is built around either a QPOSService or an aq object, depending on the constructor
 * used. Most methods call posService directly. Only handleTradeResponse falls back to
 * deviceService when posService is null, and buildCardTradeRequestFull guards some of its
 * posService reads.
 */
public class CardTradeHandler {
    /**
     * Set only by the QPOSService constructor. It stays null when the aq constructor is used.
     */
    public QPOSService posService;
    /**
     * Set only by the aq constructor. handleTradeResponse uses it for the first check and for
     * follow-up reads when posService is null.
     */
    public aq deviceService;
    public final byte[] padBuffer = new byte[8];
    /**
     * Holds the mode byte from index 1 of the last reply that handlePollResult or
     * handleTradeResponse dispatched on, and starts at 0. reportCheckCardResult and
     * reportSwipeResult pass it to HexUtil.parseFields, so their posID result depends on which
     * reply set it last.
     */
    public int encryMode = 0;
    /**
     * Set to 1 by reportSwipeResult when it finds a C0 block. No shown code resets it to 0, so
     * once set it stays 1 for every later call on this instance.
     */
    public int nfcTagFound = 0;
    /**
     * Set to 1 by reportSwipeResult when it finds a C2 block and, like nfcTagFound, never reset
     * here. The "nfcLog" entry is added only when both flags are 1, and they can be left over from
     * an earlier reply.
     */
    public int c2TagFound = 0;

    public CardTradeHandler(QPOSService posService) {
        this.posService = posService;
    }

    /**
     * posService stays null with this constructor, so only code that checks posService for null
     * can run on such an instance without a NullPointerException.
     */
    public CardTradeHandler(aq deviceService) {
        this.deviceService = deviceService;
    }

    /**
     * Sends the MAC-protected random request that carries a key-index byte, and returns
     * handleTradeResponse's verdict. That value is false only for a chip (ICC) result or when the
     * bad-swipe retry loop stops because posService.a() returned false. Every other outcome,
     * including errors, returns true.
     */
    public boolean sendRandomAuth(int authType, String random, String accountId, String payload, int timeout, String keyIndex, ReaderTransport channel) {
        ResponseReader response = buildRandomRequest(authType, random, accountId, payload, timeout, keyIndex, channel);
        return handleTradeResponse(channel, response);
    }

    /**
     * Same as sendRandomAuth, except that the packet has no key-index byte, so it is one byte
     * shorter and the MAC sits directly after the AID field.
     */
    public boolean sendRandomAuthShort(int authType, String random, String accountId, String payload, int timeout, ReaderTransport channel) {
        ResponseReader response = buildRandomRequestShort(authType, random, accountId, payload, timeout, channel);
        return handleTradeResponse(channel, response);
    }

    /**
     * Starts a trade with the full request, which adds merchant, AID, device, session, switch and
     * tail blocks and a trailing MAC. The boolean follows the same rules as sendRandomAuth.
     */
    public boolean startCardTrade(ReaderTransport channel, String orderId, int timeout, String amount, String terminalConfig, String terminalId, String currencyCode, int flag, QPOSService.CardTradeMode tradeMode, String merchantId, String merchantTermId, String merchantName) {
        ResponseReader response = buildCardTradeRequestFull(channel, orderId, timeout, amount, terminalConfig, terminalId, currencyCode, flag, tradeMode, merchantId, merchantTermId, merchantName);
        return handleTradeResponse(channel, response);
    }

    /**
     * Starts a trade with the DSP trade-mode enum. Its packet holds the merchant fields and a MAC
     * but none of the AID, device, session, switch or tail blocks that startCardTrade adds.
     */
    public boolean startDspCardTrade(ReaderTransport channel, String orderId, int timeout, String amount, String terminalConfig, String terminalId, String currencyCode, int flag, DspFingerPrint.DspCardTradeMode tradeMode, String merchantId, String merchantTermId, String merchantName) {
        ResponseReader response = buildDspCardTradeRequest(channel, orderId, timeout, amount, terminalConfig, terminalId, currencyCode, flag, tradeMode, merchantId, merchantTermId, merchantName);
        return handleTradeResponse(channel, response);
    }

    /**
     * Unlike the boolean entry points, this returns the table built by handlePollResult. It always
     * has "code" and "result", and may have "DoTradeResult" or "content". The request it sends has
     * no MAC.
     */
    public Hashtable<String, Object> tradeCard(ReaderTransport channel, String orderId, int timeout, String amount, String terminalConfig, String terminalId, String currencyCode, int flag, QPOSService.CardTradeMode tradeMode) {
        ResponseReader response = buildCardTradeRequest(channel, orderId, timeout, amount, terminalConfig, terminalId, currencyCode, flag, tradeMode);
        return handlePollResult(channel, response);
    }

    /**
     * Sends the PIN request and waits for a reply whose header B is not 65, then passes the KSN
     * and PIN block as hex strings to posService.k. orderId is placed in the packet exactly where
     * buildPinRequest expects the card number hex.
     */
    public void requestPinBlock(ReaderTransport channel, String pin, String orderId) {
        ResponseReader response = buildPinRequest(channel, pin, orderId);
        // When posService.a rejects the first reply, the method returns without calling
        // posService.k, so the caller gets no PIN result at all.
        if (!this.posService.a(response)) {
            return;
        }
        // A reply with header B 65 is not parsed. The next reply is fetched with
        // posService.c(channel), and the loop ends silently as soon as posService.a rejects one.
        do {
            if (response.getHeaderB() != 65) {
                Hashtable<String, String> hashtable = new Hashtable<>();
                // The value at index 0 is read and discarded, and parsing starts at index 1.
                // Layout: [skip][ksnLen][KSN][pinLen][PIN block]. For example, ksnLen 10 puts the
                // KSN at bytes 2..11, the PIN-block length at 12 and the block from 13.
                response.byteAt(0);
                byte ksnLen = response.byteAt(1);
                String pinKsn = HexUtil.hexString(response.getBytesRange(2, ksnLen));
                int pinBlockLenIndex = ksnLen + 2;
                byte pinBlockLen = response.byteAt(pinBlockLenIndex);
                String pinBlock = HexUtil.hexString(response.getBytesRange(pinBlockLenIndex + 1, pinBlockLen));
                hashtable.put("pinKsn", pinKsn);
                hashtable.put("pinBlock", pinBlock);
                this.posService.k(hashtable);
                return;
            }
            response = this.posService.c(channel);
        } while (this.posService.a(response));
    }

    /**
     * Packet layout is
     * [authType][len][random][len][accountId][len][payload][len][AID][keyIndex][8-byte MAC]. With
     * random "1234", no accountId, payload "100" and no AID, the sections fall at 0, 1, 2..5, 6,
     * 7, 8..10, 11, 12 and MAC 13..20, for a total of 21 bytes.
     */
    private ResponseReader buildRandomRequest(int authType, String random, String accountId, String payload, int timeout, String keyIndex, ReaderTransport channel) {
        SdkLog.debug(">>>random: " + random);
        byte[] authTypeBytes = new byte[]{(byte) authType};
        // random and payload are used without null checks, so both must be non-null. Only
        // accountId may be null or empty, and either gives a zero-length field. Strings are
        // encoded with the platform default charset.
        byte[] randomBytes = random.getBytes();
        byte[] accountIdBytes = new byte[0];
        byte[] payloadBytes = new byte[0];
        if (!(accountId == null || "".equals(accountId))) {
            accountIdBytes = accountId.getBytes();
        }
        byte[] amountBytes = payload.getBytes();
        // totalLength counts the one authType byte plus the raw data of the three text fields. The
        // length bytes, AID, key index and MAC are added when the buffer is sized.
        int totalLength = ((authTypeBytes.length + randomBytes.length) + accountIdBytes.length) + amountBytes.length;
        SdkLog.debug("r leng: " + randomBytes.length);
        int aidLen = 0;
        // The value from posService.aa() is decoded as hex into the AID field. Null or empty
        // leaves the field empty, and only its length byte is written.
        String aid = this.posService.aa();
        if (!(aid == null || "".equals(aid))) {
            payloadBytes = HexUtil.fromHex(aid.trim());
            aidLen = payloadBytes.length;
        }
        // The extra bytes are 8 for the MAC, 3 + 1 for the length bytes of random, accountId,
        // payload and AID, and 1 for the key index. In the example above that gives 8 + 8 + 3 + 1
        // + 1 + 0 = 21.
        byte[] sendBuffer = new byte[totalLength + 8 + 3 + 1 + 1 + aidLen];
        System.arraycopy(authTypeBytes, 0, sendBuffer, 0, authTypeBytes.length);
        int aidLen2 = aidLen;
        int writeOffset = authTypeBytes.length + 0;
        // Every length is written through a (byte) cast. A field longer than 255 bytes gets a
        // wrapped length, while its full data is still copied and shifts every later offset.
        sendBuffer[writeOffset] = (byte) randomBytes.length;
        System.arraycopy(randomBytes, 0, sendBuffer, writeOffset + 1, randomBytes.length);
        int writeOffset2 = writeOffset + 1 + randomBytes.length;
        sendBuffer[writeOffset2] = (byte) accountIdBytes.length;
        System.arraycopy(accountIdBytes, 0, sendBuffer, writeOffset2 + 1, accountIdBytes.length);
        int writeOffset3 = writeOffset2 + 1 + accountIdBytes.length;
        sendBuffer[writeOffset3] = (byte) amountBytes.length;
        System.arraycopy(amountBytes, 0, sendBuffer, writeOffset3 + 1, amountBytes.length);
        int writeOffset4 = writeOffset3 + 1 + amountBytes.length;
        sendBuffer[writeOffset4] = (byte) aidLen2;
        System.arraycopy(payloadBytes, 0, sendBuffer, writeOffset4 + 1, payloadBytes.length);
        int writeOffset5 = writeOffset4 + 1 + payloadBytes.length;
        // An absent keyIndex defaults to "01". Only the first decoded byte is kept, so "0A05"
        // would send 0x0A.
        if (keyIndex == null || "".equals(keyIndex)) {
            keyIndex = "01";
        }
        sendBuffer[writeOffset5] = HexUtil.fromHex(keyIndex)[0];
        SdkLog.debug("x 之前");
        // The MAC covers every byte except the last eight, which are still zero here. In the
        // 21-byte example it covers bytes 0..12.
        byte[] mac = ApduPacket.computeMac(sendBuffer, sendBuffer.length - 8);
        SdkLog.debug("x 之后");
        // writeOffset5 + 1 equals sendBuffer.length - 8, so the MAC fills exactly the reserved
        // tail.
        System.arraycopy(mac, 0, sendBuffer, writeOffset5 + 1, 8);
        channel.send(new PacketBuilder(16, 16, timeout, sendBuffer));
        // posService.Ja() runs after the send and before the blocking receive. The reply is read
        // with the same timeout the packet carried.
        this.posService.Ja();
        return channel.receiveReply(timeout);
    }

    /**
     * The layout matches buildRandomRequest without the key-index byte. The same example inputs
     * give a 20-byte packet with the MAC at bytes 12..19.
     */
    private ResponseReader buildRandomRequestShort(int authType, String random, String accountId, String payload, int timeout, ReaderTransport channel) {
        SdkLog.debug(">>>random: " + random);
        byte[] authTypeBytes = new byte[]{(byte) authType};
        byte[] randomBytes = random.getBytes();
        byte[] accountIdBytes = new byte[0];
        byte[] payloadBytes = new byte[0];
        if (!(accountId == null || "".equals(accountId))) {
            accountIdBytes = accountId.getBytes();
        }
        byte[] amountBytes = payload.getBytes();
        int totalLength = ((authTypeBytes.length + randomBytes.length) + accountIdBytes.length) + amountBytes.length;
        SdkLog.debug("r leng: " + randomBytes.length);
        int aidLen = 0;
        String aid = this.posService.aa();
        if (!(aid == null || "".equals(aid))) {
            payloadBytes = HexUtil.fromHex(aid.trim());
            aidLen = payloadBytes.length;
        }
        // One byte smaller than buildRandomRequest's buffer because no key index is reserved.
        byte[] sendBuffer = new byte[totalLength + 8 + 3 + 1 + aidLen];
        System.arraycopy(authTypeBytes, 0, sendBuffer, 0, authTypeBytes.length);
        int aidLen2 = aidLen;
        int writeOffset = authTypeBytes.length + 0;
        sendBuffer[writeOffset] = (byte) randomBytes.length;
        System.arraycopy(randomBytes, 0, sendBuffer, writeOffset + 1, randomBytes.length);
        int writeOffset2 = writeOffset + 1 + randomBytes.length;
        sendBuffer[writeOffset2] = (byte) accountIdBytes.length;
        System.arraycopy(accountIdBytes, 0, sendBuffer, writeOffset2 + 1, accountIdBytes.length);
        int writeOffset3 = writeOffset2 + 1 + accountIdBytes.length;
        sendBuffer[writeOffset3] = (byte) amountBytes.length;
        System.arraycopy(amountBytes, 0, sendBuffer, writeOffset3 + 1, amountBytes.length);
        int writeOffset4 = writeOffset3 + 1 + amountBytes.length;
        sendBuffer[writeOffset4] = (byte) aidLen2;
        System.arraycopy(payloadBytes, 0, sendBuffer, writeOffset4 + 1, payloadBytes.length);
        int writeOffset5 = writeOffset4 + 1 + payloadBytes.length;
        SdkLog.debug("x 之前");
        byte[] mac = ApduPacket.computeMac(sendBuffer, sendBuffer.length - 8);
        SdkLog.debug("x 之后");
        // Here writeOffset5 itself is length - 8, because no key-index byte sits before the MAC.
        System.arraycopy(mac, 0, sendBuffer, writeOffset5, 8);
        channel.send(new PacketBuilder(16, 16, timeout, sendBuffer));
        this.posService.Ja();
        return channel.receiveReply(timeout);
    }

    /**
     * Packet layout is
     * [orderIdLen][orderId][mode][amountLen][amount][tradeMode][cfgLen][cfg][tidLen][tid][curLen][cur][flag][e()][c()][aidLen][AID],
     * with no MAC. amount, terminalConfig, terminalId and the AID are hex-decoded, while orderId
     * and currencyCode are sent as raw string bytes.
     */
    private ResponseReader buildCardTradeRequest(ReaderTransport channel, String orderId, int timeout, String amount, String terminalConfig, String terminalId, String currencyCode, int flag, QPOSService.CardTradeMode tradeMode) {
        byte[] amountBytes = new byte[0];
        byte[] orderIdBytes = new byte[0];
        byte[] terminalConfigBytes = new byte[0];
        byte[] terminalIdBytes = new byte[0];
        byte[] currencyCodeBytes = new byte[0];
        byte[] aidBytes = new byte[0];
        int amountLen = 0;
        // The amount must be an even-length hex string. For example, "000000001000" becomes 6
        // bytes, and null or empty sends a zero amount length with no data.
        if (!(amount == null || "".equals(amount))) {
            amountBytes = HexUtil.fromHex(amount.trim());
            amountLen = amountBytes.length;
        }
        int orderIdLen = 0;
        if (!(orderId == null || "".equals(orderId))) {
            orderIdBytes = orderId.trim().getBytes();
            orderIdLen = orderIdBytes.length;
        }
        int terminalConfigLen = 0;
        if (!(terminalConfig == null || "".equals(terminalConfig))) {
            terminalConfigBytes = HexUtil.fromHex(terminalConfig.trim());
            terminalConfigLen = terminalConfigBytes.length;
        }
        int terminalIdLen = 0;
        if (!(terminalId == null || "".equals(terminalId))) {
            terminalIdBytes = HexUtil.fromHex(terminalId.trim());
            terminalIdLen = terminalIdBytes.length;
        }
        int aidLen = 0;
        String aid = this.posService.aa();
        if (!(aid == null || "".equals(aid))) {
            aidBytes = HexUtil.fromHex(aid.trim());
            aidLen = aidBytes.length;
        }
        int currencyCodeLen = 0;
        if (!(currencyCode == null || "".equals(currencyCode))) {
            currencyCodeBytes = currencyCode.trim().getBytes();
            currencyCodeLen = currencyCodeBytes.length;
        }
        // Byte 0 holds the order-id length, so the mode follows the id. For orderId "AB12" (4
        // bytes) the id fills bytes 1..4, the mode is at 5, the amount length at 6 and the amount
        // starts at 7.
        int modeIndex = orderIdLen + 1;
        int amountLenIndex = modeIndex + 1;
        byte[] sendBuffer = new byte[amountLenIndex + 1 + amountLen + 1 + 1 + terminalConfigLen + 1 + terminalIdLen + 1 + currencyCodeLen + 1 + 1 + 1 + 2 + 1 + aidLen];
        sendBuffer[0] = (byte) orderIdLen;
        System.arraycopy(orderIdBytes, 0, sendBuffer, 1, orderIdLen);
        // Unmatched trade modes, including null, get code 3, the same as SWIPE_TAP_INSERT_CARD.
        // Only the modes listed here have their own codes in this short request.
        if (tradeMode == QPOSService.CardTradeMode.ONLY_INSERT_CARD) {
            sendBuffer[modeIndex] = 1;
        } else if (tradeMode == QPOSService.CardTradeMode.ONLY_SWIPE_CARD) {
            sendBuffer[modeIndex] = 2;
        } else if (tradeMode == QPOSService.CardTradeMode.SWIPE_TAP_INSERT_CARD) {
            sendBuffer[modeIndex] = 3;
        } else if (tradeMode == QPOSService.CardTradeMode.UNALLOWED_LOW_TRADE) {
            sendBuffer[modeIndex] = 4;
        } else if (tradeMode == QPOSService.CardTradeMode.ONLY_TAP_CARD_QF) {
            sendBuffer[modeIndex] = 14;
        } else {
            sendBuffer[modeIndex] = 3;
        }
        int writeOffset = amountLenIndex + 1;
        sendBuffer[amountLenIndex] = (byte) amountLen;
        System.arraycopy(amountBytes, 0, sendBuffer, writeOffset, amountLen);
        writeOffset += amountLen;
        // posService.s() selects the trade-mode byte: CHECK_CARD_NO_IPNUT_PIN sends 1,
        // IS_DEBIT_OR_CREDIT sends 3, and anything else sends 0.
        if (this.posService.s() == QPOSService.DoTradeMode.CHECK_CARD_NO_IPNUT_PIN) {
            sendBuffer[writeOffset++] = 1;
        } else if (this.posService.s() == QPOSService.DoTradeMode.IS_DEBIT_OR_CREDIT) {
            sendBuffer[writeOffset++] = 3;
        } else {
            sendBuffer[writeOffset++] = 0;
        }
        sendBuffer[writeOffset++] = (byte) terminalConfigLen;
        System.arraycopy(terminalConfigBytes, 0, sendBuffer, writeOffset, terminalConfigLen);
        writeOffset += terminalConfigLen;
        sendBuffer[writeOffset++] = (byte) terminalIdLen;
        System.arraycopy(terminalIdBytes, 0, sendBuffer, writeOffset, terminalIdLen);
        writeOffset += terminalIdLen;
        sendBuffer[writeOffset++] = (byte) currencyCodeLen;
        System.arraycopy(currencyCodeBytes, 0, sendBuffer, writeOffset, currencyCodeLen);
        writeOffset += currencyCodeLen;
        sendBuffer[writeOffset++] = (byte) flag;
        // The byte records posService.e() before O(false) is called, and likewise c() before
        // M(true). Swapping a call with its read would change what is sent.
        if (this.posService.e()) {
            sendBuffer[writeOffset++] = 1;
        } else {
            sendBuffer[writeOffset++] = 0;
        }
        this.posService.O(false);
        if (this.posService.c()) {
            sendBuffer[writeOffset++] = 1;
        } else {
            sendBuffer[writeOffset++] = 0;
        }
        this.posService.M(true);
        // writeOffset is not advanced here, so the AID data goes one byte after its length, at
        // writeOffset + 1.
        sendBuffer[writeOffset] = (byte) aidLen;
        System.arraycopy(aidBytes, 0, sendBuffer, writeOffset + 1, aidBytes.length);
        // The same 22/32 PacketBuilder arguments are used by all three trade builders. The reply
        // is read with the caller's timeout.
        channel.send(new PacketBuilder(22, 32, timeout, sendBuffer));
        return channel.receiveReply(timeout);
    }

    /**
     * The layout extends buildCardTradeRequest. After [flag][e()][c()] it adds [keyIndex][2-byte
     * code][len][merchantName], then length-prefixed AID, device, session, switch and tail blocks,
     * then an 8-byte MAC. terminalConfig is used as the trade time here, not as configuration.
     */
    private ResponseReader buildCardTradeRequestFull(ReaderTransport channel, String orderId, int timeout, String amount, String terminalConfig, String terminalId, String currencyCode, int flag, QPOSService.CardTradeMode tradeMode, String merchantId, String merchantTermId, String merchantName) {
        String tradeTime = terminalConfig;
        byte[] amountBytes = new byte[0];
        byte[] orderIdBytes = new byte[0];
        byte[] tradeTimeBytes = new byte[0];
        byte[] terminalIdBytes = new byte[0];
        byte[] currencyCodeBytes = new byte[0];
        byte[] merchantNameBytes = new byte[0];
        byte[] aidBytes = new byte[0];
        byte[] deviceDataBytes = new byte[0];
        byte[] sessionDataBytes = new byte[0];
        byte[] switchBytes = new byte[0];
        byte[] tailDataBytes = new byte[0];
        int amountLen = 0;
        if (!(amount == null || "".equals(amount))) {
            amountBytes = HexUtil.fromHex(amount.trim());
            amountLen = amountBytes.length;
        }
        int orderIdLen = 0;
        if (!(orderId == null || "".equals(orderId))) {
            orderIdBytes = orderId.trim().getBytes();
            orderIdLen = orderIdBytes.length;
        }
        // With no time given, the current local time is formatted as 14 digits, and hex decoding
        // packs them into 7 bytes, two digits per byte.
        if (terminalConfig == null || "".equals(terminalConfig)) {
            tradeTime = new SimpleDateFormat("yyyyMMddHHmmss").format(Calendar.getInstance().getTime());
        }
        int tradeTimeLen = 0;
        if (!(tradeTime == null || "".equals(tradeTime))) {
            tradeTimeBytes = HexUtil.fromHex(tradeTime.trim());
            tradeTimeLen = tradeTimeBytes.length;
        }
        int terminalIdLen = 0;
        if (!(terminalId == null || "".equals(terminalId))) {
            terminalIdBytes = HexUtil.fromHex(terminalId.trim());
            terminalIdLen = terminalIdBytes.length;
        }
        int currencyCodeLen = 0;
        if (!(currencyCode == null || "".equals(currencyCode))) {
            currencyCodeBytes = currencyCode.trim().getBytes();
            currencyCodeLen = currencyCodeBytes.length;
        }
        int merchantNameLen = 0;
        if (!(merchantName == null || "".equals(merchantName))) {
            merchantNameBytes = HexUtil.fromHex(merchantName.trim());
            merchantNameLen = merchantNameBytes.length;
        }
        // Null posService, or a null or empty value, leaves the AID, device-data (o()) and
        // session-data (f()) blocks empty. Each still gets its zero length byte.
        String aid = this.posService != null ? this.posService.aa() : "";
        int aidLen = 0;
        if (!(aid == null || "".equals(aid))) {
            aidBytes = HexUtil.fromHex(aid.trim());
            aidLen = aidBytes.length;
        }
        String deviceData = this.posService != null ? this.posService.o() : "";
        int deviceDataLen = 0;
        if (!(deviceData == null || "".equals(deviceData))) {
            deviceDataBytes = HexUtil.fromHex(deviceData.trim());
            deviceDataLen = deviceDataBytes.length;
        }
        String sessionData = this.posService != null ? this.posService.f() : "";
        int sessionDataLen = 0;
        if (!(sessionData == null || "".equals(sessionData))) {
            sessionDataBytes = HexUtil.fromHex(sessionData.trim());
            sessionDataLen = sessionDataBytes.length;
        }
        String switchValue;
        // switchValue is "01" when posService is null or ca() is false, and "00" otherwise. It is
        // never empty, so the switch block always holds exactly one byte.
        if (this.posService == null || !this.posService.ca()) {
            switchValue = "01";
        } else {
            switchValue = "00";
        }
        int switchLen = 0;
        if (!"".equals(switchValue)) {
            switchBytes = HexUtil.fromHex(switchValue.trim());
            switchLen = switchBytes.length;
        }
        // posService must be non-null when this line runs, because t() is called on it directly.
        String tailData = this.posService.t();
        int tailDataLen = 0;
        if (!(tailData == null || "".equals(tailData))) {
            tailDataBytes = HexUtil.fromHex(tailData.trim());
            tailDataLen = tailDataBytes.length;
        }
        int modeIndex = orderIdLen + 1;
        int amountLenIndex = modeIndex + 1;
        // Every term matches one write: the three 1s after currencyCodeLen are flag, e() and c(),
        // then 1 key index, 2 code bytes, 1 merchant length, the name, 8 MAC bytes and a length
        // byte plus data for each of the five trailing blocks.
        byte[] sendBuffer = new byte[amountLenIndex + 1 + amountLen + 1 + 1 + tradeTimeLen + 1 + terminalIdLen + 1 + currencyCodeLen + 1 + 1 + 1 + 1 + 2 + 1
                + merchantNameLen + 8 + 1 + aidLen + 1 + deviceDataLen + 1 + sessionDataLen + 1 + switchLen + 1 + tailDataLen];
        sendBuffer[0] = (byte) orderIdLen;
        System.arraycopy(orderIdBytes, 0, sendBuffer, 1, orderIdLen);
        // This full request maps more modes than the short one: SWIPE_INSERT_CARD 5,
        // SWIPE_TAP_INSERT_CARD_UNALLOWED_LOW_TRADE 6, ONLY_TAP_CARD 7,
        // SWIPE_TAP_INSERT_CARD_NOTUP 8 and ONLY_TAP_CARD_QF 14. Anything else sends 3.
        if (tradeMode == QPOSService.CardTradeMode.ONLY_INSERT_CARD) {
            sendBuffer[modeIndex] = 1;
        } else if (tradeMode == QPOSService.CardTradeMode.ONLY_SWIPE_CARD) {
            sendBuffer[modeIndex] = 2;
        } else if (tradeMode == QPOSService.CardTradeMode.SWIPE_TAP_INSERT_CARD) {
            sendBuffer[modeIndex] = 3;
        } else if (tradeMode == QPOSService.CardTradeMode.UNALLOWED_LOW_TRADE) {
            sendBuffer[modeIndex] = 4;
        } else if (tradeMode == QPOSService.CardTradeMode.SWIPE_INSERT_CARD) {
            sendBuffer[modeIndex] = 5;
        } else if (tradeMode == QPOSService.CardTradeMode.SWIPE_TAP_INSERT_CARD_UNALLOWED_LOW_TRADE) {
            sendBuffer[modeIndex] = 6;
        } else if (tradeMode == QPOSService.CardTradeMode.ONLY_TAP_CARD) {
            sendBuffer[modeIndex] = 7;
        } else if (tradeMode == QPOSService.CardTradeMode.ONLY_TAP_CARD_QF) {
            sendBuffer[modeIndex] = 14;
        } else if (tradeMode == QPOSService.CardTradeMode.SWIPE_TAP_INSERT_CARD_NOTUP) {
            sendBuffer[modeIndex] = 8;
        } else {
            sendBuffer[modeIndex] = 3;
        }
        int writeOffset = amountLenIndex + 1;
        sendBuffer[amountLenIndex] = (byte) amountLen;
        System.arraycopy(amountBytes, 0, sendBuffer, writeOffset, amountLen);
        writeOffset += amountLen;
        // With a null posService the trade-mode, e() and c() bytes are skipped, and every later
        // field lands earlier than the buffer sizing assumes.
        if (this.posService != null) {
            if (this.posService.s() == QPOSService.DoTradeMode.CHECK_CARD_NO_IPNUT_PIN) {
                sendBuffer[writeOffset++] = 1;
            } else if (this.posService.s() == QPOSService.DoTradeMode.IS_DEBIT_OR_CREDIT) {
                sendBuffer[writeOffset++] = 3;
            } else {
                sendBuffer[writeOffset++] = 0;
            }
        }
        sendBuffer[writeOffset++] = (byte) tradeTimeLen;
        System.arraycopy(tradeTimeBytes, 0, sendBuffer, writeOffset, tradeTimeLen);
        writeOffset += tradeTimeLen;
        sendBuffer[writeOffset++] = (byte) terminalIdLen;
        System.arraycopy(terminalIdBytes, 0, sendBuffer, writeOffset, terminalIdLen);
        writeOffset += terminalIdLen;
        sendBuffer[writeOffset++] = (byte) currencyCodeLen;
        System.arraycopy(currencyCodeBytes, 0, sendBuffer, writeOffset, currencyCodeLen);
        writeOffset += currencyCodeLen;
        sendBuffer[writeOffset++] = (byte) flag;
        if (this.posService != null) {
            if (this.posService.e()) {
                sendBuffer[writeOffset++] = 1;
            } else {
                sendBuffer[writeOffset++] = 0;
            }
            this.posService.O(false);
        }
        if (this.posService != null) {
            if (this.posService.c()) {
                sendBuffer[writeOffset++] = 1;
            } else {
                sendBuffer[writeOffset++] = 0;
            }
            this.posService.M(true);
        }
        // merchantId is sent as a one-byte hex key index. Null or empty defaults to "01", and only
        // the first decoded byte is used.
        String keyIndex = merchantId == null || "".equals(merchantId) ? "01" : merchantId;
        sendBuffer[writeOffset++] = HexUtil.fromHex(keyIndex)[0];
        // merchantTermId becomes a two-byte code and defaults to "0156". A three-character value
        // gets a leading "0", so "123" becomes "0123" and is sent as 0x01 0x23. Other lengths are
        // decoded as given, and at least two bytes must result.
        String countryCode = merchantTermId;
        if (merchantTermId == null || "".equals(merchantTermId)) {
            countryCode = "0156";
        }
        if (countryCode.length() == 3) {
            countryCode = "0" + countryCode;
        }
        sendBuffer[writeOffset++] = HexUtil.fromHex(countryCode)[0];
        sendBuffer[writeOffset++] = HexUtil.fromHex(countryCode)[1];
        sendBuffer[writeOffset++] = (byte) merchantNameLen;
        System.arraycopy(merchantNameBytes, 0, sendBuffer, writeOffset, merchantNameLen);
        writeOffset += merchantNameLen;
        sendBuffer[writeOffset++] = (byte) aidLen;
        System.arraycopy(aidBytes, 0, sendBuffer, writeOffset, aidBytes.length);
        writeOffset += aidLen;
        sendBuffer[writeOffset++] = (byte) deviceDataLen;
        System.arraycopy(deviceDataBytes, 0, sendBuffer, writeOffset, deviceDataBytes.length);
        writeOffset += deviceDataLen;
        sendBuffer[writeOffset++] = (byte) sessionDataLen;
        System.arraycopy(sessionDataBytes, 0, sendBuffer, writeOffset, sessionDataBytes.length);
        writeOffset += sessionDataLen;
        sendBuffer[writeOffset++] = (byte) switchLen;
        System.arraycopy(switchBytes, 0, sendBuffer, writeOffset, switchBytes.length);
        writeOffset += switchLen;
        sendBuffer[writeOffset++] = (byte) tailDataLen;
        System.arraycopy(tailDataBytes, 0, sendBuffer, writeOffset, tailDataBytes.length);
        writeOffset += tailDataLen;
        // the last 8 bytes carry the MAC over everything before them
        System.arraycopy(ApduPacket.computeMac(sendBuffer, sendBuffer.length - 8), 0, sendBuffer, writeOffset, 8);
        channel.send(new PacketBuilder(22, 32, timeout, sendBuffer));
        // As in the random builders, Ja() runs between the send and the blocking receive.
        if (this.posService != null) {
            this.posService.Ja();
        }
        return channel.receiveReply(timeout);
    }

    /**
     * The returned table always holds "code" (true only for ICC or a parsed swipe) and, except for
     * a zero-length reply, "result". "result" is false only for ICC or when retrying stops because
     * posService.a() is false. A reply rejected by posService.a(response, table) falls through to
     * result true.
     */
    private Hashtable<String, Object> handlePollResult(ReaderTransport channel, ResponseReader response) {
        Hashtable<String, Object> hashtable = new Hashtable<>();
        hashtable.put("code", false);
        if (this.posService.a(response, hashtable)) {
            // Headers 66 and then 65 are each followed once, in that order, by reading another
            // reply through posService.c. A failed check on that reply ends with result true.
            if (response.getHeaderB() == 66) {
                response = this.posService.c(channel);
                if (!this.posService.a(response, hashtable)) {
                    hashtable.put("result", true);
                    return hashtable;
                }
            }
            if (response.getHeaderB() == 65) {
                response = this.posService.c(channel);
                if (!this.posService.a(response, hashtable)) {
                    hashtable.put("result", true);
                    return hashtable;
                }
            }
            // Header E 0 means the data can be parsed. Any other value is reported as
            // Error.TIMEOUT.
            if (response.getHeaderE() == 0) {
                HexUtil.hexString(response.getBytesRange(0, response.getLength()));
                SdkLog.debug("poll card result:" + hashtable);
                // A first data byte of 1 is returned as ICC in the table, with code true and
                // result false. Unlike handleTradeResponse, no ICC callback is made here.
                if (response.getBytesRange(0, 1)[0] == 1) {
                    hashtable.put("DoTradeResult", QPOSService.DoTradeResult.ICC);
                    hashtable.put("code", true);
                    hashtable.put("result", false);
                    return hashtable;
                }
                // A mode byte of 2 reports BAD_SWIPE and sends packet 34 with a 30 timeout, then
                // reads again. This repeats until the mode changes, the reply fails
                // posService.a(response, table) (result true), or posService.a() is false (result
                // false).
                while (true) {
                    boolean badSwipe = response.getBytesRange(1, 1)[0] == 2;
                    if (!badSwipe) {
                        break;
                    }
                    reportCheckCardResult(QPOSService.DoTradeResult.BAD_SWIPE, response);
                    channel.send(new PacketBuilder(34, 0, 0, 30));
                    response = channel.receiveReply(30);
                    if (!this.posService.a(response, hashtable)) {
                        hashtable.put("result", true);
                        return hashtable;
                    } else if (!this.posService.a()) {
                        hashtable.put("result", false);
                        return hashtable;
                    }
                }
                if (response.getHeaderE() == 0) {
                    if (response.getBytesRange(0, 1)[0] == 1) {
                        hashtable.put("DoTradeResult", QPOSService.DoTradeResult.ICC);
                        hashtable.put("code", true);
                        hashtable.put("result", false);
                        return hashtable;
                    } else if (response.getBytesRange(1, 1)[0] == 3) {
                        reportCheckCardResult(QPOSService.DoTradeResult.NONE, response);
                        hashtable.put("result", true);
                        return hashtable;
                    } else {
                        SdkLog.debug("uc.getBytes(1, 1)[0] error = " + HexUtil.hexString(response.getBytesRange(1, 1)));
                        // A zero-length reply returns a fresh empty table, so the caller gets
                        // neither "code" nor "result".
                        if (response == null || response.getLength() == 0) {
                            return new Hashtable<>();
                        }
                        this.encryMode = response.getBytesRange(1, 1)[0];
                        SdkLog.debug(">>>encryMode: " + this.encryMode);
                        int i = this.encryMode;
                        // Modes 17, 23 and 1 go to the MAC-checked parser and 32 to
                        // reportSwipeResultHh. Every other mode goes to parseSwipeResult, and only
                        // in that case is the parsed data returned to the caller.
                        if (i == 17 || i == 23 || i == 1) {
                            parseMacSwipeResult(QPOSService.DoTradeResult.MCR, response);
                            hashtable.put("result", true);
                            return hashtable;
                        } else if (i != 32) {
                            hashtable.put("result", true);
                            // This returns parseSwipeResult's own table, so the "result" just put
                            // in the local table is discarded. The caller sees result and code
                            // true with DoTradeResult MCR and a "content" table.
                            return parseSwipeResult(QPOSService.DoTradeResult.MCR, response);
                        } else {
                            reportSwipeResultHh(QPOSService.DoTradeResult.MCR, response);
                            hashtable.put("result", true);
                            return hashtable;
                        }
                    }
                } else {
                    SdkLog.debug("uc.result() error = " + HexUtil.hexString(new byte[]{response.getHeaderE()}));
                    this.posService.a(QPOSService.Error.TIMEOUT);
                    hashtable.put("result", true);
                    return hashtable;
                }
            } else {
                SdkLog.debug("uc.result() error = " + HexUtil.hexString(new byte[]{response.getHeaderE()}));
                this.posService.a(QPOSService.Error.TIMEOUT);
            }
        }
        hashtable.put("result", true);
        return hashtable;
    }

    /**
     * Reads one-byte-length-prefixed fields in a fixed order starting from the track-1 length at
     * index 2, then optional trailing fields while bytes remain. The table goes to
     * posService.a(result, table), and is silently dropped when posService is null.
     */
    private void reportCheckCardResult(QPOSService.DoTradeResult result, ResponseReader response) {
        SdkLog.info("doCheckCardResult=====" + result);
        Hashtable<String, String> hashtable = new Hashtable<>();
        int countLen = response.getLength();
        int track1Len;
        // A negative signed length byte is turned positive. For example, 0x90 is read as -112 and
        // used as 112, while 0xFF becomes 1.
        if (response.byteAt(2) < 0) {
            track1Len = Math.abs(response.byteAt(2));
        } else {
            track1Len = response.byteAt(2);
        }
        String encTrack1 = HexUtil.hexString(response.getBytesRange(3, track1Len));
        // the following fields are each prefixed with a one-byte length
        int offset = track1Len + 3;
        byte track2Len = response.byteAt(offset++);
        String encTrack2 = HexUtil.hexString(response.getBytesRange(offset, track2Len));
        offset += track2Len;
        byte track3Len = response.byteAt(offset++);
        String encTrack3 = HexUtil.hexString(response.getBytesRange(offset, track3Len));
        offset += track3Len;
        byte formatIdLen = response.byteAt(offset++);
        String formatId = new String(response.getBytesRange(offset, formatIdLen));
        offset += formatIdLen;
        byte panLen = response.byteAt(offset++);
        String maskedPan = new String(response.getBytesRange(offset, panLen));
        offset += panLen;
        byte expiryLen = response.byteAt(offset++);
        String expiryDate = new String(response.getBytesRange(offset, expiryLen));
        offset += expiryLen;
        byte serviceCodeLen = response.byteAt(offset++);
        String serviceCode = new String(response.getBytesRange(offset, serviceCodeLen));
        offset += serviceCodeLen;
        byte cardholderNameLen = response.byteAt(offset++);
        String cardholderName = new String(response.getBytesRange(offset, cardholderNameLen));
        offset += cardholderNameLen;
        byte pinBlockLen = response.byteAt(offset++);
        String pinBlock = HexUtil.hexString(response.getBytesRange(offset, pinBlockLen));
        offset += pinBlockLen;
        byte trackKsnLen = response.byteAt(offset++);
        String trackksn = HexUtil.hexString(response.getBytesRange(offset, trackKsnLen));
        offset += trackKsnLen;
        byte pinKsnLen = response.byteAt(offset++);
        String pinKsn = HexUtil.hexString(response.getBytesRange(offset, pinKsnLen));
        offset += pinKsnLen;
        String trackRandomNumber = "";
        // Each optional field is read only while offset < countLen. Shorter replies leave the
        // later fields as empty strings, but any field that is read must be complete.
        if (offset < countLen) {
            byte len = response.byteAt(offset++);
            trackRandomNumber = HexUtil.hexString(response.getBytesRange(offset, len));
            offset += len;
        }
        String pinRandomNumber = "";
        if (offset < countLen) {
            byte len = response.byteAt(offset++);
            pinRandomNumber = HexUtil.hexString(response.getBytesRange(offset, len));
            offset += len;
        }
        String psamNo = "";
        if (offset < countLen) {
            byte len = response.byteAt(offset++);
            psamNo = new String(response.getBytesRange(offset, len));
            offset += len;
        }
        String track1Length = "";
        String track2Length = "";
        String track3Length = "";
        if (offset < countLen) {
            // The three track data lengths are single bytes converted with
            // PosPacketUtil.bytesToInt and stored as decimal strings.
            int track1DataLength = PosPacketUtil.bytesToInt(new byte[]{response.byteAt(offset++)});
            int track2DataLength = PosPacketUtil.bytesToInt(new byte[]{response.byteAt(offset++)});
            int track3DataLength = PosPacketUtil.bytesToInt(new byte[]{response.byteAt(offset)});
            track1Length = new StringBuilder(String.valueOf(track1DataLength)).toString();
            track2Length = new StringBuilder(String.valueOf(track2DataLength)).toString();
            track3Length = new StringBuilder(String.valueOf(track3DataLength)).toString();
            offset++;
        }
        String encPAN = "";
        if (offset < countLen) {
            byte len = response.byteAt(offset++);
            encPAN = HexUtil.hexString(response.getBytesRange(offset, len));
            offset += len;
        }
        if (offset < countLen) {
            int remaining = countLen - offset;
            // All bytes left after the fixed fields go to HexUtil.parseFields, together with
            // encryMode from the last dispatch. Only posID is kept, and the key is absent when
            // nothing remains.
            Hashtable<String, String> posResult = HexUtil.parseFields(this.encryMode, response.getBytesRange(offset, remaining));
            offset += remaining;
            hashtable.put("posID", posResult.get("posID"));
        }
        String icKLV = "";
        // The search for "C908" runs over the whole reply as hex. When found, newPin takes a
        // length-prefixed value starting at the current offset, and otherwise newPin stays empty.
        if (HexUtil.hexString(response.getBytesRange(0, response.getLength())).contains("C908")) {
            String pinTag = HexUtil.hexString(response.getBytesRange(offset, 1));
            int pinLenIndex = offset + 1;
            SdkLog.info("pinTag==" + pinTag);
            icKLV = HexUtil.hexString(response.getBytesRange(pinLenIndex + 1, response.byteAt(pinLenIndex)));
        }
        // encTracks joins only the track-2 and track-3 hex. Track 1 is reported separately as
        // encTrack1.
        String encTracks = new StringBuilder(String.valueOf(encTrack2)).append(encTrack3).toString();
        hashtable.put("formatID", formatId);
        hashtable.put("maskedPAN", maskedPan);
        hashtable.put("expiryDate", expiryDate);
        hashtable.put("cardholderName", cardholderName);
        hashtable.put("newPin", icKLV);
        hashtable.put("serviceCode", serviceCode);
        hashtable.put("track1Length", track1Length);
        hashtable.put("track2Length", track2Length);
        hashtable.put("track3Length", track3Length);
        hashtable.put("encTracks", encTracks.trim());
        hashtable.put("encTrack1", encTrack1);
        hashtable.put("encTrack2", encTrack2);
        hashtable.put("encTrack3", encTrack3);
        hashtable.put("partialTrack", "");
        hashtable.put("pinBlock", pinBlock);
        hashtable.put("pinKsn", pinKsn);
        hashtable.put("trackksn", trackksn);
        hashtable.put("trackRandomNumber", trackRandomNumber);
        hashtable.put("pinRandomNumber", pinRandomNumber);
        hashtable.put("psamNo", psamNo);
        hashtable.put("encPAN", encPAN);
        QPOSService service = this.posService;
        if (service != null) {
            service.a(result, hashtable);
        }
    }

    /**
     * Uses the same field order as reportCheckCardResult, but the track-1 length is at index 3
     * without sign correction. It also recognises optional C0 and C2 blocks and a batch id after
     * encPAN, and it sets nfcTagFound and c2TagFound.
     */
    public void reportSwipeResult(QPOSService.DoTradeResult result, ResponseReader response) {
        Hashtable<String, String> hashtable = new Hashtable<>();
        int countLen = response.getLength();
        SdkLog.debug("countLen" + countLen);
        byte track1Len = response.byteAt(3);
        String encTrack1 = HexUtil.hexString(response.getBytesRange(4, track1Len));
        int offset = track1Len + 4;
        byte track2Len = response.byteAt(offset++);
        String encTrack2 = HexUtil.hexString(response.getBytesRange(offset, track2Len));
        offset += track2Len;
        byte track3Len = response.byteAt(offset++);
        String encTrack3 = HexUtil.hexString(response.getBytesRange(offset, track3Len));
        offset += track3Len;
        byte formatIdLen = response.byteAt(offset++);
        String formatID = new String(response.getBytesRange(offset, formatIdLen));
        offset += formatIdLen;
        byte panLen = response.byteAt(offset++);
        String maskedPAN = new String(response.getBytesRange(offset, panLen));
        offset += panLen;
        byte expiryLen = response.byteAt(offset++);
        String expiryDate = new String(response.getBytesRange(offset, expiryLen));
        offset += expiryLen;
        byte serviceCodeLen = response.byteAt(offset++);
        String serviceCode = new String(response.getBytesRange(offset, serviceCodeLen));
        offset += serviceCodeLen;
        byte cardholderNameLen = response.byteAt(offset++);
        String cardholderName = new String(response.getBytesRange(offset, cardholderNameLen));
        offset += cardholderNameLen;
        byte pinBlockLen = response.byteAt(offset++);
        String pinBlock = HexUtil.hexString(response.getBytesRange(offset, pinBlockLen));
        offset += pinBlockLen;
        byte trackKsnLen = response.byteAt(offset++);
        String trackksn = HexUtil.hexString(response.getBytesRange(offset, trackKsnLen));
        offset += trackKsnLen;
        byte pinKsnLen = response.byteAt(offset++);
        String pinKsn = HexUtil.hexString(response.getBytesRange(offset, pinKsnLen));
        offset += pinKsnLen;
        String trackRandomNumber = "";
        if (offset < countLen) {
            byte len = response.byteAt(offset++);
            trackRandomNumber = HexUtil.hexString(response.getBytesRange(offset, len));
            offset += len;
        }
        String pinRandomNumber = "";
        if (offset < countLen) {
            byte len = response.byteAt(offset++);
            pinRandomNumber = HexUtil.hexString(response.getBytesRange(offset, len));
            offset += len;
        }
        String psamNo = "";
        if (offset < countLen) {
            byte len = response.byteAt(offset++);
            psamNo = new String(response.getBytesRange(offset, len));
            offset += len;
        }
        String track1Length = "";
        String track2Length = "";
        String track3Length = "";
        if (offset < countLen) {
            int track1DataLength = PosPacketUtil.bytesToInt(new byte[]{response.byteAt(offset++)});
            int track2DataLength = PosPacketUtil.bytesToInt(new byte[]{response.byteAt(offset++)});
            int track3DataLength = PosPacketUtil.bytesToInt(new byte[]{response.byteAt(offset)});
            track1Length = new StringBuilder(String.valueOf(track1DataLength)).toString();
            track2Length = new StringBuilder(String.valueOf(track2DataLength)).toString();
            track3Length = new StringBuilder(String.valueOf(track3DataLength)).toString();
            offset++;
        }
        String encPAN = "";
        if (offset < countLen) {
            byte len = response.byteAt(offset++);
            encPAN = HexUtil.hexString(response.getBytesRange(offset, len));
            offset += len;
        }
        String hexString = HexUtil.hexString(response.getBytesRange(0, response.getLength()));
        // optional C0 block: kept whole as the NFC log
        String nfcLog = "";
        if (offset < countLen) {
            // Offsets are converted to hex-string positions (two characters per byte). A C0 tag
            // with length byte 05 at byte 40 gives hexIndex 80 and new offset (84 + 5 * 2) / 2 =
            // 47, which covers tag, length and 5 data bytes.
            int hexIndex = offset * 2;
            int lenIndex = hexIndex + 2;
            if (hexString.substring(hexIndex, lenIndex).equals("C0")) {
                // nfcLog keeps everything from the C0 tag to the end of the reply, not just the C0
                // block.
                nfcLog = hexString.substring(hexIndex, hexString.length());
                int dataIndex = hexIndex + 4;
                offset = (dataIndex + Integer.parseInt(hexString.substring(lenIndex, dataIndex), 16) * 2) / 2;
                nfcTagFound = 1;
            }
        }
        // optional C2 block with a BER length (81 or 82 form), skipped
        if (offset < countLen) {
            int hexIndex = offset * 2;
            int lenIndex = hexIndex + 2;
            if (hexString.substring(hexIndex, lenIndex).equals("C2")) {
                int lenEnd = hexIndex + 4;
                String lengthForm = hexString.substring(lenIndex, lenEnd);
                // For the 81 form one length byte follows; for 82, two. At offset 47 with "81 10",
                // the data starts at hex 100, and the new offset is (100 + 16 * 2) / 2 = 66. Any
                // other form leaves offset unchanged but still sets c2TagFound.
                if (lengthForm.equals("81")) {
                    hexIndex += 6;
                    offset = (hexIndex + Integer.parseInt(hexString.substring(lenEnd, hexIndex), 16) * 2) / 2;
                } else if (lengthForm.equals("82")) {
                    hexIndex += 8;
                    offset = (hexIndex + Integer.parseInt(hexString.substring(lenEnd, hexIndex), 16) * 2) / 2;
                }
                SdkLog.debug("c0ken2" + lengthForm);
                c2TagFound = 1;
            }
        }
        String batchId = "";
        if (offset < countLen) {
            // The batch id is kept as hex and turned back into text by PosPacketUtil.hexToString,
            // then reported as "orderId".
            byte batchIdLen = response.byteAt(offset++);
            SdkLog.debug("+++++ba:" + (int) batchIdLen);
            batchId = HexUtil.hexString(response.getBytesRange(offset, batchIdLen));
            offset += batchIdLen;
        }
        if (offset < countLen) {
            hashtable.put("posID", HexUtil.parseFields(this.encryMode, response.getBytesRange(offset, countLen - offset)).get("posID"));
        }
        String fullHex = HexUtil.hexString(response.getBytesRange(0, response.getLength()));
        // newPin takes every hex character after the last "C908" in the reply, up to the end.
        // parseSwipeResult keeps only 16 characters.
        String newPin = fullHex != null && fullHex.contains("C908") ? fullHex.substring(fullHex.lastIndexOf("C908") + 4) : "";
        String orderID = PosPacketUtil.hexToString(batchId);
        String encTracks = new StringBuilder(String.valueOf(encTrack2)).append(encTrack3).toString();
        SdkLog.debug("batchid=====" + orderID);
        hashtable.put("orderId", orderID);
        hashtable.put("formatID", formatID);
        hashtable.put("maskedPAN", maskedPAN);
        hashtable.put("expiryDate", expiryDate);
        hashtable.put("cardholderName", cardholderName);
        hashtable.put("newPin", newPin);
        hashtable.put("serviceCode", serviceCode);
        hashtable.put("track1Length", track1Length);
        hashtable.put("track2Length", track2Length);
        hashtable.put("track3Length", track3Length);
        hashtable.put("encTracks", encTracks.trim());
        hashtable.put("encTrack1", encTrack1);
        hashtable.put("encTrack2", encTrack2);
        hashtable.put("encTrack3", encTrack3);
        hashtable.put("partialTrack", "");
        hashtable.put("pinBlock", pinBlock);
        hashtable.put("pinKsn", pinKsn);
        hashtable.put("trackksn", trackksn);
        hashtable.put("trackRandomNumber", trackRandomNumber);
        hashtable.put("pinRandomNumber", pinRandomNumber);
        hashtable.put("psamNo", psamNo);
        hashtable.put("encPAN", encPAN);
        // The flags can come from an earlier call, so a reply without C0 may still report an
        // nfcLog, which is then empty.
        if (this.nfcTagFound == 1 && this.c2TagFound == 1) {
            hashtable.put("nfcLog", nfcLog);
        }
        SdkLog.debug("SWIPE_CARD_OK:" + response.getLength());
        this.posService.a(result, hashtable);
    }

    /**
     * Returns false only for a chip (ICC) result or when posService.a() stops the bad-swipe
     * retries. Every other path, including rejected replies and errors, returns true. The first
     * check, follow-up reads and error reports go to posService when it is set, and otherwise to
     * deviceService.
     */
    public boolean handleTradeResponse(ReaderTransport channel, ResponseReader response) {
        QPOSService service = this.posService;
        boolean result = service != null ? service.a(response) : this.deviceService.a(response);
        if (result) {
            // Headers 66, 82 and 65 are each checked once, in that order, and each triggers one
            // more read. For example, a 66 reply followed by a 65 reply skips the 82 step and then
            // reads once more for the 65.
            if (response.getHeaderB() == 66) {
                if (this.posService != null) {
                    response = this.posService.c(channel);
                    result = this.posService.a(response);
                } else {
                    response = this.deviceService.b(channel);
                    result = this.deviceService.a(response);
                }
                if (!result) {
                    return true;
                }
            }
            if (response.getHeaderB() == 82) {
                if (this.posService != null) {
                    response = this.posService.c(channel);
                    result = this.posService.a(response);
                } else {
                    response = this.deviceService.b(channel);
                    result = this.deviceService.a(response);
                }
                if (!result) {
                    return true;
                }
            }
            if (response.getHeaderB() == 65) {
                if (this.posService != null) {
                    response = this.posService.c(channel);
                    result = this.posService.a(response);
                } else {
                    response = this.deviceService.b(channel);
                    result = this.deviceService.a(response);
                }
                if (!result) {
                    return true;
                }
            }
            if (response.getHeaderE() == 0) {
                QPOSService.DoTradeResult doTradeResult = QPOSService.DoTradeResult.MCR;
                // An empty successful reply returns true silently when header B is 32. Otherwise
                // it is reported as TransactionResult.DEVICE_ERROR, and only when posService is
                // set.
                if (response.getLength() == 0) {
                    if (response.getHeaderB() == 32) {
                        return true;
                    }
                    HexUtil.parseFields(0, new byte[0]);
                    QPOSService service2 = this.posService;
                    if (service2 == null) {
                        return true;
                    }
                    service2.a(QPOSService.TransactionResult.DEVICE_ERROR);
                    return true;
                }
                HexUtil.hexString(response.getBytesRange(0, response.getLength()));
                // A first data byte of 1 means chip. A mode byte of 4 calls x(1) and 5 calls x(2),
                // before the ICC callback. With only deviceService set, this first ICC check
                // reports nothing before returning false.
                if (response.getBytesRange(0, 1)[0] == 1) {
                    if (this.posService != null) {
                        if (response.getBytesRange(1, 1)[0] == 4) {
                            this.posService.x(1);
                        } else if (response.getBytesRange(1, 1)[0] == 5) {
                            this.posService.x(2);
                        }
                        this.posService.a(QPOSService.DoTradeResult.ICC, null);
                    }
                    return false;
                }
                // The first data byte picks the result handed to the parsers: 3 gives NFC_ONLINE,
                // 4 NFC_OFFLINE, 5 NFC_DECLINED, and anything else stays MCR.
                if (response.getBytesRange(0, 1)[0] == 3) {
                    doTradeResult = QPOSService.DoTradeResult.NFC_ONLINE;
                } else if (response.getBytesRange(0, 1)[0] == 4) {
                    doTradeResult = QPOSService.DoTradeResult.NFC_OFFLINE;
                } else if (response.getBytesRange(0, 1)[0] == 5) {
                    doTradeResult = QPOSService.DoTradeResult.NFC_DECLINED;
                }
                // Bad-swipe retries happen only for mode byte 2 with a first byte below 3, so a
                // contactless reply with mode 2 goes straight to the dispatch below. Each retry
                // sends packet 34 with a 30 timeout.
                while (response.getBytesRange(1, 1)[0] == 2 && response.getBytesRange(0, 1)[0] < 3) {
                    reportCheckCardResult(QPOSService.DoTradeResult.BAD_SWIPE, response);
                    channel.send(new PacketBuilder(34, 0, 0, 30));
                    response = channel.receiveReply(30);
                    if (this.posService != null) {
                        if (!this.posService.a(response)) {
                            return true;
                        }
                    } else if (!this.deviceService.a(response)) {
                        return true;
                    }
                    // This call goes to posService with no fallback, so staying in the retry loop
                    // needs a non-null posService.
                    if (!this.posService.a()) {
                        return false;
                    }
                }
                if (response.getHeaderE() == 0) {
                    // The reply after any retries goes through the same ICC check and result
                    // mapping again, this time with a deviceService ICC callback when posService
                    // is null.
                    if (response.getBytesRange(0, 1)[0] == 1) {
                        if (this.posService != null) {
                            if (response.getBytesRange(1, 1)[0] == 4) {
                                this.posService.x(1);
                            } else if (response.getBytesRange(1, 1)[0] == 5) {
                                this.posService.x(2);
                            }
                            this.posService.a(QPOSService.DoTradeResult.ICC, null);
                        } else {
                            this.deviceService.a(QPOSService.DoTradeResult.ICC, null);
                        }
                        return false;
                    } else if (response.getBytesRange(0, 1)[0] == 3) {
                        doTradeResult = QPOSService.DoTradeResult.NFC_ONLINE;
                    } else if (response.getBytesRange(0, 1)[0] == 4) {
                        doTradeResult = QPOSService.DoTradeResult.NFC_OFFLINE;
                    } else if (response.getBytesRange(0, 1)[0] == 5) {
                        doTradeResult = QPOSService.DoTradeResult.NFC_DECLINED;
                    }
                    if (response.getBytesRange(1, 1)[0] == 3) {
                        reportCheckCardResult(QPOSService.DoTradeResult.NONE, response);
                        return true;
                    }
                    this.encryMode = response.getBytesRange(1, 1)[0];
                    int mode = this.encryMode;
                    // Modes 17, 23 and 1 go to the MAC-checked parser and 32 to
                    // reportSwipeResultHh. Any other mode goes to reportCheckCardResult, whereas
                    // handlePollResult uses parseSwipeResult in that case.
                    if (mode == 17 || mode == 23 || mode == 1) {
                        parseMacSwipeResult(doTradeResult, response);
                    } else if (mode != 32) {
                        reportCheckCardResult(doTradeResult, response);
                    } else {
                        reportSwipeResultHh(doTradeResult, response);
                    }
                    return true;
                }
                SdkLog.debug("uc.result() error = " + HexUtil.hexString(new byte[]{response.getHeaderE()}));
                if (this.posService != null) {
                    this.posService.a(QPOSService.Error.TIMEOUT);
                } else if (this.deviceService != null) {
                    this.deviceService.a(aq.e.TIMEOUT);
                }
                return true;
            }
            SdkLog.debug("uc.result() error = " + HexUtil.hexString(new byte[]{response.getHeaderE()}));
            if (this.posService != null) {
                this.posService.a(QPOSService.Error.TIMEOUT);
            } else if (this.deviceService != null) {
                this.deviceService.a(aq.e.TIMEOUT);
            }
        }
        return true;
    }

    /**
     * Same leading layout as buildCardTradeRequestFull through the merchant name, then directly an
     * 8-byte MAC, with no AID, device, session, switch or tail blocks. Every posService call here
     * is unguarded, so the instance must have been built with a QPOSService.
     */
    private ResponseReader buildDspCardTradeRequest(ReaderTransport channel, String orderId, int timeout, String amount, String terminalConfig, String terminalId, String currencyCode, int flag, DspFingerPrint.DspCardTradeMode tradeMode, String merchantId, String merchantTermId, String merchantName) {
        String tradeTime = terminalConfig;
        byte[] amountBytes = new byte[0];
        byte[] orderIdBytes = new byte[0];
        byte[] tradeTimeBytes = new byte[0];
        byte[] terminalIdBytes = new byte[0];
        byte[] currencyCodeBytes = new byte[0];
        byte[] merchantNameBytes = new byte[0];
        int amountLen = 0;
        if (!(amount == null || "".equals(amount))) {
            amountBytes = HexUtil.fromHex(amount.trim());
            amountLen = amountBytes.length;
        }
        int orderIdLen = 0;
        if (!(orderId == null || "".equals(orderId))) {
            orderIdBytes = orderId.trim().getBytes();
            orderIdLen = orderIdBytes.length;
        }
        if (terminalConfig == null || "".equals(terminalConfig)) {
            tradeTime = new SimpleDateFormat("yyyyMMddHHmmss").format(Calendar.getInstance().getTime());
        }
        int tradeTimeLen = 0;
        if (!(tradeTime == null || "".equals(tradeTime))) {
            tradeTimeBytes = HexUtil.fromHex(tradeTime.trim());
            tradeTimeLen = tradeTimeBytes.length;
        }
        int terminalIdLen = 0;
        if (!(terminalId == null || "".equals(terminalId))) {
            terminalIdBytes = HexUtil.fromHex(terminalId.trim());
            terminalIdLen = terminalIdBytes.length;
        }
        int currencyCodeLen = 0;
        if (!(currencyCode == null || "".equals(currencyCode))) {
            currencyCodeBytes = currencyCode.trim().getBytes();
            currencyCodeLen = currencyCodeBytes.length;
        }
        int merchantNameLen = 0;
        if (!(merchantName == null || "".equals(merchantName))) {
            merchantNameBytes = HexUtil.fromHex(merchantName.trim());
            merchantNameLen = merchantNameBytes.length;
        }
        int modeIndex = orderIdLen + 1;
        int amountLenIndex = modeIndex + 1;
        // The three 1s after currencyCodeLen are flag, e() and c(), then 1 key index, 2 code
        // bytes, 1 merchant-name length, the name and 8 MAC bytes.
        byte[] sendBuffer = new byte[amountLenIndex + 1 + amountLen + 1 + 1 + tradeTimeLen + 1 + terminalIdLen + 1 + currencyCodeLen + 1 + 1 + 1 + 1 + 2 + 1
                + merchantNameLen + 8];
        sendBuffer[0] = (byte) orderIdLen;
        System.arraycopy(orderIdBytes, 0, sendBuffer, 1, orderIdLen);
        // The DSP mapping matches the full request up to ONLY_TAP_CARD (7). Every other value,
        // including null, sends 3.
        if (tradeMode == DspFingerPrint.DspCardTradeMode.ONLY_INSERT_CARD) {
            sendBuffer[modeIndex] = 1;
        } else if (tradeMode == DspFingerPrint.DspCardTradeMode.ONLY_SWIPE_CARD) {
            sendBuffer[modeIndex] = 2;
        } else if (tradeMode == DspFingerPrint.DspCardTradeMode.SWIPE_TAP_INSERT_CARD) {
            sendBuffer[modeIndex] = 3;
        } else if (tradeMode == DspFingerPrint.DspCardTradeMode.UNALLOWED_LOW_TRADE) {
            sendBuffer[modeIndex] = 4;
        } else if (tradeMode == DspFingerPrint.DspCardTradeMode.SWIPE_INSERT_CARD) {
            sendBuffer[modeIndex] = 5;
        } else if (tradeMode == DspFingerPrint.DspCardTradeMode.SWIPE_TAP_INSERT_CARD_UNALLOWED_LOW_TRADE) {
            sendBuffer[modeIndex] = 6;
        } else if (tradeMode == DspFingerPrint.DspCardTradeMode.ONLY_TAP_CARD) {
            sendBuffer[modeIndex] = 7;
        } else {
            sendBuffer[modeIndex] = 3;
        }
        int index = amountLenIndex + 1;
        sendBuffer[amountLenIndex] = (byte) amountLen;
        System.arraycopy(amountBytes, 0, sendBuffer, index, amountLen);
        index += amountLen;
        if (this.posService.s() == QPOSService.DoTradeMode.CHECK_CARD_NO_IPNUT_PIN) {
            sendBuffer[index++] = 1;
        } else if (this.posService.s() == QPOSService.DoTradeMode.IS_DEBIT_OR_CREDIT) {
            sendBuffer[index++] = 3;
        } else {
            sendBuffer[index++] = 0;
        }
        sendBuffer[index++] = (byte) tradeTimeLen;
        System.arraycopy(tradeTimeBytes, 0, sendBuffer, index, tradeTimeLen);
        index += tradeTimeLen;
        sendBuffer[index++] = (byte) terminalIdLen;
        System.arraycopy(terminalIdBytes, 0, sendBuffer, index, terminalIdLen);
        index += terminalIdLen;
        sendBuffer[index++] = (byte) currencyCodeLen;
        System.arraycopy(currencyCodeBytes, 0, sendBuffer, index, currencyCodeLen);
        index += currencyCodeLen;
        sendBuffer[index++] = (byte) flag;
        if (this.posService.e()) {
            sendBuffer[index++] = 1;
        } else {
            sendBuffer[index++] = 0;
        }
        this.posService.O(false);
        if (this.posService.c()) {
            sendBuffer[index++] = 1;
        } else {
            sendBuffer[index++] = 0;
        }
        this.posService.M(true);
        // Key index and two-byte code follow the same defaults and padding as in
        // buildCardTradeRequestFull: "01" and "0156", with a leading "0" added to three-character
        // codes.
        String keyIndex = merchantId == null || "".equals(merchantId) ? "01" : merchantId;
        byte[] keyIdBytes = HexUtil.fromHex(keyIndex);
        sendBuffer[index++] = keyIdBytes[0];
        String countryCode = merchantTermId;
        if (merchantTermId == null || "".equals(merchantTermId)) {
            countryCode = "0156";
        }
        if (countryCode.length() == 3) {
            countryCode = "0" + countryCode;
        }
        sendBuffer[index++] = HexUtil.fromHex(countryCode)[0];
        sendBuffer[index++] = HexUtil.fromHex(countryCode)[1];
        sendBuffer[index++] = (byte) merchantNameLen;
        System.arraycopy(merchantNameBytes, 0, sendBuffer, index, merchantNameLen);
        // index still points at the merchant name's start, so the MAC goes at index +
        // merchantNameLen, which equals sendBuffer.length - 8.
        byte[] cardTradeMacMessage = ApduPacket.computeMac(sendBuffer, sendBuffer.length - 8);
        System.arraycopy(cardTradeMacMessage, 0, sendBuffer, index + merchantNameLen, 8);
        channel.send(new PacketBuilder(22, 32, timeout, sendBuffer));
        this.posService.Ja();
        return channel.receiveReply(timeout);
    }

    /**
     * Parses the mode-32 layout. After a track block, fixed-width posID (10), psamID (8) and MAC
     * (8) fields follow, then a length-prefixed PIN block and length-prefixed text fields. With
     * block length 20, the track data is bytes 3..18, the random number 19..22, posID 23..32,
     * psamID 33..40, MAC 41..48 and the PIN length 49.
     */
    private void reportSwipeResultHh(QPOSService.DoTradeResult result, ResponseReader response) {
        SdkLog.debug("doCheckCardResult_hh");
        Hashtable<String, String> hashtable = new Hashtable<>();
        int countLen = response.getLength();
        int blockLen = PosPacketUtil.bytesToInt(new byte[]{response.byteAt(2)});
        // the last 4 bytes of the track block are the random number
        String encTrackBlock = HexUtil.hexString(response.getBytesRange(3, blockLen - 4));
        int offset = blockLen + 3;
        String ranData = HexUtil.hexString(response.getBytesRange(offset - 4, 4));
        String posID = HexUtil.hexString(response.getBytesRange(offset, 10));
        offset += 10;
        String psamID = HexUtil.hexString(response.getBytesRange(offset, 8));
        offset += 8;
        String macBlock = HexUtil.hexString(response.getBytesRange(offset, 8));
        offset += 8;
        int pinBlockLen = PosPacketUtil.bytesToInt(new byte[]{response.byteAt(offset++)});
        String pinBlock = HexUtil.hexString(response.getBytesRange(offset, pinBlockLen));
        offset += pinBlockLen;
        byte formatIdLen = response.byteAt(offset++);
        String formatID = new String(response.getBytesRange(offset, formatIdLen));
        offset += formatIdLen;
        byte panLen = response.byteAt(offset++);
        String maskedPAN = new String(response.getBytesRange(offset, panLen));
        offset += panLen;
        byte expiryLen = response.byteAt(offset++);
        String expiryDate = new String(response.getBytesRange(offset, expiryLen));
        offset += expiryLen;
        byte serviceCodeLen = response.byteAt(offset++);
        String serviceCode = new String(response.getBytesRange(offset, serviceCodeLen));
        offset += serviceCodeLen;
        byte cardholderNameLen = response.byteAt(offset++);
        String cardholderName = new String(response.getBytesRange(offset, cardholderNameLen));
        offset += cardholderNameLen;
        String track1Length = "";
        String track2Length = "";
        String track3Length = "";
        // The three track lengths are read without advancing offset. They are taken as signed
        // bytes, so values above 127 appear as negative decimal strings.
        if (offset < countLen) {
            byte track1DataLength = response.byteAt(offset);
            byte track2DataLength = response.byteAt(offset + 1);
            byte track3DataLength = response.byteAt(offset + 2);
            track1Length = new StringBuilder(String.valueOf(track1DataLength)).toString();
            track2Length = new StringBuilder(String.valueOf(track2DataLength)).toString();
            track3Length = new StringBuilder(String.valueOf(track3DataLength)).toString();
        }
        hashtable.put("formatID", formatID);
        hashtable.put("maskedPAN", maskedPAN);
        hashtable.put("expiryDate", expiryDate);
        hashtable.put("cardholderName", cardholderName);
        hashtable.put("serviceCode", serviceCode);
        hashtable.put("trackblock", encTrackBlock);
        hashtable.put("psamId", psamID);
        hashtable.put("posId", posID);
        hashtable.put("pinblock", pinBlock);
        hashtable.put("macblock", macBlock);
        hashtable.put("track1Length", track1Length);
        hashtable.put("track2Length", track2Length);
        hashtable.put("track3Length", track3Length);
        hashtable.put("trackRandomNumber", ranData);
        this.posService.a(result, hashtable);
    }

    /**
     * Checks the trailing 8-byte MAC against one computed over all earlier bytes before parsing
     * anything. Any mismatching byte reports Error.MAC_ERROR and returns without a trade result.
     */
    private void parseMacSwipeResult(QPOSService.DoTradeResult result, ResponseReader response) {
        Hashtable<String, String> hashtable = new Hashtable<>();
        int containLen = response.getLength();
        byte[] data = response.getBytesRange(0, response.getLength() - 8);
        byte[] mac = ApduPacket.computeMac(data, data.length);
        byte[] macBox = response.getBytesRange(response.getLength() - 8, 8);
        SdkLog.debug("my mac:" + HexUtil.hexString(macBox));
        for (int i = 0; i < mac.length; i++) {
            if (macBox[i] != mac[i]) {
                this.posService.a(QPOSService.Error.MAC_ERROR);
                return;
            }
        }
        // Unlike reportSwipeResultHh, the track block hex starts at index 2 and includes its own
        // length byte. With block length 20 it covers bytes 2..22, the 12-byte PIN block 23..34,
        // psamID 35..42, posID 43..52, the MAC block 53..60, and the format-id length sits at 61.
        int blockLen = PosPacketUtil.bytesToInt(new byte[]{response.byteAt(2)});
        String encTrackBlock = HexUtil.hexString(response.getBytesRange(2, blockLen + 1));
        int offset = blockLen + 3;
        String pinBlock = HexUtil.hexString(response.getBytesRange(offset, 12));
        offset += 12;
        String psamID = HexUtil.hexString(response.getBytesRange(offset, 8));
        offset += 8;
        String posID = HexUtil.hexString(response.getBytesRange(offset, 10));
        offset += 10;
        String macBlock = HexUtil.hexString(response.getBytesRange(offset, 8));
        offset += 8;
        byte formatIdLen = response.byteAt(offset++);
        String formatID = new String(response.getBytesRange(offset, formatIdLen));
        offset += formatIdLen;
        byte panLen = response.byteAt(offset++);
        String maskedPAN = new String(response.getBytesRange(offset, panLen));
        offset += panLen;
        byte expiryLen = response.byteAt(offset++);
        String expiryDate = new String(response.getBytesRange(offset, expiryLen));
        offset += expiryLen;
        byte serviceCodeLen = response.byteAt(offset++);
        String serviceCode = new String(response.getBytesRange(offset, serviceCodeLen));
        offset += serviceCodeLen;
        byte cardholderNameLen = response.byteAt(offset++);
        String cardholderName = new String(response.getBytesRange(offset, cardholderNameLen));
        offset += cardholderNameLen;
        SdkLog.debug("countLen: " + containLen + ", index: " + offset);
        String activateCode = "";
        // An activation code is read only when bytes remain before the trailing 8-byte MAC. It is
        // length-prefixed, and otherwise it stays empty.
        if (offset < containLen - 8) {
            activateCode = HexUtil.hexString(response.getBytesRange(offset + 1, response.byteAt(offset)));
        }
        hashtable.put("formatID", formatID);
        hashtable.put("maskedPAN", maskedPAN);
        hashtable.put("expiryDate", expiryDate);
        hashtable.put("cardholderName", cardholderName);
        hashtable.put("serviceCode", serviceCode);
        hashtable.put("trackblock", encTrackBlock);
        hashtable.put("psamId", psamID);
        hashtable.put("posId", posID);
        hashtable.put("pinblock", pinBlock);
        hashtable.put("macblock", macBlock);
        hashtable.put("activateCode", activateCode);
        this.posService.a(result, hashtable);
    }

    /**
     * Same field order as reportCheckCardResult, except the track-1 length at index 2 is used
     * without sign correction and the remaining bytes are not parsed for posID. The data is
     * returned under "content", wrapped with code and result true and the given DoTradeResult, and
     * no callback is made.
     */
    private Hashtable<String, Object> parseSwipeResult(QPOSService.DoTradeResult result, ResponseReader response) {
        Hashtable<String, Object> hashtable = new Hashtable<>();
        hashtable.put("code", false);
        Hashtable<String, String> hashtable2 = new Hashtable<>();
        int containLen = response.getLength();
        byte track1Len = response.byteAt(2);
        String encTrack1 = HexUtil.hexString(response.getBytesRange(3, track1Len));
        int offset = track1Len + 3;
        byte track2Len = response.byteAt(offset++);
        String encTrack2 = HexUtil.hexString(response.getBytesRange(offset, track2Len));
        offset += track2Len;
        byte track3Len = response.byteAt(offset++);
        String encTrack3 = HexUtil.hexString(response.getBytesRange(offset, track3Len));
        offset += track3Len;
        byte formatIdLen = response.byteAt(offset++);
        String formatID = new String(response.getBytesRange(offset, formatIdLen));
        offset += formatIdLen;
        byte panLen = response.byteAt(offset++);
        String maskedPAN = new String(response.getBytesRange(offset, panLen));
        offset += panLen;
        byte expiryLen = response.byteAt(offset++);
        String expiryDate = new String(response.getBytesRange(offset, expiryLen));
        offset += expiryLen;
        byte serviceCodeLen = response.byteAt(offset++);
        String serviceCode = new String(response.getBytesRange(offset, serviceCodeLen));
        offset += serviceCodeLen;
        byte cardholderNameLen = response.byteAt(offset++);
        String cardholderName = new String(response.getBytesRange(offset, cardholderNameLen));
        offset += cardholderNameLen;
        byte pinBlockLen = response.byteAt(offset++);
        String pinBlock = HexUtil.hexString(response.getBytesRange(offset, pinBlockLen));
        offset += pinBlockLen;
        byte trackKsnLen = response.byteAt(offset++);
        String trackksn = HexUtil.hexString(response.getBytesRange(offset, trackKsnLen));
        offset += trackKsnLen;
        byte pinKsnLen = response.byteAt(offset++);
        String pinKsn = HexUtil.hexString(response.getBytesRange(offset, pinKsnLen));
        offset += pinKsnLen;
        String trackRandomNumber = "";
        String pinRandomNumber = "";
        if (offset < containLen) {
            byte len = response.byteAt(offset++);
            trackRandomNumber = HexUtil.hexString(response.getBytesRange(offset, len));
            offset += len;
        }
        if (offset < containLen) {
            byte len = response.byteAt(offset++);
            pinRandomNumber = HexUtil.hexString(response.getBytesRange(offset, len));
            offset += len;
        }
        String psamNo = "";
        if (offset < containLen) {
            byte len = response.byteAt(offset++);
            psamNo = new String(response.getBytesRange(offset, len));
            offset += len;
        }
        String track1Length = "";
        String track2Length = "";
        String track3Length = "";
        if (offset < containLen) {
            byte track1DataLength = response.byteAt(offset++);
            byte track2DataLength = response.byteAt(offset++);
            byte track3DataLength = response.byteAt(offset);
            track1Length = new StringBuilder(String.valueOf(track1DataLength)).toString();
            track2Length = new StringBuilder(String.valueOf(track2DataLength)).toString();
            track3Length = new StringBuilder(String.valueOf(track3DataLength)).toString();
            offset++;
        }
        // encPAN is read only when bytes remain, as a length-prefixed value at offset.
        String encPAN = offset < containLen ? HexUtil.hexString(response.getBytesRange(offset + 1, response.byteAt(offset))) : "";
        String hexString = HexUtil.hexString(response.getBytesRange(0, response.getLength()));
        String newPin;
        // newPin is the 16 hex characters (8 bytes) after the last "C908". The hex must extend at
        // least that far past the tag, or substring throws.
        if (hexString != null && hexString.contains("C908")) {
            int tagIndex = hexString.lastIndexOf("C908");
            newPin = hexString.substring(tagIndex + 4, tagIndex + 20);
        } else {
            newPin = "";
        }
        String encTrackBlock = new StringBuilder(String.valueOf(encTrack2)).append(encTrack3).toString();
        hashtable2.put("formatID", formatID);
        hashtable2.put("maskedPAN", maskedPAN);
        hashtable2.put("expiryDate", expiryDate);
        hashtable2.put("cardholderName", cardholderName);
        hashtable2.put("serviceCode", serviceCode);
        hashtable2.put("track1Length", track1Length);
        hashtable2.put("track2Length", track2Length);
        hashtable2.put("track3Length", track3Length);
        hashtable2.put("encTracks", encTrackBlock.trim());
        hashtable2.put("encTrack1", encTrack1);
        hashtable2.put("encTrack2", encTrack2);
        hashtable2.put("encTrack3", encTrack3);
        hashtable2.put("partialTrack", "");
        hashtable2.put("pinBlock", pinBlock);
        hashtable2.put("pinKsn", pinKsn);
        hashtable2.put("trackksn", trackksn);
        hashtable2.put("trackRandomNumber", trackRandomNumber);
        hashtable2.put("pinRandomNumber", pinRandomNumber);
        hashtable2.put("psamNo", psamNo);
        hashtable2.put("encPAN", encPAN);
        hashtable2.put("newPin", newPin);
        SdkLog.debug("SWIPE_CARD_OK:" + response.getLength());
        hashtable.put("result", true);
        hashtable.put("code", true);
        hashtable.put("DoTradeResult", result);
        hashtable.put("content", hashtable2);
        return hashtable;
    }

    /**
     * The packet is cardNumber's hex text, then the PIN length from HexUtil.intToBytes, the PIN's
     * bytes as hex, and a closing 00, all decoded together. PIN "1234" under an ASCII default
     * charset adds 31323334. The packet always uses a 60 timeout, whatever the caller's trade
     * timeout was.
     */
    private ResponseReader buildPinRequest(ReaderTransport channel, String pin, String cardNumber) {
        String pinHex = "";
        int pinLen;
        if (pin != null && !"".equals(pin)) {
            pinLen = pin.length();
            pinHex = HexUtil.hexString(pin.getBytes());
        } else {
            pinLen = 0;
        }
        byte[] pinLenBytes = HexUtil.intToBytes(pinLen);
        // The concatenation must form valid even-length hex, so cardNumber must itself be hex
        // digits in whole bytes. A null cardNumber becomes the text "null" through string
        // concatenation.
        byte[] dataBytes = HexUtil.fromHex(cardNumber + HexUtil.hexString(pinLenBytes) + pinHex + "00");
        channel.send(new PacketBuilder(16, 112, 60, dataBytes));
        return channel.receiveReply(60);
    }
}
