package com.newland.me.rfcard;

import com.newland.me.codec.ByteCodec;
import com.newland.me.codec.NumericCodec;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.protocol.AbstractResponse;
import com.newland.mtypex.protocol.CommandEntity;
import com.newland.mtypex.protocol.InstructionField;
import com.newland.mtypex.protocol.ResponseEntity;

@CommandEntity(command = {(byte) '\u00e2', '\u0002'}, response = RfAntennaSetting.RfAntennaSettingResponse.class)
public class RfAntennaSetting extends AbstractCommand {


	/**
	 * 超时时间
	 */
	@InstructionField(description = "超时时间(毫秒)", index = 0, maxLen = 2, minLen = 2, serializer = NumericCodec.class)
	public int timeOut;

	/**
	 * 是否关闭非接天线
	 */
	@InstructionField(description = "关闭非接天线", index = 1, maxLen = 1, minLen = 1, serializer = ByteCodec.class)
	public byte closeAntenna = (byte) 0x01;

	public RfAntennaSetting(int timeOut) {
		this.timeOut = timeOut;
	}

	@ResponseEntity
	public static class RfAntennaSettingResponse extends AbstractResponse {
	}
}
