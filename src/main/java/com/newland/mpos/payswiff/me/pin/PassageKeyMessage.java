/*
 * Defines the command, code 0x1A 0x21, that requests the device's passage key. The request has no
 * fields of its own, and the reply is a single fixed 16-byte key read through getPassageKey.
 */
package com.newland.mpos.payswiff.me.pin;

import com.newland.mpos.payswiff.me.message.codec.BytesCodec;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.protocol.CommandEntity;
import com.newland.mtypex.command.CommandField;
import com.newland.mtypex.protocol.CommandResponse;
import com.newland.mtypex.protocol.ResponseEntity;

/**
 * 获取通道密钥
 */
@CommandEntity(code = {0x1A, 0x21}, responseClass = PassageKeyMessage.PassageKeyData.class)
public class PassageKeyMessage extends AbstractCommand {
    @ResponseEntity
    public static class PassageKeyData extends CommandResponse {
        /**
         * 通道密钥
         */
        @CommandField(description = "Passage Key", index = 0, maxLen = 16, fixedLen = 16, codec = BytesCodec.class)
        public byte[] passageKey;

        /**
         * Returns the decoded array itself, not a copy.
         */
        public byte[] getPassageKey() {
            return passageKey;
        }
    }
}
