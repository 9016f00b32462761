/*
 * Names the single-byte control codes on the link to the secure processor, in two directions.
 * Device reports cover ready, busy, transaction stages, cancel, timeout and a security alarm. Host
 * requests cover query, cancel, close, end and set-timeout. The device codes run from 0x11 to 0x1A
 * and the host codes from 0x1C to 0x1F; 0x1B is not defined here.
 */
package com.newland.device;

/**
 * One-byte control codes exchanged with the secure processor outside the STX..ETX frames.
 * None of them is STX (0x02) or ETX (0x03), and each is a 1-byte array because DeviceConnection
 * compares them with a 1-byte buffer.
 */
public class Commands
{
	// device -> host
	public static final byte[] PREPARED = {0x06};
	public static final byte[] BUSY = {0x11};
	public static final byte[] BUSY_IN_TRANSACTION = {0x12};
	public static final byte[] HOLD_TRANSACTION = {0x13};
	public static final byte[] TRANSACTION_START = {0x14};
	public static final byte[] CONNECT_FAILED = {0x15};
	public static final byte[] TRANSACTION_END = {0x16};
	public static final byte[] TRANSACTION_COMPLETE = {0x17};
	public static final byte[] CANCELLED = {0x18};
	public static final byte[] TRANSACTION_TIMEOUT = {0x19};
	public static final byte[] SECURITY_ATTACK = {0x1A};

	// host -> device
	public static final byte[] QUERY_STATE = {0x05};
	public static final byte[] CANCEL = {0x1C};
	public static final byte[] CLOSE = {0x1D};
	public static final byte[] END_TRANSACTION = {0x1E};
	/** First byte of the 3-byte command: code, seconds high byte, seconds low byte. */
	public static final byte[] SET_TRANSACTION_TIMEOUT = {0x1F};
}
