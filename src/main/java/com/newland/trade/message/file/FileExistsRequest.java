/*
 * Packet for sub-command 0xC1 0x08 that asks whether a named file exists on the device. It goes by
 * name, so unlike the handle-based packets it needs no open file. The response decodes one byte
 * into exists.
 */
package com.newland.trade.message.file;

import com.newland.mtypex.command.Field;
import com.newland.mtypex.command.ResponseDefinition;
import com.newland.mtypex.command.ResponsePacket;
import com.newland.mtypex.command.SubCommand;
import com.newland.mtypex.device.Packet;
import com.newland.me.codec.BooleanCodec;
import com.newland.me.codec.StringCodec;

/**
 * 方法:模块服务之判断文件是否存在 指令: 193 子指令: 0x08
 */
@SubCommand(value = { (byte) 0xC1, 0x08 }, resp = FileExistsRequest.FileExistsResponse.class)
public class FileExistsRequest extends Packet {

        // Variable-length name field, up to a maximum length of 128.
        @Field(name = "文件名称", index = 0, maxLength = 128, serializer = StringCodec.class)
        public String fileName;

        public FileExistsRequest(String fileName) {
                this.fileName = fileName;
        }

        @ResponseDefinition
        public static class FileExistsResponse extends ResponsePacket {
                /**
                 * A single byte that BooleanCodec turns into the flag read through isExists.
                 */
                @Field(name = "文件存在标志", index = 0, maxLength = 1, serializer = BooleanCodec.class)
                public boolean exists;

                public boolean isExists() {
                        return exists;
                }
        }

}
