/*
 * Sets the device clock with code 0x1D 0x04 by sending one Date, encoded by DateType into a fixed
 * 14-character field; the response has no fields.
 */
package com.newland.me.protocol.device;

import com.newland.me.codec.DateType;
import com.newland.mtypex.protocol.CommandEntity;
import com.newland.mtypex.command.CommandField;
import com.newland.mtypex.protocol.CommandResponse;
import com.newland.mtypex.protocol.ResponseEntity;
import com.newland.mtypex.request.CommandRequest;

import java.util.Date;

@CommandEntity(code={0X1D,0X04},responseClass=SetDeviceDate.SetDeviceDateResponse.class)
public class SetDeviceDate extends CommandRequest {
	
	@CommandField(description="时间",index=0,maxLength=14,minLength=14,codec=DateType.class)
	public Date deviceDate;
	
	// The Date is held by reference, so changing it before the command is encoded changes what is
	// sent.
	public SetDeviceDate(Date deviceDate) {
		this.deviceDate = deviceDate;
	}
	
	@ResponseEntity
	public static class SetDeviceDateResponse extends CommandResponse {}
	
}
