/*
 * Builds command 1C 02, which manages application identifier records on the chip. A 1-byte
 * operation code from the five constants is followed by a payload, and the factory methods fill
 * that payload by packing an AIDConfig with one shared EmvPackager. The response carries up to
 * 3096 bytes, which the same packager unpacks into one AIDConfig or a list.
 */
package com.newland.mpos.payswiff.me.emv;

import com.newland.device.codec.ByteArraySerializer;
import com.newland.mpos.payswiff.me.protocol.serializer.IntSerializer;
import com.newland.mtype.DeviceInvokeException;
import com.newland.mtype.module.common.emv.AIDConfig;
import com.newland.mtype.util.ISOUtils;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.protocol.CommandEntity;
import com.newland.mtypex.protocol.CommandResponse;
import com.newland.mtypex.meta.FieldEntity;
import com.newland.mtypex.protocol.ResponseEntity;
import com.newland.mtypex.module.common.emv.EmvPackager;

import java.lang.reflect.Constructor;
import java.util.List;

@CommandEntity(code = {0x1C, 0x02}, responseClass = AidOperation.AidOperationResponse.class)
public class AidOperation extends AbstractCommand {

	/**
	 * echo:1字节<br>
	 * 取值：<br>
	 * 1: 从芯片中清除所有AID数据<br>
	 * 2: 添加单个AID到芯片中<br>
	 * 3: 删除单个AID<br>
	 * 4: 获取所有AID数据<br>
	 * 5: 获取单个AID数据<br>
	 */
	@FieldEntity(name = "操作码", index = 0, maxLen = 1, fixedLen = 1, serializer = IntSerializer.class)
	public int operateCode;

	@FieldEntity(name = "AID数据", index = 1, maxLen = 1024, serializer = ByteArraySerializer.class)
	public byte[] pkAID;

	public static final int OPERATECODE_CLEARALL = 1;
	
	public static final int OPERATECODE_ADDAID = 2;
	
	public static final int OPERATECODE_DELAID = 3;
	
	public static final int OPERATECODE_FETCH_ALL_AID = 4;

	public static final int OPERATECODE_FETCH_ONE_AID = 5;

	// One packager instance serves both the request factories and the response methods, so any
	// change to it affects both directions.
	public static final EmvPackager packager = ISOUtils.newEmvPackager();

	public AidOperation(int operateCode, byte[] pkAID) {
		this.operateCode = operateCode;
		this.pkAID = pkAID;
	}

	public static AidOperation clearAll(){
		// Clearing sends an empty array as payload, while fetchAll below passes null.
		return new AidOperation(OPERATECODE_CLEARALL, new byte[0]);
	}

	public static AidOperation addAid(AIDConfig aidConfig){
		// Packs the whole config. The byte[] overload instead sends bytes the caller has already
		// packed.
		return new AidOperation(OPERATECODE_ADDAID, getPackager().pack(aidConfig));
	}

	public static AidOperation addAid(byte[] sendArray){
		return new AidOperation(OPERATECODE_ADDAID, sendArray);
	}

	public static AidOperation fetchAll(){
		return new AidOperation(OPERATECODE_FETCH_ALL_AID, null);
	}

	public static AidOperation deleteAid(byte[] aid){
		// Deletion and single fetch pack a fresh config whose AID is the only field this code
		// sets, so the payload names the record by its AID.
		AIDConfig cfg = newAidConfig();
		cfg.setAid(aid);
		return new AidOperation(OPERATECODE_DELAID, getPackager().pack(cfg));
	}
	
	public static AidOperation fetchOneAid(byte[] aid){
		AIDConfig cfg = newAidConfig();
		cfg.setAid(aid);
		byte[] sendBytes = getPackager().pack(cfg);
		return new AidOperation(OPERATECODE_FETCH_ONE_AID, sendBytes);
	}


	public static EmvPackager getPackager() {
		return packager;
	}
	
	// Calls the declared no-argument constructor after setAccessible, so it works even when that
	// constructor is not public. Any reflective failure becomes a DeviceInvokeException.
	public static AIDConfig newAidConfig(){
		try{
			Constructor<AIDConfig> declaredConstructor = AIDConfig.class.getDeclaredConstructor();
			declaredConstructor.setAccessible(true);
			return declaredConstructor.newInstance();
		}catch (Exception e){
			throw new DeviceInvokeException("failed to create new instance of : AIDConfig!");
		}
	}


	@ResponseEntity
	public final static class AidOperationResponse extends CommandResponse {

		@FieldEntity(name = "交易相关数据", index = 0, maxLen = 3096, serializer = ByteArraySerializer.class)
		public byte[] transData;

		public AIDConfig toAidConfig(){
			return AidOperation.getPackager().unpack(transData, AIDConfig.class,null);
		}

		public List<AIDConfig> toAidConfigList(){
			// Unpacks the same transData as a list instead of as one record.
			return AidOperation.getPackager().unpackList(transData, AIDConfig.class, 1);
		}

	}

}
