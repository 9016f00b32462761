/*
 * Packet for sub-command 0xC1 0x03 that reads from an open device file. The request names the
 * handle and how many bytes to read, and the response carries the bytes read.
 * DeviceFileDirectorImpl.read sets readLength to its buffer's length and copies the data back.
 */
package com.newland.trade.message.file;

import com.newland.mtypex.command.Field;
import com.newland.mtypex.command.ResponseDefinition;
import com.newland.mtypex.command.ResponsePacket;
import com.newland.mtypex.command.SubCommand;
import com.newland.mtypex.device.Packet;
import com.newland.device.codec.ByteArraySerializer;
import com.newland.device.codec.ShortField;

/**
 * 方法:模块服务之读取文件 指令: 193 子指令: 0x03
 */
@SubCommand(value = { (byte) 0xC1, 0x03 }, resp = FileReadRequest.FileReadResponse.class)
public class FileReadRequest extends Packet {

        @Field(name = "文件句柄", index = 0, maxLength = 2, fixedLength = 2, serializer = ShortField.class)
        public int fileHandle;

        // The requested count in two fixed bytes; DeviceFileDirectorImpl passes the caller's
        // buffer length here.
        @Field(name = "读取长度", index = 1, maxLength = 2, fixedLength = 2, serializer = ShortField.class)
        public int readLength;

        public FileReadRequest(int fileHandle, int readLength) {
                this.fileHandle = fileHandle;
                this.readLength = readLength;
        }

        @ResponseDefinition
        public static class FileReadResponse extends ResponsePacket {

                /**
                 * Variable length, up to 1024 bytes; its length is the count that
                 * DeviceFileDirectorImpl.read returns.
                 */
                @Field(name = "读取的数据", index = 0, maxLength = 1024, serializer = ByteArraySerializer.class)
                public byte[] data;

                public byte[] getData() {
                        return data;
                }

        }

}
