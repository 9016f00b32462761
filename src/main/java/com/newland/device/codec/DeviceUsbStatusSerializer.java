/*
 * Binds DeviceUsbStatus to a table of two one-byte codes and leaves the conversion to
 * EnumSerializer.
 */
package com.newland.device.codec;

import com.newland.mtype.DeviceUsbStatus;
import com.newland.mtypex.serializer.EnumSerializer;

public class DeviceUsbStatusSerializer extends EnumSerializer {

	public DeviceUsbStatusSerializer() {
		super(DeviceUsbStatus.class, new byte[][] {
				{ (byte) 0x00}, { (byte) 0x01}
				});
	}


}
