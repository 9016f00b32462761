/*
 * Packet for sub-command 0xC1 0x07 that deletes a device file named by a string; the response has
 * no fields, so only the command result shows the outcome.
 */
package com.newland.trade.message.file;

import com.newland.mtypex.command.Field;
import com.newland.mtypex.command.ResponseDefinition;
import com.newland.mtypex.command.ResponsePacket;
import com.newland.mtypex.command.SubCommand;
import com.newland.mtypex.device.Packet;
import com.newland.me.codec.StringCodec;

/**
 * 方法:模块服务之删除文件 指令: 193 子指令: 0x07
 */
@SubCommand(value = { (byte) 0xC1, 0x07 }, resp = FileDeleteRequest.FileDeleteResponse.class)
public class FileDeleteRequest extends Packet {

        // Encoded by StringCodec as a variable-length field with a maximum length of 128.
        @Field(name = "文件名称", index = 0, maxLength = 128, serializer = StringCodec.class)
        public String fileName;

        public FileDeleteRequest(String fileName) {
                this.fileName = fileName;
        }

        @ResponseDefinition
        public static class FileDeleteResponse extends ResponsePacket {
        }

}
