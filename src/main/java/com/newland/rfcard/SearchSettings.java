package com.newland.rfcard;

import com.newland.device.codec.IntegerSerializer;
import com.newland.me.codec.NumericCodec;
import com.newland.me.rfcard.RFSearchConfig;
import com.newland.mtypex.protocol.AbstractResponse;
import com.newland.mtypex.protocol.CommandEntity;
import com.newland.mtypex.protocol.InstructionField;
import com.newland.mtypex.protocol.ResponseEntity;
import com.newland.mtypex.request.AbstractRequest;

/**
 * 寻卡设置
 *
 *
 */
@CommandEntity(code = { (byte) 0xE2, 0x14 }, responseClass = RFSearchConfig.RFSearchConfigSpec.class)
public class SearchSettings extends AbstractRequest {

	/**
	 * 非接寻卡次数
	 */
	@InstructionField(description = "非接寻卡次数", index = 0, maxLen = 1, fixLen = 1, serializer = IntegerSerializer.class)
	public int rfSearchTimes = 3;

	/**
	 * 寻卡间隔时间
	 */
	@InstructionField(description = "寻卡间隔时间", index = 1, maxLen = 2, fixLen = 2, serializer = NumericCodec.class)
	public int intervalTime = 10;

	/**
	 * SearchSettingsInfo
	 */
	@ResponseEntity
	public static class SearchSettingsInfo extends AbstractResponse {
	}

}
