/*
 * Packet for sub-command 0x1D 0x09 that sends one stage of an application or firmware upgrade: a
 * request state for start, updating or end, followed by a content chunk. The response returns a
 * state, a two-character code and a 20-byte hash. FirmwareUpdateRequest uses the same sub-command,
 * reuses this class's UpdateStage and adds offset and file-size fields.
 */
package com.newland.trade.message.system;

import com.newland.mtype.DeviceInvokeException;
import com.newland.mtypex.command.Field;
import com.newland.mtypex.command.ResponseDefinition;
import com.newland.mtypex.command.ResponsePacket;
import com.newland.mtypex.command.SubCommand;
import com.newland.mtypex.device.Packet;
import com.newland.device.codec.ByteArraySerializer;
import com.newland.device.codec.IntegerSerializer;
import com.newland.me.codec.StringCodec;

/**
 * 方法:使外设进入应用/固件升级模式 指令: 29 子指令: 0x09
 */
@SubCommand(value = { 0x1D, 0x09 }, resp = FirmwareChunkRequest.FirmwareChunkResponse.class)
public class FirmwareChunkRequest extends Packet {

    public FirmwareChunkRequest(UpdateStage updateStage, byte[] content,
                                int offset, int len) {
        // The stage maps to the wire byte: START is 1, UPDATING is 2 and END is 3.
        int flag;
        switch (updateStage) {
            case START:
                flag = 1;
                break;
            case UPDATING:
                flag = 2;
                break;
            case END:
                flag = 3;
                break;
            default:
                throw new DeviceInvokeException("illegal argument!"+requestState);
        }
        requestState = flag;
        // Content is set only when it is non-null, offset is at least 0 and len is positive;
        // otherwise the field stays null. For example, an END packet built with null content sends
        // no content.
        if (content != null && offset >= 0 && len > 0) {
            // Copies into a fresh array of len bytes, so later changes to the caller's buffer do
            // not reach this packet.
            this.content = new byte[len];
            System.arraycopy(content, 0, this.content, 0, len);
        }
    }

    @ResponseDefinition
    public static class FirmwareChunkResponse extends ResponsePacket {
        @Field(name = "响应状态", index = 0, maxLength = 1, fixedLength = 1, serializer = IntegerSerializer.class)
        public int state;
        @Field(name = "响应码", index = 1, maxLength = 2, fixedLength = 2, serializer = StringCodec.class)
        public String code;
        @Field(name = "哈希值", index = 2, maxLength = 20, fixedLength = 20, serializer = ByteArraySerializer.class)
        public byte[] hash;

        public int getState() {
            return state;
        }

        public String getCode() {
            return code;
        }

        public byte[] getHash() {
            return hash;
        }

    }

    // Declared after the constructor, but index 0 puts this field first on the wire.
    @Field(name = "请求状态", index = 0, maxLength = 1, fixedLength = 1, serializer = IntegerSerializer.class)
    public int requestState;
    // Variable length, up to 4000 bytes, sent after the request state.
    @Field(name = "应用/固件内容", index = 1, maxLength = 4000, serializer = ByteArraySerializer.class)
    public byte[] content;


    public enum UpdateStage {
        START, UPDATING, END
    }
}
