/*
 * Builds the command with code 0x1C 0x02 that manages the device's AID list: each static factory
 * picks an operation code and a payload, and the nested response turns the returned bytes back
 * into AIDConfig objects. Payloads for add, delete and single fetch are packed by the one
 * class-wide EmvPackager, and delete and single fetch pack a fresh AIDConfig that holds only the
 * AID. The response reaches the same packager through getPackager, so packing and unpacking share
 * one instance.
 */
package com.newland.me.emv;

import com.newland.me.codec.ByteArrayCodec;
import com.newland.me.protocol.codec.TransactionStateCodec;
import com.newland.mtype.DeviceInvokeException;
import com.newland.mtype.module.common.emv.AIDConfig;
import com.newland.mtype.util.ISOUtils;
import com.newland.mtypex.protocol.CommandEntity;
import com.newland.mtypex.command.CommandField;
import com.newland.mtypex.protocol.CommandResponse;
import com.newland.mtypex.protocol.ResponseEntity;
import com.newland.mtypex.module.common.emv.EmvPackager;
import com.newland.mtypex.request.CommandRequest;

import java.lang.reflect.Constructor;
import java.util.List;

@CommandEntity(code = { 0x1C, 0x02 }, responseClass = AidOperation.AidOperationResponse.class)
public class AidOperation extends CommandRequest {
	// Values written as the one-byte operation code through TransactionStateCodec; they select
	// what the device does with pkAID.
	public static final int OPERATECODE_CLEARALL = 0x01;
	public static final int OPERATECODE_ADDAID = 0x02;
	public static final int OPERATECODE_DELAID = 0x03;
	public static final int OPERATECODE_FETCH_ALL_AID = 0x04;
	public static final int OPERATECODE_FETCH_ONE_AID = 0x05;

	// Created once when the class loads and shared by every factory and by AidOperationResponse.
	public static final EmvPackager packager = ISOUtils.newEmvPackager();

	@CommandField(description = "操作码", index = 0, maxLength = 1, minLength = 1, codec = TransactionStateCodec.class)
	public int operateCode;
	@CommandField(description = "AID数据", index = 1, maxLength = 1024, codec = ByteArrayCodec.class)
	public byte[] pkAID;

	public AidOperation(int operateCode, byte[] pkAID) {
		this.operateCode = operateCode;
		this.pkAID = pkAID;
	}

	public static AidOperation createClearAll() {
		// Clear-all sends an empty array as payload, while createFetchAll sends null.
		return new AidOperation(OPERATECODE_CLEARALL, new byte[] {});
	}

	public static AidOperation createAdd(AIDConfig aidConfig) {
		byte[] aid = packager.pack(aidConfig);
		return new AidOperation(OPERATECODE_ADDAID, aid);
	}

	public static AidOperation createAddRaw(byte[] pkPayload) {
		// Sends the caller's bytes unchanged, without going through the packager.
		return new AidOperation(OPERATECODE_ADDAID, pkPayload);
	}

	public static AidOperation createFetchAll(){
		// The payload is null here; clear-all uses an empty array instead.
		return new AidOperation(OPERATECODE_FETCH_ALL_AID,null);
	}

	public static EmvPackager getPackager() {
		return packager;
	}

	// setAccessible lets this call a no-argument constructor that need not be public; any
	// reflective failure is rethrown as DeviceInvokeException.
	public static AIDConfig newAidConfig() {
		try {
			Constructor<AIDConfig> c = AIDConfig.class.getDeclaredConstructor();
			c.setAccessible(true);
			return c.newInstance();
		} catch (Exception e) {
			throw new DeviceInvokeException(
					"failed to create new instance of : AIDConfig!");
		}
	}

	public static AidOperation createDelete(byte[] aid) {
		// A blank config with only the AID set, so the packed payload names the entry to remove.
		AIDConfig aidConfig = newAidConfig();
		aidConfig.setAid(aid);
		return new AidOperation(OPERATECODE_DELAID,packager.pack(aidConfig));
	}

	public static AidOperation createFetchOne(byte[] aid){
		AIDConfig aidConfig = newAidConfig();
		aidConfig.setAid(aid);
		byte[] payload = packager.pack(aidConfig);
		return new AidOperation(OPERATECODE_FETCH_ONE_AID,payload);
	}

	@ResponseEntity
	public final static class AidOperationResponse extends CommandResponse {
		@CommandField(description = "交易相关数据", index = 0, maxLength = 3096, codec = ByteArrayCodec.class)
		public byte[] transData;

		public AIDConfig unpackAid(){
			return getPackager().unpack(transData,AIDConfig.class,null);
		}

		public List<AIDConfig> unpackAidList(){
			// Parses transData as a list of AIDConfig; CapkOperationResponse passes 2 where this
			// passes 1.
			return  getPackager().unpackList(transData,AIDConfig.class,1);
		}

	}
}
