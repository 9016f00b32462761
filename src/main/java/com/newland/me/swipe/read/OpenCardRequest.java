/*
 * Builds the 11 03 open-card command and reuses CardReadRequest's reader bits, flag bits and mask
 * conversion, so both commands share one encoding. The constructor checks the timeout and turns
 * the module types and RF card types into bytes. OpenCardResponse maps the reply's mask back to
 * module types. The payswiff card reader requests extend this class and pass null or false for the
 * values they leave out.
 */
package com.newland.me.swipe.read;

import com.newland.me.codec.ByteArrayCodec;
import com.newland.me.codec.ByteCodec;
import com.newland.me.codec.IntegerSerializer;
import com.newland.me.codec.StringCodec;
import com.newland.me.rfcard.PowerOnCmd;
import com.newland.me.swipe.k21.reader.CardReadRequest;
import com.newland.mtype.ModuleType;
import com.newland.mtype.module.common.cardreader.OpenCardReaderResult;
import com.newland.mtype.module.common.rfcard.RFCardType;
import com.newland.mtypex.protocol.CommandEntity;
import com.newland.mtypex.protocol.CommandResponse;
import com.newland.mtypex.protocol.InstructionField;
import com.newland.mtypex.protocol.ResponseEntity;
import com.newland.mtypex.request.DeviceRequest;

/**
 * 开启读卡器: opens the readers named by the mask (and for the RF reader the card types it
 * accepts) and waits for a card; the reply names the reader that found it.
 * Command code 11 03.
 */
@CommandEntity(commandCode = { 0x11, 0x03 }, responseClass = OpenCardRequest.OpenCardResponse.class)
public class OpenCardRequest extends DeviceRequest {

	@InstructionField(name = "读卡模式", index = 0, maxLen = 1, fixLen = 1, serializer = ByteCodec.class)
	public byte readerMask;

	@InstructionField(name = "超时时间", index = 1, maxLen = 1, fixLen = 1, serializer = IntegerSerializer.class)
	public int timeout;

	@InstructionField(name = "标志", index = 2, maxLen = 1, fixLen = 1, serializer = ByteCodec.class)
	public byte flags;

	@InstructionField(name = "非接卡类型", index = 3, maxLen = 8, serializer = ByteArrayCodec.class)
	public byte[] rfCardTypes;

	@InstructionField(name = "场景", index = 4, maxLen = 64, serializer = StringCodec.class)
	public String identScenario;

	public OpenCardRequest(String identScenario, ModuleType[] moduleTypes, RFCardType[] rfCardTypes,
			boolean waitCardOff, boolean keepReaderStatus, int timeout) {
		// Checked before any field is set, so a timeout that is too large throws even when the
		// module types are also unsupported. 0xff is the most one byte holds.
		if (timeout > 0xff) {
			throw new IllegalArgumentException("not supported timeout!" + timeout);
		}
		this.identScenario = identScenario == null ? "" : identScenario;
		// Throws IllegalArgumentException for any module type other than the three readers.
		this.readerMask = CardReadRequest.toMask(moduleTypes);
		this.timeout = timeout;
		// Both flags share one byte: waitCardOff alone gives 1, keepReaderStatus alone gives 2,
		// and both give 3.
		this.flags = (byte) ((waitCardOff ? CardReadRequest.FLAG_WAIT_CARD_OFF : 0)
				| (keepReaderStatus ? CardReadRequest.FLAG_KEEP_READER_STATUS : 0));
		// Null means no RF card types and sends an empty field. Otherwise PowerOnCmd.toBytes
		// supplies the bytes, at most 8 by the field's limit.
		this.rfCardTypes = rfCardTypes == null ? new byte[0] : PowerOnCmd.toBytes(rfCardTypes);
	}

	@ResponseEntity
	public static class OpenCardResponse extends CommandResponse {

		@InstructionField(name = "读到卡的模块", index = 0, maxLen = 1, fixLen = 1, serializer = ByteCodec.class)
		public byte readerMask;

		public ModuleType[] getReaderTypes() {
			return CardReadRequest.toModuleTypes(readerMask);
		}

		public OpenCardReaderResult getResult() {
			return new OpenCardReaderResult(getReaderTypes());
		}
	}
}
