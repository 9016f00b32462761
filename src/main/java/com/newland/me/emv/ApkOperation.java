/*
 * Defines a command with code 0x1C 0x01 that sends a one-byte operation code and a payload the
 * caller supplies already encoded. Unlike the AID and CAPK commands it has no factories or
 * packager, and its response carries no fields.
 */
package com.newland.me.emv;

import com.newland.me.codec.ByteArrayCodec;
import com.newland.me.protocol.codec.TransactionStateCodec;
import com.newland.mtypex.protocol.CommandEntity;
import com.newland.mtypex.command.CommandField;
import com.newland.mtypex.protocol.CommandResponse;
import com.newland.mtypex.protocol.ResponseEntity;
import com.newland.mtypex.request.CommandRequest;

@CommandEntity(code = { 0x1C, 0x01 }, responseClass = ApkOperation.ApkOperationResponse.class)
public class ApkOperation extends CommandRequest {
	// Operation codes written into the first field through TransactionStateCodec.
	public static final int OPERATECODE_CLEARALL = 0x01;
	public static final int OPERATECODE_ADDAPK = 0x02;
	public static final int OPERATECODE_DELAPK = 0x03;

	@CommandField(description = "操作码", index = 0, maxLength = 1, minLength = 1, codec = TransactionStateCodec.class)
	public int operateCode;
	@CommandField(description = "参数", index = 1, maxLength = 1024, codec = ByteArrayCodec.class)
	public byte[] pkPayload;

	public ApkOperation(int operateCode, byte[] pkPayload) {
		this.operateCode = operateCode;
		this.pkPayload = pkPayload;
	}

	@ResponseEntity
	public final static class ApkOperationResponse extends CommandResponse {

	}

}
