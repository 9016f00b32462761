/*
 * Packet for sub-command 0xC1 0x09 that renames a device file. It carries the old name and then
 * the new name as two string fields, and it gets back a response with no fields.
 */
package com.newland.trade.message.file;

import com.newland.mtypex.command.Field;
import com.newland.mtypex.command.ResponseDefinition;
import com.newland.mtypex.command.ResponsePacket;
import com.newland.mtypex.command.SubCommand;
import com.newland.mtypex.device.Packet;
import com.newland.me.codec.StringCodec;

/**
 * 方法:模块服务之文件重命名 指令: 193 子指令: 0x09
 */
@SubCommand(value = { (byte) 0xC1, 0x09 }, resp = FileRenameRequest.FileRenameResponse.class)
public class FileRenameRequest extends Packet {

        // The index values set the wire order: the original name at index 0 and the new name at
        // index 1, each up to a maximum length of 128.
        @Field(name = "原文件名", index = 0, maxLength = 128, serializer = StringCodec.class)
        public String originalName;

        @Field(name = "新文件名", index = 1, maxLength = 128, serializer = StringCodec.class)
        public String newName;

        public FileRenameRequest(String originalName,
                                 String newName) {
                this.originalName = originalName;
                this.newName = newName;
        }

        @ResponseDefinition
        public static class FileRenameResponse extends ResponsePacket {
        }

}
