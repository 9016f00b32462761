/*
 * Builds a command tagged 0x1d 0x01 that carries four beep settings: how many beeps, the beep
 * frequency, the length of each beep and the gap between beeps. Its linked payload class is empty.
 * The constructor stores each setting as a two-byte array.
 */
package com.newland.me.swipe.retry;

import com.newland.me.codec.ByteArrayCodec;
import com.newland.mtype.util.ISOUtils;
import com.newland.mtypex.c.c;
import com.newland.mtypex.c.d;
import com.newland.mtypex.c.j;
import com.newland.mtypex.c.l;
import com.newland.mtypex.d.b;

/**
 * 蜂鸣参数, 各值以2字节编码
 */
@d(a = {(byte) 0x1d, 0x01}, b = RetryConfig.RetryPayload.class)
public class RetryConfig extends b {

	/**
	 * 蜂鸣次数
	 */
	@j(a = "蜂鸣次数", b = 0x00, d = 2, e = 2, h = ByteArrayCodec.class)
	public byte[] count;

	/**
	 * 频率
	 */
	@j(a = "蜂鸣频率", b = 0x01, d = 2, e = 2, h = ByteArrayCodec.class)
	public byte[] frequency;

	/**
	 * 每次蜂鸣时间
	 */
	@j(a = "每次蜂鸣时间", b = 0x02, d = 2, e = 2, h = ByteArrayCodec.class)
	public byte[] timePerSwipe;

	/**
	 * 两次蜂鸣时间间隔
	 */
	@j(a = "两次蜂鸣时间间隔", b = 0x03, d = 2, e = 2, h = ByteArrayCodec.class)
	public byte[] intervalBetweenSwipes;

	// Each int goes through the same two-byte intToBytes call, so it matches the size of 2 that
	// every field annotation declares.
	public RetryConfig(int count, int frequency, int timePerSwipe,
			int intervalBetweenSwipes) {
		this.count = ISOUtils.intToBytes(count, 2, true);
		this.frequency = ISOUtils.intToBytes(frequency, 2, true);
		this.timePerSwipe = ISOUtils.intToBytes(timePerSwipe, 2, true);
		this.intervalBetweenSwipes = ISOUtils.intToBytes(intervalBetweenSwipes,
				2, true);
	}

	@l
	public static class RetryPayload extends c {

	}

}
