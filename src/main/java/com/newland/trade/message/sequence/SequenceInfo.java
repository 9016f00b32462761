/*
 * Builds the command with code 0x1d 0x01, whose four fields are described as beep count,
 * frequency, per-beep time and gap. The constructor turns four int settings into two-byte arrays,
 * the annotated fields carry them to the device in index order, and the reply decodes into the
 * empty SequenceInfoBody.
 */
package com.newland.trade.message.sequence;

import com.newland.device.codec.ByteArraySerializer;
import com.newland.mtype.util.ISOUtils;
import com.newland.mtypex.command.BasicCommand;
import com.newland.mtypex.message.Command;
import com.newland.mtypex.protocol.CommandResponse;
import com.newland.mtypex.message.MessageField;
import com.newland.mtypex.message.ResponseMessage;

/**
 * 
 * 
 * 蜂鸣参数设置。
 *  
 */
@Command(code = { 0x1d, 0x01 }, responseClass = SequenceInfo.SequenceInfoBody.class)
public class SequenceInfo extends BasicCommand {

	// The index value sets the wire order, and each of the four fields must be exactly two bytes,
	// which the constructor provides.
	@MessageField(index = 0, maxLength = 2, fixedLength = 2, description = "蜂鸣次数", codec = ByteArraySerializer.class)
	public byte[] times;

	@MessageField(index = 1, maxLength = 2, fixedLength = 2, description = "蜂鸣频率", codec = ByteArraySerializer.class)
	public byte[] frequency;

	@MessageField(index = 2, maxLength = 2, fixedLength = 2, description = "每次蜂鸣时间", codec = ByteArraySerializer.class)
	public byte[] duration;

	@MessageField(index = 3, maxLength = 2, fixedLength = 2, description = "两次蜂鸣时间间隔", codec = ByteArraySerializer.class)
	public byte[] interval;

	/**
	 * @param times
	 *            重复次数 2byte
	 * @param frequency
	 *            频率 2byte
	 * @param duration
	 *            时长 2byte
	 * @param interval
	 *            间隔 2byte
	 */
	public SequenceInfo(int times, int frequency, int duration, int interval) {
		super();
		// intToBytes is asked for a length of 2, so every field matches the fixedLength of 2
		// declared above.
		this.times = ISOUtils.intToBytes(times, 2, true);
		this.frequency = ISOUtils.intToBytes(frequency, 2, true);
		this.duration = ISOUtils.intToBytes(duration, 2, true);
		this.interval = ISOUtils.intToBytes(interval, 2, true);
	}

	/**
	 * 响应。
	 *
	 */
	@ResponseMessage
	public static class SequenceInfoBody extends CommandResponse {

	}
}
