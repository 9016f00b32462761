/*
 * Queries the state of each card slot: the request sends no fields, and the response decodes 8
 * state bytes. getSlotStates turns those bytes into a map by position, using toIccSlot for the key
 * and toSlotState for the value.
 */
package com.newland.me.iccard;

import com.newland.me.codec.ByteArrayCodec;
import com.newland.mtype.module.common.iccard.ICCardSlot;
import com.newland.mtype.module.common.iccard.ICCardSlotState;
import com.newland.mtypex.protocol.AbstractResponse;
import com.newland.mtypex.protocol.CommandDefinition;
import com.newland.mtypex.command.CommandField;
import com.newland.mtypex.protocol.ResponseEntity;
import com.newland.mtypex.request.AbstractRequest;

import java.util.HashMap;
import java.util.Map;

/**
 * 查询各卡槽的状态
 */
@CommandDefinition(commandCode = { (byte) -31, 0x01 }, responseClass = IccSlotStateQuery.IccSlotStateResponse.class)
public class IccSlotStateQuery extends AbstractRequest {
	@ResponseEntity
	public static class IccSlotStateResponse extends AbstractResponse {
		/**
		 * Maps a byte's position to a slot: 0 to 2 are IC1 to IC3, 3 to 5 are SAM1 to SAM3, and
		 * any other position gives null.
		 */
		private ICCardSlot toIccSlot(int index){
			switch (index) {
			case 0:
				return ICCardSlot.IC1;
			case 1:
				return ICCardSlot.IC2;
			case 2:
				return ICCardSlot.IC3;
			case 3:
				return ICCardSlot.SAM1;
			case 4:
				return ICCardSlot.SAM2;
			case 5:
				return ICCardSlot.SAM3;
			}
			return null;
		}
		/**
		 * Values 0, 1 and 2 become no card, card inserted and card powered; any other byte gives
		 * null.
		 */
		private ICCardSlotState toSlotState(byte value){
			switch (value) {
			case 0:
				return ICCardSlotState.NO_CARD;
			case 1:
				return ICCardSlotState.CARD_INSERTED;
			case 2:
				return ICCardSlotState.CARD_POWERED;
			}
			return null;
		}
		public Map<ICCardSlot, ICCardSlotState> getSlotStates() {
			Map<ICCardSlot, ICCardSlotState> map = new HashMap<ICCardSlot, ICCardSlotState>();
			// With 8 bytes, positions 6 and 7 both map to the null key, so the map keeps index 7's
			// state; for example, bytes {1,0,2,...} give IC1 inserted, IC2 no card and IC3
			// powered.
			for (int i = 0; i < responseArr.length; i++) {
				map.put(toIccSlot(i), toSlotState(responseArr[i]));
			}
			return map;
		}

		@CommandField(description = "卡状态State", index = 0, maxLen = 8, fixedLen = 8, serializer=ByteArrayCodec.class)
		public byte[] responseArr;

		

	}
}
