/*
 * Binds DispType to two one-byte codes, with the conversion itself done by EnumSerializer.
 */
package com.newland.device.codec;

import com.newland.mtype.module.common.lcd.DispType;
import com.newland.mtypex.serializer.EnumSerializer;

public class DispTypeSerializer extends EnumSerializer {
	public DispTypeSerializer() {
		super(DispType.class, new byte[][] {
				{ (byte) 0x00}, { (byte) 0x01}});
	}
}
