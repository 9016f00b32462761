package com.newland.pin.key;

import com.newland.device.codec.IntegerSerializer;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.protocol.CommandEntity;
import com.newland.mtypex.protocol.CommandResponse;
import com.newland.mtypex.protocol.InstructionField;
import com.newland.mtypex.protocol.ResponseEntity;

/**
 * 描述: 设置Dukpt主索引. <br>
 * 功能说明:
 * <ul>
 * <li>设置DUKPT的index</li>
 * </ul>
 */
@CommandEntity(code = { 0x1a, 0x27 }, responseClass = DukptIndex.DukptIndexResult.class)
public class DukptIndex extends AbstractCommand {
	/**
	 * 描述: DUKPT INDEX设置结果.
	 * 
	 * 功能说明:
	 * <ul>
	 * <li>封装命令执行结果</li>
	 * </ul>
	 */
	@ResponseEntity
	public static class DukptIndexResult extends CommandResponse {
		/** <tt>serialVersionUID</tt>. */
		public static final long serialVersionUID = 1L;
	}

	/**
	 * 描述: Dukpt 索引值.
	 */
	@InstructionField(name = "", index = 1, maxLength = 1, minLength = 1, serializer = IntegerSerializer.class)
	public int dukptIndex;

	/**
	 * <p>
	 * 功能描述:设置指定Dukpt index的主密钥索引
	 * </p>
	 * 
	 * @param dukptIndex
	 *            the dukpt index
	 */
	public DukptIndex(final int dukptIndex) {
		this.dukptIndex = dukptIndex;
	}
}
