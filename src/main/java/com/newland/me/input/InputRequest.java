/*
 * Builds the keyboard-input command (code B1 03) and decodes its replies. The constructor copies
 * timeout, input mode, length limits, first-line format, title and remaining text into annotated
 * fields numbered 0 to 6. Two reply types are registered: InputResponse for the command response
 * and InputKeyResponse for the key-value response. Both share text, decimal and amount helpers
 * that all go through getText.
 */
package com.newland.me.input;

import com.newland.me.swipe.SwipeMessage;
import com.newland.me.codec.ByteArrayCodec;
import com.newland.me.codec.ByteCodec;
import com.newland.me.codec.DispTypeCodec;
import com.newland.me.codec.IntegerSerializer;
import com.newland.me.codec.PlainIntSerializer;
import com.newland.me.codec.StringCodec;
import com.newland.mtype.DeviceRTException;
import com.newland.mtype.module.common.lcd.DispType;
import com.newland.mtypex.command.KeyValCommand;
import com.newland.mtypex.protocol.CommandDefinition;
import com.newland.mtypex.command.CommandField;
import com.newland.mtypex.protocol.CommandMessage;
import com.newland.mtypex.protocol.CommandResponse;
import com.newland.mtypex.protocol.KeyValResponse;
import com.newland.mtypex.protocol.ResponseEntity;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;

/**
 * 启动键盘输入命令
 */
@CommandDefinition(value = { (byte) 0xB1, 0x03 }, commandResponse = InputRequest.InputResponse.class, commandKeyValResponse = InputRequest.InputKeyResponse.class)
public class InputRequest extends KeyValCommand {

	public static final int MODE_A = 0x01;
	public static final int MODE_B = 0x02;
	public static final int MODE_C = 0x03;
	public static final int MODE_D = 0x04;

	// Parameter names differ from the fields: displayTime goes to timeOut, inputType to mode,
	// maxLength to maxLen, displayTitle to title and displayFoot to content.
	public InputRequest(int displayTime, int inputType, int minLength, int maxLength, DispType dispType,
			String displayTitle, String displayFoot) {
		super();
		this.timeOut = displayTime;
		this.mode = inputType;
		this.minLength = minLength;
		this.maxLen = maxLength;
		this.dispType = dispType;
		this.title = displayTitle;
		this.content = displayFoot;
	}

	// Four-byte fixed field written with PlainIntSerializer, while the one-byte numeric fields
	// after it use IntegerSerializer.
	@CommandField(maxLen = 4, fixLen = 4, name = "超时时间", index = 0, serializer = PlainIntSerializer.class)
	public int timeOut;
	@CommandField(maxLen = 1, fixLen = 1, name = "数据输入格式", index = 1, serializer = IntegerSerializer.class)
	public int mode;
	@CommandField(maxLen = 1, fixLen = 1, name = "字符输入最小长度", index = 2, serializer = IntegerSerializer.class)
	public int minLength;
	@CommandField(maxLen = 1, fixLen = 1, name = "字符输入最大长度", index = 3, serializer = IntegerSerializer.class)
	public int maxLen;
	@CommandField(maxLen = 1, fixLen = 1, name = "首行显示内容格式", index = 4, serializer = DispTypeCodec.class)
	public DispType dispType;
	@CommandField(maxLen = 20, name = "首行显示内容", index = 5, serializer = StringCodec.class)
	public String title;
	@CommandField(maxLen = 512, name = "其余显示内容", index = 6, serializer = StringCodec.class)
	public String content;

	// Supplies a SwipeMessage as the frame for this command.
	@Override
	public CommandMessage createMessage() {
		return new SwipeMessage();
	}

	@ResponseEntity
	public static class InputResponse extends CommandResponse {
		@CommandField(maxLen = 1, fixLen = 1, name = "返回的功能键", index = 0, serializer = ByteCodec.class)
		public byte keyCode;
		/**
		 * Raw entered characters; getText decodes them as GBK, and a null array makes every helper
		 * below return null.
		 */
		@CommandField(maxLen = 512, name = "字符内容", index = 1, serializer = ByteArrayCodec.class)
		public byte[] data;
		@CommandField(maxLen = 1, fixLen = 1, name = "返回当前实际按键值", index = 2, serializer = ByteCodec.class)
		public byte keyValue;

		public byte getKeyCode() {
			return keyCode;
		}

		/**
		 * Treats the text as a count of hundredths: "12345" becomes 12345 / 100 = 123.45 with
		 * scale 2. Division by 100 always terminates, but setScale(2) with no rounding mode throws
		 * ArithmeticException when more decimals remain, e.g. "1.5" gives 0.015. Non-numeric text
		 * throws NumberFormatException.
		 */
		public BigDecimal getAmount() {
			if (getText() == null) {
				return null;
			}else {
				BigDecimal b = new BigDecimal(getText());
				BigDecimal rv = b.divide(new BigDecimal("100")).setScale(2);
				return rv;
			}
		}

		/**
		 * Parses the text as it is with no scaling, so "12345" stays 12345; non-numeric text
		 * throws NumberFormatException.
		 */
		public BigDecimal getDecimal() {
			String s = getText();
			if (s == null) {
				return null;
			} else {
				return new BigDecimal(s);
			}
		}

		public String getText() {
			if (data == null) {
				return null;
			} else {
				try {
					// Decodes the whole data array as GBK; a missing charset is rethrown as
					// DeviceRTException with code -100.
					return new String((data), "gbk");
				} catch (UnsupportedEncodingException e) {
					throw new DeviceRTException(-100, "encoding failed!", e);
				}
			}
		}

		public byte getKeyValue() {
			return keyValue;
		}
	}

	// Registered as commandKeyValResponse; its helpers mirror InputResponse but read the keyValue
	// byte instead of data.
	@ResponseEntity
	public static class InputKeyResponse extends KeyValResponse {
		@CommandField(maxLen = 1, fixLen = 1, name = "返回的功能键", index = 0, serializer = ByteCodec.class)
		public byte functionKey;
		@CommandField(maxLen = 512, name = "字符内容", index = 1, serializer = ByteArrayCodec.class)
		public byte[] data;
		/**
		 * Boxed Byte, so an absent key value can stay null, which getText reports as null.
		 */
		@CommandField(maxLen = 1, fixLen = 1, name = "返回当前实际按键值", index = 2, serializer = ByteCodec.class)
		public Byte keyValue;

		public byte getFunctionKey() {
			return functionKey;
		}

		public BigDecimal getAmount() {
			if (getText() == null) {
				return null;
			} else {
				BigDecimal b = new BigDecimal(getText());
				BigDecimal rv = b.divide(new BigDecimal("100")).setScale(2);
				return rv;
			}
		}

		public BigDecimal getDecimal() {
			String s = getText();
			if (s == null) {
				return null;
			} else {
				return new BigDecimal(s);
			}
		}

		/**
		 * Decodes only the single keyValue byte through GBK and never reads data, so a key value
		 * of 0x35 ('5') makes getAmount return 0.05.
		 */
		public String getText() {
			if (keyValue == null) {
				return null;
			} else {
				try {
					return new String(new byte[] { keyValue }, "gbk");
				} catch (UnsupportedEncodingException e) {
					throw new DeviceRTException(-100, "encoding failed!", e);
				}
			}
		}

	}

}
