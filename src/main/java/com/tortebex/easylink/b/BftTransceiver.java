/*
 * Sends one request through the protocol host and waits for one reply, both limited by a single
 * shared deadline. The send phase retries until the deadline passes, except that error code -100
 * stops it at once. The receive phase runs only after a successful send. It ends on the first
 * reply, on -100, on the deadline or on cancel(). The deadline, the cancel flag and the last error
 * code are static, so cancel() and extendTimeout() act on whichever call is running.
 */
package com.tortebex.easylink.b;

import com.pax.gl.commhelper.IComm;
import com.pax.gl.utils.impl.Convert;
import com.tortebex.easylink.c.CommandMessage;
import com.tortebex.easylink.d.Logger2;

import pax.ecr.protocol.api.EcrProtocolHost;
import pax.ecr.protocol.exception.EcrProtocolException;

public class BftTransceiver {
	/**
	 * Absolute end time in epoch milliseconds. It is set per call from the timeout, and
	 * extendTimeout can push it later while a receive is running.
	 */
	private static volatile long deadline;
	private static volatile boolean cancelled;
	/**
	 * Not reset at the start of a call, so a failed call reports the most recent code stored by
	 * any call, or -1 if none was ever stored.
	 */
	private static volatile int lastErrorCode = -1;

	public static CommandMessage sendAndReceive(IComm comm, EcrProtocolHost ecrProtocolHost, CommandMessage cmd, int timeout){
		CommandMessage commandMessage;
		if (ecrProtocolHost == null){
			return null;
		}
		if (cmd == null){
			return null;
		}
		if (comm == null){
			return null;
		}
		byte[] sendValue = cmd.getRequestData();
		if (sendValue == null){
			return null;
		}
		Logger2.info("BFTManager,sendValue:" + Convert.bcdToStr(sendValue));
		Logger2.info("BFTManager,send cmd timeoutMs:" + timeout);
		deadline = System.currentTimeMillis() + timeout;
		cancelled = false;
		// The send phase uses the full timeout for sending and a 500 ms receive timeout. The
		// receive phase below lowers the receive timeout to 200 ms.
		comm.setSendTimeout(timeout);
		comm.setRecvTimeout(500);
		boolean isSendSucc = false;
		// Retries the whole send on any protocol error other than -100 until the deadline. Each
		// failure's code is kept for the final result.
		while (System.currentTimeMillis() <= deadline){
			try {
				ecrProtocolHost.send(sendValue);
				isSendSucc = true;
				break;
			} catch (EcrProtocolException e) {
				Logger2.error(" send cmd failed: error code:" + e.getExceptionCode() + "\n message:" + e.getMessage() + "\n cause:" + e.getCause());
				if (e.getExceptionCode() == -100) {
					break;
				}
				lastErrorCode = e.getExceptionCode();
			}
		}

		Logger2.debug("send cmd isSendSucc=" + isSendSucc);
		commandMessage = new CommandMessage();
		if (isSendSucc){
			byte[] recvVal;
			Logger2.info("timeoutMs:" + timeout + ", timeoutTmp:" + deadline);
			comm.setRecvTimeout(200);
			// The cancel flag is checked only here, not in the send loop above, so cancel() has no
			// effect until the request has been sent.
			while (System.currentTimeMillis() <= deadline && !cancelled) {
				Logger2.debug("currentTime:" + System.currentTimeMillis() + ", timeoutTmp:" + deadline);
				// begin receive
				try {
					recvVal = ecrProtocolHost.recv();
					if (recvVal != null) {
						Logger2.info("BFTManager,recvValue:" + Convert.bcdToStr(recvVal));
					}
					// The first recv that does not throw ends the call, even if it returned null.
					// In that case the message carries null response data.
					commandMessage.setResponseData(recvVal);
					return commandMessage;
				} catch (EcrProtocolException e) {
					Logger2.error("recv data failed: error code:" + e.getExceptionCode() + "\n message:" + e.getMessage() + "\n cause:" + e.getCause());
					if (e.getExceptionCode() == -100) {
						break;
					}
					lastErrorCode = e.getExceptionCode();
					if (cancelled) {
						// Code -110 marks a receive error that happened after cancel() was called.
						// If the loop ends on the flag without an exception, the previous code
						// stays.
						lastErrorCode = -110;
					}
				}
			}
		}
		// Reached on send failure, on -100, on the deadline or on cancel. The caller sees the
		// stored error code and no response data.
		commandMessage.setResultCode(lastErrorCode);
		return commandMessage;
	}

	public static void cancel() {
		cancelled = true;
	}

	/**
	 * The argument is in seconds. For example, with a deadline of 31000, extendTimeout(10) adds
	 * 10000 ms, giving 41000.
	 */
	public static void extendTimeout(int extraTimeout){
		long prevTime = deadline;
		int extendTime = extraTimeout * 1000;
		Logger2.debug("update timeout...final timeout :" + prevTime + ",extraTime:" + extendTime);
		deadline += (long) extendTime;
	}
}
