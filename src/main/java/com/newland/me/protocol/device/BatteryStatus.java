/*
 * Queries battery and USB state with code 0x1D 0x0C; the request sends no fields. The response
 * decodes three fixed-length fields in index order: two raw bytes of battery level, one byte
 * through BatteryChargeStatusType and one byte through UsbStatusType, four bytes in all.
 */
package com.newland.me.protocol.device;

import com.newland.me.codec.BatteryChargeStatusType;
import com.newland.me.codec.ByteArrayCodec;
import com.newland.me.codec.UsbStatusType;
import com.newland.mtype.BatteryChargeStatus;
import com.newland.mtype.DeviceUsbStatus;
import com.newland.mtypex.protocol.CommandEntity;
import com.newland.mtypex.command.CommandField;
import com.newland.mtypex.protocol.CommandResponse;
import com.newland.mtypex.protocol.ResponseEntity;
import com.newland.mtypex.request.CommandRequest;

/**
 * 设备电池及USB插入状态指令
 * 
 */
@CommandEntity(code={0X1D,0X0C},responseClass=BatteryStatus.BatteryStatusResponse.class)
public class BatteryStatus extends CommandRequest {
	@ResponseEntity
	public static class BatteryStatusResponse extends CommandResponse {
		/**
		 * Kept as the raw two bytes; getElectricBattery returns this array without any conversion.
		 */
		@CommandField(description="电池电量",index=0,maxLength=2,minLength=2,codec=ByteArrayCodec.class)
		public byte[] electricBattery;
		
		@CommandField(description="充电状态",index=1,maxLength=1,minLength=1,codec=BatteryChargeStatusType.class)
		public BatteryChargeStatus chargeStatus;
		
		@CommandField(description="USB插入状态",index=2,maxLength=1,minLength=1,codec=UsbStatusType.class)
		public DeviceUsbStatus usbStatus;
		
		public byte[] getElectricBattery() {
			return electricBattery;
		}
		public BatteryChargeStatus getChargeStatus() {
			return chargeStatus;
		}
		public DeviceUsbStatus getUsbStatus() {
			return usbStatus;
		}
		
	}
}
