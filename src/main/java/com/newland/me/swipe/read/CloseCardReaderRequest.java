/*
 * Sends the 11 04 close command with no data fields, and its reply class declares no fields
 * either, so the reply carries only what CommandResponse itself holds.
 */
package com.newland.me.swipe.read;

import com.newland.mtypex.protocol.CommandEntity;
import com.newland.mtypex.protocol.CommandResponse;
import com.newland.mtypex.protocol.ResponseEntity;
import com.newland.mtypex.request.DeviceRequest;

/**
 * 关闭读卡器: closes the readers an open or read command left open.
 * Command code 11 04.
 */
@CommandEntity(commandCode = { 0x11, 0x04 }, responseClass = CloseCardReaderRequest.CloseCardReaderResponse.class)
public class CloseCardReaderRequest extends DeviceRequest {

	@ResponseEntity
	public static class CloseCardReaderResponse extends CommandResponse {
	}
}
