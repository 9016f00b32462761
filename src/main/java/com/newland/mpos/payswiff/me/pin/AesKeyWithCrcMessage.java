/*
 * Builds the command that sends a 32-byte AES key and its 4-byte check value under command code
 * 0x1A 0x22; the nested response reads a two-character answer code and reports success only when
 * it equals "00".
 */
package com.newland.mpos.payswiff.me.pin;

import com.newland.mpos.payswiff.me.message.codec.BytesCodec;
import com.newland.mpos.payswiff.me.message.codec.StringFieldCodec;
import com.newland.mtype.util.ISOUtils;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.command.CommandField;
import com.newland.mtypex.protocol.CommandResponse;
import com.newland.mtypex.protocol.ResponseEntity;

/**
 * 下发带校验值的AES密钥
 */
@com.newland.mtypex.protocol.CommandEntity(code = {0x1A, 0x22}, responseClass = AesKeyWithCrcMessage.AesKeyWithCrcResponse.class)
public class AesKeyWithCrcMessage extends AbstractCommand {
    /**
     * Aes
     */
    @CommandField(description = "密钥", index = 0, maxLen = 32, fixedLen = 32, codec = BytesCodec.class)
    public byte[] aes;
    /**
     * 校验值
     */
    @CommandField(description = "校验值", index = 0, maxLen = 4, fixedLen = 4, codec = BytesCodec.class)
    public byte[] crc;

    public AesKeyWithCrcMessage(String aesKey, String crcKey) {
        // Each pair of hex digits becomes one byte, so a 64-digit key string fills the 32-byte
        // field and an 8-digit check string fills the 4-byte one.
        this.aes = ISOUtils.hex2byte(aesKey);
        this.crc = ISOUtils.hex2byte(crcKey);
    }

    // The caller's arrays are stored as given, so they should already be 32 and 4 bytes long.
    public AesKeyWithCrcMessage(byte[] aesKey, byte[] crcKey) {
        this.aes = aesKey;
        this.crc = crcKey;
    }

    @ResponseEntity
    public static class AesKeyWithCrcResponse extends CommandResponse {
        /**
         * 应答码
         */
        @CommandField(description = "应答码", index = 0, maxLen = 2, fixedLen = 2, codec = StringFieldCodec.class)
        public String answerCode;

        @Override
        public boolean isSuccess() {
            // Calling equals on the literal means a null answer code gives false instead of
            // throwing.
            return "00".equals(answerCode);
        }
    }

}
