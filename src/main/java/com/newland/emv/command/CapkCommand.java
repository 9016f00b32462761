/*
 * Builds the device command that manages CA public keys under command code 0x1c 0x01 and parses
 * its reply, with the same five op codes as AidCommand. Factories that need a key selector create
 * a blank CAPublicKey by reflection and set its RID, plus the index for single-key operations.
 * They then pack it with the class's static packager. The file also defines WorkingModeCodec, the
 * one-byte EmvWorkingMode encoding that every command in this package uses for its mode field.
 * CapkResponse unpacks the returned bytes into one key or a list through the same packager.
 */
package com.newland.emv.command;

import com.newland.device.codec.ByteArraySerializer;
import com.newland.device.codec.IntegerSerializer;
import com.newland.mtype.DeviceInvokeException;
import com.newland.mtype.module.common.emv.CAPublicKey;
import com.newland.mtype.module.common.emv.EmvWorkingMode;
import com.newland.mtype.util.ISOUtils;
import com.newland.mtypex.serializer.EnumSerializer;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.module.common.emv.EmvPackager;
import com.newland.mtypex.protocol.CommandEntity;
import com.newland.mtypex.protocol.CommandResponse;
import com.newland.mtypex.protocol.InstructionField;
import com.newland.mtypex.protocol.ResponseEntity;

import java.lang.reflect.Constructor;
import java.util.List;

@CommandEntity(code = { 0x1c, 0x01 }, responseClass = CapkCommand.CapkResponse.class)
public class CapkCommand extends AbstractCommand {

	public static final int OPERATECODE_CLEARALL = 1;
	public static final int OPERATECODE_ADDCAPK = 2;
	public static final int OPERATECODE_DELCAPK = 3;
	// 获取所有CA公钥的命令标识
	public static final int OPERATECODE_FETCH_ALL_CAPK = 4;
	public static final int OPERATECODE_FETCH_ONE_CAPK = 5;

	// Shared static instance, used by every packing factory here and by both CapkResponse unpack
	// methods through getPackager.
	public static final EmvPackager packager = ISOUtils.newEmvPackager();

	/**
	 * 操作码,0x01 清除参数 ，0x02 添加参数 ，0x03 删除指定参数 ，0x04 获取所有参数 ，0x05 获取指定参数<br>
	 */
	@InstructionField(description = "操作码", index = 0, maxLength = 1, fixedLength = 1, serializer = IntegerSerializer.class)
	public int operateCode;

	/**
	 * 参数详细
	 */
	@InstructionField(description = "参数", index = 1, maxLength = 1024, serializer = ByteArraySerializer.class)
	public byte[] pkPayload;

	@InstructionField(description = "标识", index = 2, maxLength = 1, fixedLength = 1, serializer = CapkCommand.WorkingModeCodec.class)
	public EmvWorkingMode emvAlgorithmType;

	// 查询指定CA公钥(按照RID和索引查询)
	public static CapkCommand fetchOneCapk(final EmvWorkingMode mode, final byte[] rid, final int index) {
		// Selects one key by RID plus index. The packed payload holds only those two fields of an
		// otherwise fresh CAPublicKey.
		final CAPublicKey clearKey = newCapPublicKey();
		clearKey.setRid(rid);
		clearKey.setIndex(index);
		byte[] payload =  packager.pack(clearKey);
		return new CapkCommand(mode, OPERATECODE_FETCH_ONE_CAPK, payload);
	}

	public static class WorkingModeCodec extends EnumSerializer {

		public WorkingModeCodec() {
			// The table gives three one-byte codes, 0, 1 and 2; EnumSerializer decides how they
			// pair with the EmvWorkingMode constants.
			super(EmvWorkingMode.class, new byte[][] { { 0 }, { 1 }, { 2 } });
		}
	}

	public static CapkCommand clearByRid(final EmvWorkingMode mode, final byte[] rid) {
		// Reuses op code 1 but puts a RID in the payload, unlike AidCommand.clearAll, which sends
		// an empty one.
		final CAPublicKey clearKey = newCapPublicKey();
		clearKey.setRid(rid);
		return new CapkCommand(mode, OPERATECODE_CLEARALL, packager.pack(clearKey));
	}

	public static CapkCommand addCapk(final EmvWorkingMode mode, final byte[] rid, final CAPublicKey capk) {
		// The rid argument overwrites any RID already on capk, changing the caller's object in
		// place before it is packed.
		capk.setRid(rid);
		byte[] payload = packager.pack(capk);
		return new CapkCommand(mode, OPERATECODE_ADDCAPK, payload);
	}

	public static CapkCommand delCapk(final EmvWorkingMode mode, final byte[] rid, final int index) {
		// Same RID plus index selector as fetchOneCapk, sent with op code 3.
		final CAPublicKey clearKey = newCapPublicKey();
		clearKey.setRid(rid);
		clearKey.setIndex(index);
		return new CapkCommand(mode, OPERATECODE_DELCAPK, packager.pack(clearKey));
	}

	/**
	 * 获取emv打包器
	 */
	public static EmvPackager getPackager() {
		return packager;
	}

	public static CapkCommand addPackedCapk(final EmvWorkingMode mode, final byte[] capk) {
		// capk is stored without packing, so it must already be in the packager's format.
		return new CapkCommand(mode, OPERATECODE_ADDCAPK, capk);
	}
	
	public static CAPublicKey newCapPublicKey(){
		try {
			// Reflection with setAccessible allows a constructor that is not public. Any failure
			// is rethrown as a DeviceInvokeException.
			final Constructor<CAPublicKey> constructor = CAPublicKey.class.getDeclaredConstructor(new Class<?>[] {});
			constructor.setAccessible(true);
			return constructor.newInstance(new Object[] {});
		} catch (final Exception e) {
			throw new DeviceInvokeException(
					"failed to create new instance of : " + CAPublicKey.class.getSimpleName() + "!");
		}
	}

	/**
	 * 获取所有CA公钥
	 * @param mode emv模式
	 */
	public static CapkCommand fetchAllCapk(EmvWorkingMode mode){
		// No selector is sent; the payload field is left null.
		return new CapkCommand(mode, OPERATECODE_FETCH_ALL_CAPK, null);
	}


	@ResponseEntity
	public final static class CapkResponse extends CommandResponse {

		/**
		 * 交易相关数据
		 */
		@InstructionField(description = "交易相关数据", index = 0, maxLength = 3096, serializer = ByteArraySerializer.class)
		public byte[] transData;

		/**
		 * 将获取到的交易数据拆包成{@link CAPublicKey}对象
		 */
		public CAPublicKey toCapk() {
			// Meant for a single-key fetch; transData is declared up to 3096 bytes, and null is
			// passed as the packager's third argument.
			return getPackager().unpack(transData, CAPublicKey.class, null);
		}
		/**
		 * 将打包后的CA公钥信息转换为列表格式
		 */
		public List<CAPublicKey> toCapkList(){
			// The third argument 0x02 differs from the 1 that AidResponse.toAidConfigList passes.
			return getPackager().unpackList(transData, CAPublicKey.class, 0x02);
		}
	}

	/**
	 * 构造函数
	 */
	public CapkCommand(final EmvWorkingMode emvAlgorithmType, final int operateCode, final byte[] pkPayload) {
		// Stores the three values in the annotated fields at indexes 0, 1 and 2, which form the
		// request.
		this.operateCode = operateCode;
		this.pkPayload = pkPayload;
		this.emvAlgorithmType = emvAlgorithmType;
	}

}
