package com.newland.pin.key;

import com.newland.device.codec.IntegerSerializer;
import com.newland.device.codec.ByteArraySerializer;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.protocol.CommandEntity;
import com.newland.mtypex.protocol.CommandResponse;
import com.newland.mtypex.protocol.InstructionField;
import com.newland.mtypex.protocol.ResponseEntity;

/**
 * 描述: 获取PIN密钥KSN.<br>
 * 功能说明:
 * <ul>
 * <li>查询指定主索引下PIN密钥的KSN信息</li>
 * </ul>
 */
@CommandEntity(code = { 0x1a, 0x28 }, responseClass = PinKeyIndex.KsnResult.class)
public class PinKeyIndex extends AbstractCommand {
	/**
	 * 描述: PIN密钥KSN.<br>
	 * 功能说明:
	 * <ul>
	 * <li>封装命令执行结果</li>
	 * </ul>
	 */
	@ResponseEntity
	public static class KsnResult extends CommandResponse {
		/**
		 * 描述: UID.
		 */
		public static final long serialVersionUID = 1L;
		@InstructionField(name = "ksn", index = 0, maxLength = 10, minLength = 10, serializer = ByteArraySerializer.class)
		public byte[] ksn;

		/**
		 * Getter method for property <tt>ksn</tt>.
		 * 
		 * @return the ksn
		 */
		public byte[] getKsn() {
			return ksn;
		}
	}

	/**
	 * 描述: PIN密钥index.
	 */
	@InstructionField(name = "", index = 0, maxLength = 1, minLength = 1, serializer = IntegerSerializer.class)
	public int keyIndex;

	/**
	 * <p>
	 * 功能描述:查询指定PIN密钥key index的KSN信息
	 * </p>
	 * 
	 * @param keyIndex
	 *            the key index
	 */
	public PinKeyIndex(final int keyIndex) {
		this.keyIndex = keyIndex;
	}
}
