/*
 * Builds command 1C 01, which manages CA public keys on the chip. A 1-byte operation code is
 * followed by a payload, and most factories produce it by packing a CAPublicKey with one shared
 * EmvPackager, filled with the RID and, where needed, the key index. The response holds up to 3096
 * bytes, which the same packager unpacks into one key or a list.
 */
package com.newland.mpos.payswiff.me.emv;

import com.newland.device.codec.ByteArraySerializer;
import com.newland.mpos.payswiff.me.protocol.serializer.IntSerializer;
import com.newland.mtype.DeviceInvokeException;
import com.newland.mtype.module.common.emv.CAPublicKey;
import com.newland.mtype.util.ISOUtils;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.protocol.CommandEntity;
import com.newland.mtypex.protocol.CommandResponse;
import com.newland.mtypex.meta.FieldEntity;
import com.newland.mtypex.protocol.ResponseEntity;
import com.newland.mtypex.module.common.emv.EmvPackager;

import java.lang.reflect.Constructor;
import java.util.List;

/**
 * 功能：该消息用于对芯片中的CA公钥进行单个添加、单个删除、获取单个公钥、清空单个公钥 操作<br/>
 */
@CommandEntity(code = { 0x1C, 0x01 }, responseClass = CapkOperation.CapkOperationResponse.class)
public class CapkOperation extends AbstractCommand {

	/**
	 * echo:1字节<br>
	 * 取值：<br>
	 * 1:清空所有公钥；<br>
	 * 2:下传公钥；<br>
	 * 3：删除该公钥；<br>
	 * 4：获取所有公钥；<br>
	 * 5：获取单个公钥<br>
	 */
	@FieldEntity(name = "操作码", index = 0, maxLen = 1, fixedLen = 1, serializer = IntSerializer.class)
	public int operateCode;

	/**
	 * 长度大小会根据报文的公钥值的大小而改变<br>
	 */
	@FieldEntity(name = "参数", index = 1, maxLen = 1024, serializer = ByteArraySerializer.class)
	public byte[] pkPayload;

	public static final int OPERATECODE_CLEARALL = 1;

	public static final int OPERATECODE_ADDCAPK = 2;

	public static final int OPERATECODE_DELCAPK = 3;

	public static final int OPERATECODE_FETCH_ALL_CAPK = 4;

	public static final int OPERATECODE_FETCH_ONE_CAPK = 5;

	public static final EmvPackager packager = ISOUtils.newEmvPackager();
	
	
	public CapkOperation(int operateCode, byte[] pkPayload) {
		this.operateCode = operateCode;
		this.pkPayload = pkPayload;
	}
	
	public static CapkOperation fetchAll(){
		// Fetching all keys sends a null payload.
		return new CapkOperation(OPERATECODE_FETCH_ALL_CAPK, null);
	}
	
	public static CapkOperation clearAll(byte[] rid){
		// Clearing here packs a key with only the RID set, unlike the AID clear, which sends an
		// empty array.
		CAPublicKey key = newCapk();
		key.setRid(rid);
		return new CapkOperation(OPERATECODE_CLEARALL, getPackager().pack(key));
	}
	
	public static CapkOperation addCapk(byte[] sendBytes){
		// Sends bytes the caller has already packed, unchanged.
		return new CapkOperation(OPERATECODE_ADDCAPK, sendBytes);
	}
	
	public static CapkOperation addCapk(byte[] rid, CAPublicKey key){
		// Writes rid into the caller's key object before packing, so the caller sees the new RID
		// afterwards.
		key.setRid(rid);
		byte[] sendBytes = getPackager().pack(key);
		return new CapkOperation(OPERATECODE_ADDCAPK, sendBytes);
	}
	
	public static CapkOperation deleteCapk(byte[] rid, int index){
		// Deletion and single fetch build the same payload, a fresh key carrying only RID and
		// index, and differ only in the operation code: 3 for deletion, 5 for fetch.
		CAPublicKey key = newCapk();
		key.setRid(rid);
		key.setIndex(index);
		byte[] sendBytes = getPackager().pack(key);
		return new CapkOperation(OPERATECODE_DELCAPK, sendBytes);
	}
	
	public static CapkOperation fetchOneCapk(byte[] rid, int index){
		CAPublicKey key = newCapk();
		key.setRid(rid);
		key.setIndex(index);
		byte[] sendBytes = getPackager().pack(key);
		return new CapkOperation(OPERATECODE_FETCH_ONE_CAPK, sendBytes);
	}

	
	public static EmvPackager getPackager() {
		
		return packager;
	}
	
	// Creates a key through its declared no-argument constructor, made accessible by reflection.
	// Any failure is rethrown as DeviceInvokeException.
	public static CAPublicKey newCapk(){
		try{
			Constructor<CAPublicKey> declaredConstructor = CAPublicKey.class.getDeclaredConstructor();
			declaredConstructor.setAccessible(true);
			return declaredConstructor.newInstance();
		}catch (Exception e){
			throw new DeviceInvokeException("failed to create new instance of : CAPublicKey!");
		}
	}

	@ResponseEntity
	public final static class CapkOperationResponse extends CommandResponse {

		@FieldEntity(name = "交易相关数据", index = 0, maxLen = 3096, serializer = ByteArraySerializer.class)
		public byte[] transData;
		
		public CAPublicKey toCapk(){
			// Unpacks transData into a single CAPublicKey and passes null as the target object.
			return CapkOperation.getPackager().unpack(transData, CAPublicKey.class,null);
		}
		
		public List<CAPublicKey> toCapkList(){
			return CapkOperation.getPackager().unpackList(transData, CAPublicKey.class, 2);
		}

	}
}
