/*
 * Packet for sub-command 0xC1 0x06 that asks the device for a file's length by name, so no open
 * handle is needed. DeviceFileDirectorImpl.length sends it with its stored file name and returns
 * getLength.
 */
package com.newland.trade.message.file;

import com.newland.mtypex.command.Field;
import com.newland.mtypex.command.ResponseDefinition;
import com.newland.mtypex.command.ResponsePacket;
import com.newland.mtypex.command.SubCommand;
import com.newland.mtypex.device.Packet;
import com.newland.trade.message.codec.LongSerializer;
import com.newland.me.codec.StringCodec;

/**
 * 方法:模块服务之文件长度 指令: 193 子指令: 0x06
 */
@SubCommand(value = { (byte) 0xC1, 0x06 }, resp = FileLengthRequest.FileLengthResponse.class)
public class FileLengthRequest extends Packet {

        @Field(name = "文件名称", index = 0, maxLength = 128, serializer = StringCodec.class)
        public String fileName;

        public FileLengthRequest(String fileName) {
                this.fileName = fileName;
        }

        @ResponseDefinition
        public static class FileLengthResponse extends ResponsePacket {
                /**
                 * Fixed eight-byte field decoded by LongSerializer and stored in length.
                 */
                @Field(name = "文件长度", index = 0, maxLength = 8, fixedLength = 8, serializer = LongSerializer.class)
                public int length;

                public int getLength() {
                        return length;
                }
        }

}
