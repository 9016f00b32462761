/*
 * Declares the plain trade command with code 0x1d 0x08 and binds it, through the annotation, to
 * the empty TradeResponse type that its replies are decoded into.
 */
package com.newland.trade.message;

import com.newland.mtypex.command.BasicCommand;
import com.newland.mtypex.message.Command;
import com.newland.mtypex.protocol.CommandResponse;
import com.newland.mtypex.message.ResponseMessage;

/**
 * 普通交易命令。
 *
 */
@Command(code = { 0x1d, 0x08 }, responseClass = TradeRequest.TradeResponse.class)
public class TradeRequest extends BasicCommand{

	/**
	 * 应答。
	 *
	 */
	@ResponseMessage
	public static final class TradeResponse extends CommandResponse{
		public static final long serialVersionUID = -4351088268290398302L;
	}
}
