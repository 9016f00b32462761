/*
 * Packet for sub-command 0xC1 0x0B that asks the device how much storage is used and unused. The
 * request has no fields, and the response declares two eight-byte fields read through
 * LongSerializer.
 */
package com.newland.trade.message.file;

import com.newland.mtypex.command.Field;
import com.newland.mtypex.command.ResponseDefinition;
import com.newland.mtypex.command.ResponsePacket;
import com.newland.mtypex.command.SubCommand;
import com.newland.mtypex.device.Packet;
import com.newland.trade.message.codec.LongSerializer;

/**
 * 方法:模块服务之获取存储空间大小 指令: 193 子指令: 0x0B
 */
@SubCommand(value = { (byte) 0xC1, 0x0B }, resp = FileSpaceRequest.FileSpaceResponse.class)
public class FileSpaceRequest extends Packet {

        @ResponseDefinition
        public static class FileSpaceResponse extends ResponsePacket {
                @Field(name = "未使用磁盘空间", index = 0, maxLength = 8, fixedLength = 8, serializer = LongSerializer.class)
                public int unusedSpace;
                @Field(name = "使用磁盘空间", index = 0, maxLength = 8, fixedLength = 8, serializer = LongSerializer.class)
                public int usedSpace;
                public int getUsedSpace() {
                        return usedSpace;
                }

                public int getUnusedSpace() {
                        return unusedSpace;
                }

                /**
                 * Adds the two decoded fields in int arithmetic; for example, 3000 used and 7000
                 * unused give 10000.
                 */
                public int getTotalSpace() {
                        return usedSpace + unusedSpace;
                }

        }

}
