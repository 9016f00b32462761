/*
 * Asks the device to collect keyed input within a time limit. The request sends, in index order, a
 * four-byte timeout, the input format, the minimum and maximum lengths, the display mode for the
 * title line, the title, and further content text. The reply is read into a Message2 supplied by
 * newResponse. InputResult exposes the returned key, plus the typed bytes as text, as a decimal or
 * as an amount.
 */
package com.newland.mpos.payswiff.me.input;

import com.newland.mpos.payswiff.message.Message2;
import com.newland.mpos.payswiff.me.message.codec.BytesCodec;
import com.newland.me.codec.ByteCodec;
import com.newland.mpos.payswiff.me.message.codec.IntCodec;
import com.newland.mpos.payswiff.me.message.codec.StringFieldCodec;
import com.newland.me.codec.DispTypeCodec;
import com.newland.mpos.payswiff.me.message.codec.Int32Codec;
import com.newland.mtype.DeviceRTException;
import com.newland.mtype.module.common.lcd.DispType;
import com.newland.mtypex.command.CustomResponseCommand;
import com.newland.mtypex.packet.BaseResult;
import com.newland.mtypex.packet.CommandCode;
import com.newland.mtypex.packet.Response;
import com.newland.mtypex.packet.FieldDef;
import com.newland.mtypex.packet.ResultDef;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;

@CommandCode(code = { -79, 3 }, response = InputCommand.InputResult.class)
public class InputCommand extends CustomResponseCommand {

	public static final int MODE_ONE		= 1;
	public static final int MODE_TWO		= 2;
	public static final int MODE_THREE		= 3;
	public static final int MODE_FOUR		= 4;

	// Each call returns a new Message2 for this command's reply to be read into.
	@Override
	public Response newResponse() {
		return new Message2();
	}

	@FieldDef(name="超时时间", index=0, maxLength=4, minLength=4, codec= Int32Codec.class)
	public int timeOut;
	@FieldDef(name="数据输入格式", index=1, maxLength=1, minLength=1, codec= IntCodec.class)
	public int mode;
	@FieldDef(name="字符输入最小长度", index=2, maxLength=1, minLength=1, codec= IntCodec.class)
	public int minLength;
	@FieldDef(name="字符输入最大长度", index=3, maxLength=1, minLength=1, codec= IntCodec.class)
	public int maxLen;
	@FieldDef(name="首行显示内容格式", index=4, maxLength=1, minLength=1, codec= DispTypeCodec.class)
	public DispType dispType;
	// The title is limited to 20 bytes and the content to 512, both through StringFieldCodec; the
	// constructor does not check either limit.
	@FieldDef(name="首行显示内容", index=5, maxLength=20, codec= StringFieldCodec.class)
	public String title;
	@FieldDef(name="其余显示内容", index=6, maxLength=512, codec= StringFieldCodec.class)
	public String content;

	public InputCommand(int timeOut, int mode, int minLength, int maxLen, DispType dispType, String title, String content) {
		super();
		this.timeOut = timeOut;
		this.mode = mode;
		this.minLength = minLength;
		this.maxLen = maxLen;
		this.dispType = dispType;
		this.title = title;
		this.content = content;
	}

	@ResultDef
	public static class InputResult extends BaseResult {

		@FieldDef(name="返回的功能键", index=0, maxLength=1, minLength=1, codec= ByteCodec.class)
		public byte keyCode;
		@FieldDef(name="字符内容", index=2, maxLength=512, codec= BytesCodec.class)
		public byte[] data;

		public byte getKeyCode() {
			return keyCode;
		}

		/**
		 * Treats the text as a count of hundredths, so "1234" gives 12.34. setScale(2) is given no
		 * rounding mode, so a quotient with more than two decimals, such as "1.5" giving 0.015,
		 * throws ArithmeticException. Non-numeric text throws NumberFormatException, and null data
		 * gives null.
		 */
		public BigDecimal getAmount() {
			return getText() == null ? null : new BigDecimal(getText()).divide(new BigDecimal("100")).setScale(2);

		}

		public BigDecimal getDecimal() {
			String str = getText();
			return str == null ? null : new BigDecimal(str);
		}

		/**
		 * Decodes data as GBK. If the platform lacks that charset, the checked exception is
		 * wrapped in a DeviceRTException with code -100.
		 */
		public String getText() {
			if (data == null)
				return null;
			try {
				return new String(data, "gbk");
			} catch (UnsupportedEncodingException e) {
				throw new DeviceRTException(-100, "encoding failed!", e);
			}
		}
	}
}
