/*
 * Builds the device command that manages the AID configuration store under command code 0x1c 0x02,
 * and reads its reply. Static factories pick an operation code. Where one is needed, they build an
 * AIDConfig and pack it into bytes with the class's static packager. The constructor only stores
 * the op code, payload and working mode in the three annotated fields that make up the request.
 * The nested AidResponse unpacks the returned bytes into one AIDConfig or a list, reaching the
 * same packager through getPackager.
 */
package com.newland.emv.command;

import com.newland.device.codec.ByteArraySerializer;
import com.newland.device.codec.IntegerSerializer;
import com.newland.mtype.DeviceInvokeException;
import com.newland.mtype.module.common.emv.AIDConfig;
import com.newland.mtype.module.common.emv.EmvWorkingMode;
import com.newland.mtype.util.ISOUtils;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.module.common.emv.EmvPackager;
import com.newland.mtypex.protocol.CommandEntity;
import com.newland.mtypex.protocol.CommandResponse;
import com.newland.mtypex.protocol.InstructionField;
import com.newland.mtypex.protocol.ResponseEntity;

import java.lang.reflect.Constructor;
import java.util.List;

/**
 * AID命令实现
 */
@CommandEntity(code = { 0x1c, 0x02 }, responseClass = AidCommand.AidResponse.class)
public class AidCommand extends AbstractCommand {

	public static final int OPERATECODE_CLEARALL = 0x01;

	public static final int OPERATECODE_ADDAID = 0x02;

	public static final int OPERATECODE_DELAID = 0x03;

	// 获取所有AID配置
	public static final int OPERATECODE_FETCH_ALL_AID = 0x04;
	//获取指定AID
	public static final int OPERATECODE_FETCH_ONE_AID = 0x05;

	// Shared static instance: every factory that packs an AIDConfig goes through it, and so do
	// both AidResponse unpack methods.
	public static final EmvPackager packager = ISOUtils.newEmvPackager();

	/**
	 * 操作码,0x01 清除所有参数 ，0x02 添加参数 ，0x03 删除指定参数 ，0x04 获取所有参数 ，0x05 获取指定参数<br>
	 */
	@InstructionField(description = "操作码", index = 0, maxLength = 1, fixedLength = 1, serializer = IntegerSerializer.class)
	public int operateCode;

	/**
	 * 参数详细
	 */
	@InstructionField(description = "AID数据", index = 1, maxLength = 1024, serializer = ByteArraySerializer.class)
	public byte[] pkAID;

	// The working mode goes out as one byte through CapkCommand.WorkingModeCodec, the codec that
	// every command in this package uses for its mode field.
	@InstructionField(description = "标识", index = 2, maxLength = 1, fixedLength = 1, serializer = CapkCommand.WorkingModeCodec.class)
	public EmvWorkingMode emvAlgorithmType;

	/**
	 * 清空AID库命令
	 * 
	 * @param mode
	 *            EMV模式
	 */
	public static AidCommand clearAll(final EmvWorkingMode mode) {
		// Clearing sends an empty, non-null array as the payload, whereas fetchAllAid passes null.
		return new AidCommand(mode, OPERATECODE_CLEARALL, new byte[0]);
	}

	/**
	 * 添加一个指定AID配置
	 * 
	 * @param mode
	 *            EMV模式
	 * @param config
	 *            配置信息
	 */
	public static AidCommand addAid(final EmvWorkingMode mode, final AIDConfig config) {
		return new AidCommand(mode, OPERATECODE_ADDAID, packager.pack(config));
	}

	/**
	 * 根据AID删除指定配置
	 * 
	 * @param mode
	 *            EMV模式
	 * @param aid
	 *            AID数据
	 */
	public static AidCommand delAid(final EmvWorkingMode mode, final byte[] aid) {
		// The payload is a fresh AIDConfig with only the AID set, so the packed bytes carry just
		// that field of an otherwise default config.
		final AIDConfig config = newAidConfig();
		config.setAid(aid);
		return new AidCommand(mode, OPERATECODE_DELAID, packager.pack(config));
	}

	/**
	 * 获取EMV打包器
	 */
	public static EmvPackager getPackager() {
		return packager;
	}

	/**
	 * 查询所有已有的AID配置列表
	 * 
	 * @param mode
	 *            EMV模式
	 */
	public static AidCommand fetchAllAid(final EmvWorkingMode mode) {
		return new AidCommand(mode, OPERATECODE_FETCH_ALL_AID, null);
	}

	/**
	 * 按照不同模式添加打包后的AID数据
	 * 
	 * @param mode
	 *            EMV模式
	 * @param packedAid
	 *            已打包的AID数据
	 */
	public static AidCommand addPackedAid(final EmvWorkingMode mode, final byte[] packedAid) {
		// Nothing is packed here: packedAid is stored as given, so the caller must supply bytes
		// already in the packager's format, for example the result of getPackager().pack(config).
		return new AidCommand(mode, OPERATECODE_ADDAID, packedAid);
	}

	/**
	 * 通过反射创建一个AIDConfig对象
	 */
	public static AIDConfig newAidConfig() {
		try {
			// Reflection with setAccessible builds an AIDConfig even when its no-argument
			// constructor is not public. Any failure, including a missing constructor, is rethrown
			// as a DeviceInvokeException whose message names only the class.
			final Constructor<AIDConfig> constructor = AIDConfig.class
					.getDeclaredConstructor(new Class<?>[] {});
			constructor.setAccessible(true);
			return constructor.newInstance(new Object[] {});
		} catch (final Exception e) {
			throw new DeviceInvokeException("failed to create new instance of : "
					+ AIDConfig.class.getSimpleName() + "!");
		}
	}

	/**
	 * 按照AID获取指定AID配置信息
	 * @param mode EMV模式
	 * @param aid AID数据
	 */
	public static AidCommand fetchOneAid(final EmvWorkingMode mode, byte[] aid) {
		// Same payload shape as delAid, an AIDConfig carrying only the AID, but it is sent with op
		// code 0x05 instead of 0x03.
		final AIDConfig config = newAidConfig();
		config.setAid(aid);
		byte[] pack = packager.pack(config);
		return new AidCommand(mode, OPERATECODE_FETCH_ONE_AID, pack);
	}

	/**
	 * AID命令返回结果表述类
	 */
	@ResponseEntity
	public final static class AidResponse extends CommandResponse {

		/**
		 * 交易相关数据
		 */
		@InstructionField(description = "交易相关数据", index = 0, maxLength = 3096, serializer = ByteArraySerializer.class)
		public byte[] transData;

		/**
		 * 将获取到的交易数据拆包成{@link AIDConfig}对象
		 */
		public AIDConfig toAidConfig() {
			// Reads transData, which is declared up to 3096 bytes, and passes null as the
			// packager's third argument.
			return getPackager().unpack(transData, AIDConfig.class, null);
		}

		/**
		 * 将获取到的交易数据拆包成{@link AIDConfig}列表
		 */
		public List<AIDConfig> toAidConfigList() {
			// Pairs with fetchAllAid. The third argument here is 1, while CapkResponse.toCapkList
			// passes 0x02 for its list.
			return getPackager().unpackList(transData, AIDConfig.class, 1);
		}

	}

	/**
	 * 构造函数
	 */
	public AidCommand(final EmvWorkingMode emvAlgorithmType, final int operateCode,
			final byte[] pkAID) {
		// The three values land in the annotated fields at indexes 0, 1 and 2, which form the
		// request.
		this.operateCode = operateCode;
		this.pkAID = pkAID;
		this.emvAlgorithmType = emvAlgorithmType;
	}

}
