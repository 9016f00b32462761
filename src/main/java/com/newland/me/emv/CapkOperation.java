/*
 * Builds commands with code 0x1C 0x01 that clear, add, delete and fetch CA public keys, and parses
 * the device's reply. Each factory except createAddRaw and createFetchAll fills a CAPublicKey with
 * a RID, and for delete and single fetch an index, then packs it with the shared EmvPackager into
 * pkPayload. CapkOperationResponse unpacks transData with that same packager into one key or a
 * list.
 */
package com.newland.me.emv;

import com.newland.me.codec.ByteArrayCodec;
import com.newland.me.protocol.codec.TransactionStateCodec;
import com.newland.mtype.DeviceInvokeException;
import com.newland.mtype.module.common.emv.CAPublicKey;
import com.newland.mtype.util.ISOUtils;
import com.newland.mtypex.protocol.CommandEntity;
import com.newland.mtypex.command.CommandField;
import com.newland.mtypex.protocol.CommandResponse;
import com.newland.mtypex.protocol.ResponseEntity;
import com.newland.mtypex.module.common.emv.EmvPackager;
import com.newland.mtypex.request.CommandRequest;

import java.lang.reflect.Constructor;
import java.util.List;

@CommandEntity(code = { 0x1C, 0x01 }, responseClass = CapkOperation.CapkOperationResponse.class)
public class CapkOperation extends CommandRequest {
	public static final int OPERATECODE_CLEARALL = 0x01;
	public static final int OPERATECODE_ADDCAPK = 0x02;
	public static final int OPERATECODE_DELCAPK = 0x03;
	public static final int OPERATECODE_FETCH_ALL_CAPK = 0x04;
	public static final int OPERATECODE_FETCH_ONE_CAPK = 0x05;
	// Created once at class load and shared by all factories and by the response.
	public static final EmvPackager packager = ISOUtils.newEmvPackager();

	@CommandField(description = "操作码", index = 0, maxLength = 1, minLength = 1, codec = TransactionStateCodec.class)
	public int operateCode;
	@CommandField(description = "参数", index = 1, maxLength = 1024, codec = ByteArrayCodec.class)
	public byte[] pkPayload;

	public CapkOperation(int operateCode, byte[] pkPayload) {
		this.operateCode = operateCode;
		this.pkPayload = pkPayload;
	}

	public static CapkOperation createClearByRid(byte[] rid) {
		// Uses the clear-all code but packs a key holding only the RID, so the payload carries
		// which RID the request names.
		CAPublicKey capPublicKey = newCapPublicKey();
		capPublicKey.setRid(rid);
		byte[] pk = packager.pack(capPublicKey);
		return new CapkOperation(OPERATECODE_CLEARALL, pk);
	}

	public static CapkOperation createAdd(byte[] rid, CAPublicKey capPublicKey) {
		// Writes the RID into the caller's object, so the passed key is changed as a side effect.
		capPublicKey.setRid(rid);
		byte[] pk = packager.pack(capPublicKey);
		return new CapkOperation(OPERATECODE_ADDCAPK, pk);
	}

	public static CapkOperation createDelete(byte[] rid,int index){
		// A blank key with RID and index set; together they pick the single key to remove.
		CAPublicKey capPublicKey = newCapPublicKey();
		capPublicKey.setRid(rid);
		capPublicKey.setIndex(index);
		byte[] pk = packager.pack(capPublicKey);
		return new CapkOperation(OPERATECODE_DELCAPK,pk);
	}

	public static CapkOperation createAddRaw(byte[] pkPayload) {
		return new CapkOperation(OPERATECODE_ADDCAPK, pkPayload);
	}

	public static CapkOperation createFetchOne(byte[] rid,int index){
		// Same RID-plus-index payload as createDelete; only the operation code differs.
		CAPublicKey capPublicKey = newCapPublicKey();
		capPublicKey.setRid(rid);
		capPublicKey.setIndex(index);
		byte[] pk = packager.pack(capPublicKey);
		return new CapkOperation(OPERATECODE_FETCH_ONE_CAPK,pk);
	}
	public static CapkOperation createFetchAll(){
		// Sends a null payload with the fetch-all code.
		return new CapkOperation(OPERATECODE_FETCH_ALL_CAPK,null);
	}

	public static EmvPackager getPackager() {
		return packager;
	}

	// setAccessible lets reflection reach a no-argument constructor even if it is not public; any
	// failure becomes DeviceInvokeException.
	public static CAPublicKey newCapPublicKey() {
		try {
			Constructor<CAPublicKey> c = CAPublicKey.class.getDeclaredConstructor();
			c.setAccessible(true);
			return c.newInstance();
		} catch (Exception e) {
			throw new DeviceInvokeException(
					"failed to create new instance of : CAPublicKey!");
		}
	}

	@ResponseEntity
	public final static class CapkOperationResponse extends CommandResponse {
		@CommandField(description = "交易相关数据", index = 0, maxLength = 3096, codec = ByteArrayCodec.class)
		public byte[] transData;

		public CAPublicKey unpackCapk(){
			return getPackager().unpack(transData,CAPublicKey.class,null);
		}

		public List<CAPublicKey> unpackCapkList(){
			// Parses transData into a list; AidOperationResponse passes 1 where this passes 2.
			return  getPackager().unpackList(transData,CAPublicKey.class,2);
		}

	}
}
