/*
 * Defines command 1C 07, which sends one byte stating how the transaction ended and expects a
 * response with no fields.
 */
package com.newland.mpos.payswiff.me.emv;

import com.newland.mpos.payswiff.me.protocol.serializer.ByteSerializer;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.protocol.CommandEntity;
import com.newland.mtypex.protocol.CommandResponse;
import com.newland.mtypex.meta.FieldEntity;
import com.newland.mtypex.protocol.ResponseEntity;

@CommandEntity(code = {0x1C, 0x07}, responseClass = EndTransaction.EndTransactionResponse.class)
public class EndTransaction extends AbstractCommand {
	
	@FieldEntity(name = "结束状态", index = 0, maxLen = 1, fixedLen = 1, serializer = ByteSerializer.class)
	public byte endState;

	@ResponseEntity
	public final static class EndTransactionResponse extends CommandResponse {
		
		
	}

	public EndTransaction(byte endState) {
		this.endState = endState;
	}

	public EndTransaction(boolean endState) {
		// Maps true to 0 and false to 1, so EndTransaction(true) sends the same byte as
		// EndTransaction((byte) 0).
		this.endState = (endState ? (byte) 0 : (byte) 1);
	}
}
