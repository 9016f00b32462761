/*
 * Runs an interactive keyboard data-entry command under code -79 0x03. The request carries a
 * four-byte timeout, an input mode, minimum and maximum lengths, a display format, a title of up
 * to 20 and content of up to 512. While the command runs, the framework can deliver KeyInputResult
 * intermediate responses before the final DataInputResult, and createHandler supplies a
 * DefaultCommandHandler for the exchange. Both result types turn bytes into text with GBK and
 * derive decimal and amount values from that text.
 */
package com.newland.b.a.g.keyboard;

import com.newland.device.impl.DefaultCommandHandler;
import com.newland.device.codec.ByteArraySerializer;
import com.newland.me.codec.ByteCodec;
import com.newland.device.codec.DispTypeSerializer;
import com.newland.device.codec.Int32Codec;
import com.newland.device.codec.IntegerSerializer;
import com.newland.me.codec.StringCodec;
import com.newland.mtype.DeviceRTException;
import com.newland.mtype.module.common.lcd.DispType;
import com.newland.mtypex.command.InteractiveCommand;
import com.newland.mtypex.protocol.CommandEntry;
import com.newland.mtypex.command.CommandField;
import com.newland.mtypex.protocol.CommandHandler;
import com.newland.mtypex.protocol.CommandResponse;
import com.newland.mtypex.protocol.IntermediateResponse;
import com.newland.mtypex.protocol.ResponseEntity;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;

@CommandEntry(code ={-79,0x03},response=InputCommand.DataInputResult.class,intermediate=InputCommand.KeyInputResult.class)
public class InputCommand extends InteractiveCommand{
	
	@CommandField(name="超时时间", index=0, maxLen=4,fixedLen=4,serializer=Int32Codec.class)
	public int timeOut;
	@CommandField(name="数据输入格式", index=1, maxLen=1,fixedLen=1,serializer=IntegerSerializer.class)
	public int mode;
	// Values for the one-byte mode field at index 1.
	public static final int MODE_ONE = 0x01;
	public static final int MODE_TWO = 0x02;
	public static final int MODE_THREE = 0x03;
	public static final int MODE_FOUR = 0x04;
	@CommandField(name="字符输入最小长度", index=2, maxLen=1,fixedLen=1,serializer=IntegerSerializer.class)
	public int minLength;
	@CommandField(name="字符输入最大长度", index=3, maxLen=1,fixedLen=1,serializer=IntegerSerializer.class)
	public int maxLen;
	@CommandField(name="首行显示内容格式", index=4, maxLen=1,fixedLen=1,serializer=DispTypeSerializer.class)
	public DispType dispType;
	@CommandField(name="首行显示内容", index=5, maxLen=20,serializer=StringCodec.class)
	public String title;
	@CommandField(name="其余显示内容", index=6, maxLen=512,serializer=StringCodec.class)
	public String content;

	@ResponseEntity
	public static class KeyInputResult extends IntermediateResponse{
		
		
		/**
		 * 返回的功能键
		 */
		@CommandField(name="返回的功能键", index=0,maxLen=1,fixedLen=1, serializer= ByteCodec.class)
		public byte funcKey;
		@CommandField(name="字符内容", index=1, maxLen=512, serializer=ByteArraySerializer.class)
		public byte[] contentBytes;

		/**
		 * 返回当前实际按键值
		 */
		@CommandField(name="返回当前实际按键值", index=2, maxLen=1, fixedLen=1, serializer=ByteCodec.class)
		public Byte keyValue;


		public byte getFuncKey() {
			return funcKey;
		}

		/**
		 * Treats the text as minor units: a key text "7" gives 7 / 100 = 0.07 at scale 2. Text
		 * that is not a number makes the BigDecimal constructor throw NumberFormatException.
		 */
		public BigDecimal getAmount() {
			return getText() == null ? null : new BigDecimal(getText()).divide(new BigDecimal("100")).setScale(2);
		}

		public BigDecimal getDecimal() {
			String dst = getText();
			return dst == null ? null : new BigDecimal(dst);
		}

		/**
		 * Decodes only the single keyValue byte with GBK, not contentBytes, and returns null when
		 * no key value was decoded. An UnsupportedEncodingException is wrapped in
		 * DeviceRTException with code -100.
		 */
		public String getText() {
			if (keyValue == null) {
				return null;
			}
			try {
				return new String(new byte[]{keyValue.byteValue()},
						"gbk");
			} catch (UnsupportedEncodingException e) {
				throw new DeviceRTException(-100, "encoding failed!", e);
			}
		}

	}
	
	public InputCommand(int timeOut,int mode,int minLength,int maxLen,DispType dispType,String title,String content){
		this.timeOut = timeOut;
		this.mode = mode;
		this.minLength = minLength;
		this.maxLen = maxLen;
		this.dispType = dispType;
		this.title = title;
		this.content = content;
	}


	@ResponseEntity
	public static class DataInputResult extends CommandResponse{

		/**
		 * 返回的功能键
		 */
		@CommandField(name="返回的功能键", index=0, maxLen=1,fixedLen=1, serializer= ByteCodec.class)
		public byte keyCode;

		
		@CommandField(name="字符内容", index=1, maxLen=512, serializer=ByteArraySerializer.class)
		public byte[] data;

		@CommandField(name="返回当前实际按键值", index=2, maxLen=1,fixedLen=1, serializer=ByteCodec.class)
		public byte keyValue;

		public byte getKeyCode() {
			return keyCode;
		}

		/**
		 * Applies the same scaling to the full entered text, so "1234" becomes 12.34.
		 */
		public BigDecimal getAmount() {
			return getText() == null ? null : new BigDecimal(getText()).divide(new BigDecimal("100")).setScale(2);
		}

		public BigDecimal getDecimal() {
			String dst = getText();
			return dst == null ? null : new BigDecimal(dst);
		}

		/**
		 * Decodes the whole data array with GBK; null data gives null, and empty data gives an
		 * empty string.
		 */
		public String getText() {
			if (data == null) {
				return null;
			}
			try {
				return new String(data,
						"gbk");
			} catch (UnsupportedEncodingException e) {
				throw new DeviceRTException(-100, "encoding failed!", e);
			}
		}
		
		


		public byte getKeyValue() {
			return keyValue;
		}
	}

	// Gives this interactive command a DefaultCommandHandler, which handles both its intermediate
	// and its final responses.
	@Override
	public CommandHandler createHandler() {
		return new DefaultCommandHandler();
	}
}
