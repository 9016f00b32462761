/*
 * Describes a request with no fields that asks the device for its storage usage. The response
 * holds unused and used space, and the total is computed from those two rather than sent by the
 * device.
 */
package com.newland.mpos.payswiff.me.file;

import com.newland.mpos.payswiff.me.command.codec.LongIntCodec;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.protocol.CommandEntity;
import com.newland.mtypex.command.CommandField;
import com.newland.mtypex.protocol.CommandResponse;
import com.newland.mtypex.protocol.ResponseEntity;

/**
 * 获取文件系统空间.
 */
@CommandEntity(code = {(byte) 0xC1, 0x0B},responseClass = FileSystemSpace.FileSystemSpaceResponse.class)
public class FileSystemSpace extends AbstractCommand{
	@ResponseEntity
	public static class FileSystemSpaceResponse extends CommandResponse{
		/**
		 * Decoded with LongIntCodec at a fixed length of 8, like the used-space field below.
		 */
		@CommandField(name = "未使用磁盘空间", index = 0, maxLength = 8, minLength = 8, codec = LongIntCodec.class)
		public int unusedSpace;
		@CommandField(name = "使用磁盘空间", index = 0, maxLength = 8, minLength = 8, codec = LongIntCodec.class)
		public int usedSpace;

		public int getUsedSpace(){
			return usedSpace;
		}

		public int getUnusedSpace(){
			return unusedSpace;
		}

		/**
		 * Sum of both int fields. For example, 3000 used plus 1000 unused gives 4000, computed in
		 * int arithmetic.
		 */
		public int getTotalSpace(){
			return usedSpace + unusedSpace;
		}
	}
}
