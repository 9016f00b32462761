/*
 * Packet for sub-command 0xC1 0x02 that closes a device file by its handle; the response has no
 * fields, so only the command result shows the outcome.
 */
package com.newland.trade.message.file;

import com.newland.mtypex.command.Field;
import com.newland.mtypex.command.ResponseDefinition;
import com.newland.mtypex.command.ResponsePacket;
import com.newland.mtypex.command.SubCommand;
import com.newland.mtypex.device.Packet;
import com.newland.device.codec.ShortField;

/**
 * 方法:模块服务之关闭文件 指令: 193 子指令: 0x02
 */
@SubCommand(value = { (byte) 0xC1, 0x02 }, resp = FileCloseRequest.FileCloseResponse.class)
public class FileCloseRequest extends Packet {

        // The handle from FileOpenResponse, sent as a fixed two-byte field.
        @Field(name = "文件句柄", index = 0, maxLength = 2, fixedLength = 2, serializer = ShortField.class)
        public int handle;

        public FileCloseRequest(int handle) {
                this.handle = handle;
        }

        @ResponseDefinition
        public static class FileCloseResponse extends ResponsePacket {
        }

}
