/*
 * Packet for sub-command 0xC1 0x01 that opens a named device file. The response returns the handle
 * that the close, read, seek and position packets later send. DeviceFileDirectorImpl sends this
 * packet from its constructor with open mode 1.
 */
package com.newland.trade.message.file;

import com.newland.mtypex.command.Field;
import com.newland.mtypex.command.ResponseDefinition;
import com.newland.mtypex.command.ResponsePacket;
import com.newland.mtypex.command.SubCommand;
import com.newland.mtypex.device.Packet;
import com.newland.device.codec.IntegerSerializer;
import com.newland.device.codec.ShortField;
import com.newland.me.codec.StringCodec;

/**
 * 方法:模块服务之打开文件 指令: 193 子指令: 0x01
 */
@SubCommand(value = { (byte) 0xC1, 0x01 }, resp = FileOpenRequest.FileOpenResponse.class)
public class FileOpenRequest extends Packet {

        @Field(name = "文件名称", index = 0, maxLength = 128, serializer = StringCodec.class)
        public String fileName;
		// The open mode goes out as a single fixed byte after the name.
		@Field(name="打开模式",index=1,maxLength=1,fixedLength=1,serializer=IntegerSerializer.class)
		public int openMode;

        public FileOpenRequest(String fileName, int openMode) {
                this.fileName = fileName;
                this.openMode = openMode;
        }

        @ResponseDefinition
        public static class FileOpenResponse extends ResponsePacket {
                /**
                 * The handle read back here is the value that the handle-based requests later send
                 * in their two-byte handle field.
                 */
                @Field(name = "文件句柄", index = 0, maxLength = 1, serializer = ShortField.class)
                public int fileHandle;

                public int getFileHandle() {
                        return fileHandle;
                }

        }

}
