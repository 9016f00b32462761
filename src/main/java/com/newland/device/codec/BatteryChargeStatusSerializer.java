/*
 * Binds BatteryChargeStatus to a table of four one-byte codes, leaving encoding and decoding to
 * EnumSerializer.
 */
package com.newland.device.codec;

import com.newland.mtype.BatteryChargeStatus;
import com.newland.mtypex.serializer.EnumSerializer;

public class BatteryChargeStatusSerializer extends EnumSerializer {

	public BatteryChargeStatusSerializer() {
		super(BatteryChargeStatus.class, new byte[][] {
				{ (byte) 0x00}, { (byte) 0x01},
				{ (byte) 0x02}, { (byte) 0x03}});
	}

}
