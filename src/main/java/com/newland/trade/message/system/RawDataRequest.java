/*
 * Packet for sub-command 0x1D 0x0A that passes an arbitrary byte payload to the device and reads
 * back one byte field. Both fields are variable length, up to 4000 bytes.
 */
package com.newland.trade.message.system;

import com.newland.mtypex.command.Field;
import com.newland.mtypex.command.ResponseDefinition;
import com.newland.mtypex.command.ResponsePacket;
import com.newland.mtypex.command.SubCommand;
import com.newland.mtypex.device.Packet;
import com.newland.device.codec.ByteArraySerializer;

/**
 * 方法:直接传输一个数据包 指令: 29 子指令: 0x0A
 */
@SubCommand(value = { 0x1D, 0x0A }, resp = RawDataRequest.RawDataResponse.class)
public class RawDataRequest extends Packet {

        @Field(name = "请求的任意内容", index = 0, maxLength = 4000, serializer = ByteArraySerializer.class)
        public byte[] requestContent;

        // The payload is stored by reference as given.
        public RawDataRequest(byte[] requestContent) {
                this.requestContent = requestContent;
        }

        @ResponseDefinition
        public static class RawDataResponse extends ResponsePacket {
                /**
                 * The response bytes are decoded into a field with the same name as the request's
                 * field; the setter lets callers replace it after decoding.
                 */
                @Field(name = "回响内容", index = 0, maxLength = 4000, serializer = ByteArraySerializer.class)
                public byte[] requestContent;

                public void setRequestContent(byte[] requestContent) {
                        this.requestContent = requestContent;
                }

                public byte[] getRequestContent() {
                        return requestContent;
                }

        }

}
