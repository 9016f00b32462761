/*
 * Sends a one-byte action indicator with code 0x1D 0x0B; the two factories fix that byte to 0x01
 * or 0x02.
 */
package com.newland.me.protocol.device;

import com.newland.me.protocol.codec.TransactionStateCodec;
import com.newland.mtypex.protocol.CommandEntity;
import com.newland.mtypex.command.CommandField;
import com.newland.mtypex.protocol.CommandResponse;
import com.newland.mtypex.request.CommandRequest;

@CommandEntity(code={0X1D,0X0B},responseClass=DeviceCommand.DeviceCommandResponse.class)
public class DeviceCommand extends CommandRequest {
	
	@CommandField(description="行为指示",index=0,maxLength=1,minLength=1,codec=TransactionStateCodec.class)
	public int cmd;
	
	// Any other int is passed through as given; the response type carries no fields.
	public DeviceCommand(int cmd){
		this.cmd = cmd;
	}
	
	public static DeviceCommand createStart(){
		return new DeviceCommand(0x01);
	}
	
	public static DeviceCommand createStop(){
		return new DeviceCommand(0x02);
	}
	
	public static class DeviceCommandResponse extends CommandResponse {}
	
}
