/*
 * Packet for sub-command 0x1D 0x05 that reads the device date and time; the request has no fields,
 * and the response decodes a 14-byte field into a Date.
 */
package com.newland.trade.message.system;

import com.newland.mtypex.command.Field;
import com.newland.mtypex.command.ResponseDefinition;
import com.newland.mtypex.command.ResponsePacket;
import com.newland.mtypex.command.SubCommand;
import com.newland.mtypex.device.Packet;
import com.newland.trade.message.codec.DateSerializer;

import java.util.Date;

/**
 * 方法:获取外设日期和时间 指令: 29 子指令: 0x05
 */
@SubCommand(value = {0x1D,0x05},resp = DeviceDateRequest.DeviceDateResponse.class)
public class DeviceDateRequest extends Packet{

	
	@ResponseDefinition
	public static class DeviceDateResponse extends ResponsePacket{
		/**
		 * Fixed 14 bytes converted by DateSerializer, the same width that SetDeviceDateRequest
		 * writes.
		 */
		@Field(name="时间",index=0,maxLength=14,fixedLength=14,serializer=DateSerializer.class)
		public Date deviceDate;

		public Date getDeviceDate() {
			return deviceDate;
		}
	}

}
