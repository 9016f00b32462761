/*
 * Reads the device clock with code 0x1D 0x05: the request has no fields and the response decodes a
 * fixed 14-character value into a Date through DateType.
 */
package com.newland.me.protocol.device;

import com.newland.me.codec.DateType;
import com.newland.mtypex.protocol.CommandEntity;
import com.newland.mtypex.command.CommandField;
import com.newland.mtypex.protocol.CommandResponse;
import com.newland.mtypex.protocol.ResponseEntity;
import com.newland.mtypex.request.CommandRequest;

import java.util.Date;

@CommandEntity(code={0X1D,0X05},responseClass=GetDeviceDate.GetDeviceDateResponse.class)
public class GetDeviceDate extends CommandRequest {
	
	@ResponseEntity
	public static class GetDeviceDateResponse extends CommandResponse {
		
		@CommandField(description="时间",index=0,maxLength=14,minLength=14,codec=DateType.class)
		public Date deviceDate;
		
		/**
		 * Returns the Date instance itself, so a caller that changes it changes the response's
		 * field.
		 */
		public Date getDeviceDate() {
			return deviceDate;
		}
		
	}
	
}
