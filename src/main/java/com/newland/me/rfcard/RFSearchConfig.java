package com.newland.me.rfcard;

import com.newland.me.codec.IntegerSerializer;
import com.newland.me.codec.NumericCodec;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.protocol.CommandEntity;
import com.newland.mtypex.protocol.CommandResponse;
import com.newland.mtypex.protocol.InstructionField;
import com.newland.mtypex.protocol.ResponseEntity;

/**
 * 设置非接寻卡命令（对应于指令集0xe214）<br>
 * 此命令用来设置非接的寻卡间隔时间，连续寻卡次数
 *
 */
@CommandEntity(commandCode = { (byte) 0xe2, 0x14 }, responseClass = RFSearchConfig.RFSearchConfigSpec.class)
public class RFSearchConfig extends AbstractCommand {

	/**
	 * 非接寻卡次数，默认值为 3。
	 */
	@InstructionField(name = "非接寻卡次数", index = 0, maxLen = 1, fixLen = 1, serializer = IntegerSerializer.class)
	public int rfSearchTimes = 3;
	
	/**
	 * 寻卡间隔时间，默认值为 100。
	 */
	@InstructionField(name = "寻卡间隔时间", index = 1, maxLen = 2, fixLen = 2, serializer = NumericCodec.class)
	public int intervalTime = 100;

	// spec here
	@ResponseEntity
	public static class RFSearchConfigSpec extends CommandResponse {

	}
}
