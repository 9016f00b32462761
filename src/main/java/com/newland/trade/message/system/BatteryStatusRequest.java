/*
 * Packet for sub-command 0x1D 0x0C that asks the device for its battery level, charge state and
 * USB state. The request carries no fields, and the response decodes three fixed-length fields in
 * index order.
 */
package com.newland.trade.message.system;

import com.newland.mtype.BatteryChargeStatus;
import com.newland.mtype.DeviceUsbStatus;
import com.newland.mtypex.command.Field;
import com.newland.mtypex.command.ResponseDefinition;
import com.newland.mtypex.command.ResponsePacket;
import com.newland.mtypex.command.SubCommand;
import com.newland.mtypex.device.Packet;
import com.newland.device.codec.BatteryChargeStatusSerializer;
import com.newland.device.codec.ByteArraySerializer;
import com.newland.device.codec.DeviceUsbStatusSerializer;

/**
 * 方法:获取电池电量及充电状态 指令: 29 子指令: 0x0C
 */
@SubCommand(value = {0x1D,0x0C},resp = BatteryStatusRequest.BatteryStatusResponse.class)
public class BatteryStatusRequest extends Packet{
	
	@ResponseDefinition
	public static class BatteryStatusResponse extends ResponsePacket{
		/**
		 * Two raw bytes are kept undecoded, so callers must interpret the level from them.
		 */
		@Field(name="电池电量",index=0,maxLength=2,fixedLength=2,serializer=ByteArraySerializer.class)
		public byte[] electricBattery;
		/**
		 * One byte that BatteryChargeStatusSerializer maps to a BatteryChargeStatus.
		 */
		@Field(name="充电状态",index=1,maxLength=1,fixedLength=1,serializer= BatteryChargeStatusSerializer.class)
		public BatteryChargeStatus chargeStatus;
        /**
         * One byte after the charge status, mapped to a DeviceUsbStatus by its serializer.
         */
        @Field(name="USB插入状态",index=2,maxLength=1,fixedLength=1,serializer=DeviceUsbStatusSerializer.class)
        public DeviceUsbStatus usbStatus;

		public byte[] getElectricBattery() {
			return electricBattery;
		}

		public BatteryChargeStatus getChargeStatus() {
			return chargeStatus;
		}

        public DeviceUsbStatus getUsbStatus(){return usbStatus;}
	}

}
