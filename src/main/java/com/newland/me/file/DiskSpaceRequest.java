/*
 * Queries disk space: the request has no fields of its own, and the response decodes two 8-byte
 * values, unused and used space, and adds them for the total.
 */
package com.newland.me.file;

import com.newland.me.command.codec.LongCodec;
import com.newland.mtypex.protocol.AbstractResponse;
import com.newland.mtypex.protocol.CommandDefinition;
import com.newland.mtypex.command.CommandField;
import com.newland.mtypex.protocol.ResponseEntity;
import com.newland.mtypex.request.AbstractRequest;

/**
 * 获取磁盘空间信息
 *
 */
@CommandDefinition(commandCode = { (byte) 0xc1, 0x0b }, responseClass = DiskSpaceRequest.DiskSpaceResponse.class)
public class DiskSpaceRequest extends AbstractRequest {
	@ResponseEntity
	public static class DiskSpaceResponse extends AbstractResponse {
		@CommandField(description="未使用磁盘空间",index=0,maxLen=8,fixedLen=8,serializer=LongCodec.class)
		public int unusedSpace;
		@CommandField(description="使用磁盘空间",index=0,maxLen=8,fixedLen=8,serializer=LongCodec.class)
		public int usedSpace;

		public int getUsedSpace() {
			return usedSpace;
		}

		public int getUnusedSpace() {
			return unusedSpace;
		}

		/**
		 * 总大小=已使用+未使用
		 */
		public int getTotalSpace() {
			// The total is derived, not read from the device: for example 300 used plus 700 unused
			// gives 1000, computed in int arithmetic.
			return usedSpace + unusedSpace;
		}
	}
}
