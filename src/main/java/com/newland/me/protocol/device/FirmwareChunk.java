/*
 * Builds one step of a firmware or application transfer with code 0x1D 0x09: a state byte of 1, 2
 * or 3 for START, UPDATING or END, plus an optional content block. The response reports a state, a
 * two-character code and a 20-byte hash, each of fixed length.
 */
package com.newland.me.protocol.device;

import com.newland.me.codec.ByteArrayCodec;
import com.newland.me.codec.StringCodec;
import com.newland.me.protocol.codec.TransactionStateCodec;
import com.newland.mtype.DeviceInvokeException;
import com.newland.mtypex.protocol.CommandEntity;
import com.newland.mtypex.command.CommandField;
import com.newland.mtypex.protocol.CommandResponse;
import com.newland.mtypex.protocol.ResponseEntity;
import com.newland.mtypex.request.CommandRequest;

@CommandEntity(code={0X1D,0X09},responseClass=FirmwareChunk.FirmwareChunkResponse.class)
public class FirmwareChunk extends CommandRequest {
	
	/**
	 * 请求状态
	 */
	@CommandField(description="请求状态",index=0,maxLength=1,minLength=1,codec=TransactionStateCodec.class)
	public int requestState;
	
	/**
	 * 固件块内容
	 */
	@CommandField(description="应用/固件内容",index=1,maxLength=1024,codec=ByteArrayCodec.class)
	public byte[] content;
	
	
	// A null state makes the switch throw NullPointerException before the default branch; points
	// is only checked to be non-negative and is not used as an offset.
	public FirmwareChunk(ChunkState state,  byte[] data,int points,int length) {
		switch (state) {
		case START:
			this.requestState=1;
			break;
		case UPDATING:
			this.requestState=2;
			break;
		case END:
			this.requestState=3;
			break;
		default:
			throw new DeviceInvokeException("illegal argument!"
					+ this.requestState);
		}
		// Copies the first length bytes of data from index 0, so length 512 gives a 512-byte
		// content; if length exceeds data.length arraycopy throws, and if any check fails content
		// stays null.
		if (data != null && points >= 0 && length > 0) {
			this.content = new byte[length];
			System.arraycopy(data, 0, this.content, 0, length);
		}
		
	}
	
	@ResponseEntity
	public static class FirmwareChunkResponse extends CommandResponse {
		
		/**
		 * 响应状态
		 */
		@CommandField(description="响应状态",index=0,maxLength=1,minLength=1,codec=TransactionStateCodec.class)
		public int state;
		
		@CommandField(description="响应码",index=1,maxLength=2,minLength=2,codec=StringCodec.class)
		public String code;
		
		@CommandField(description="哈希值",index=2,maxLength=20,minLength=20,codec=ByteArrayCodec.class)
		public byte[] hash;
		
		public int getState() {
			return state;
		}

		public String getCode() {
			return code;
		}

		public byte[] getHash() {
			return hash;
		}
	}
	
	public static enum ChunkState {
		START, UPDATING, END;
	}
	
}
