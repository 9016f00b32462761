/*
 * Queries the card type and card serial number with code 0xE2 19, and the request carries no
 * fields. RfCardTypeCodec decodes the one-byte card type at the start of the reply, and the serial
 * number follows as a variable-length array of up to 1024 bytes.
 */
package com.newland.rfcard;

import com.newland.device.codec.ByteArraySerializer;
import com.newland.mtype.module.common.rfcard.RFCardType;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.protocol.CommandEntity;
import com.newland.mtypex.protocol.CommandResponse;
import com.newland.mtypex.protocol.InstructionField;
import com.newland.mtypex.protocol.ResponseEntity;
import com.newland.mtypex.serializer.EnumFieldSerializer;

/** 查询卡片类型,卡片序列号 */
@CommandEntity(commandCode = { (byte) 0xe2, 19 }, responseClass = RfCardTypeQuery.RfCardInfoResponse.class)
public class RfCardTypeQuery extends AbstractCommand {

    @ResponseEntity
    public static class RfCardInfoResponse extends CommandResponse {

        @InstructionField(description = "", index = 0, maxLen = 1, minLen = 1, serializer = RfCardTypeCodec.class)
        public RFCardType rfCardType;

        /**
         * Has no minLen, so its length can vary up to 1024 bytes.
         */
        @InstructionField(description = "", index = 1, maxLen = 1024, serializer = ByteArraySerializer.class)
        public byte[] cardSerialNo;

        /**
         * 卡片类型
         */
        public RFCardType getRfCardType() {
            return rfCardType;
        }

        /**
         * 卡片序列号
         */
        public byte[]  getCardSerialNo() {
            return cardSerialNo;
        }
    }

    public static class RfCardTypeCodec extends EnumFieldSerializer {
        public RfCardTypeCodec() {
            // Three one-byte codes, 0x0A, 0x0B and 0x0C, used for the rfCardType field at index 0.
            super(RFCardType.class, new byte[][] { { (byte) 0x0a }, { (byte) 0x0b }, { (byte) 0x0c } });
        }
    }

    public RfCardTypeQuery() {
    }
}
