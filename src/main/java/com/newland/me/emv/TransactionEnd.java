/*
 * Tells the device how a transaction ended, as one byte under code 0x1C 0x07; the response carries
 * no fields.
 */
package com.newland.me.emv;

import com.newland.me.codec.ByteCodec;
import com.newland.mtypex.protocol.CommandEntity;
import com.newland.mtypex.command.CommandField;
import com.newland.mtypex.protocol.CommandResponse;
import com.newland.mtypex.protocol.ResponseEntity;
import com.newland.mtypex.request.CommandRequest;

@CommandEntity(code = { 0x1C, 0x07 }, responseClass = TransactionEnd.TransactionEndResponse.class)
public class TransactionEnd extends CommandRequest {

	@CommandField(description = "结束状态", index = 0, maxLength = 1, minLength = 1, codec = ByteCodec.class)
	public byte endState;

	public TransactionEnd(byte endState){
		this.endState = endState;
	}

	// Maps success to 0 and failure to 1; the byte constructor lets any other value through
	// unchanged.
	public TransactionEnd(boolean isSuccess){
		if(isSuccess)
			endState = 0;
		else
			endState = 1;
	}

	@ResponseEntity
	public final static class TransactionEndResponse extends CommandResponse {

	}

}
