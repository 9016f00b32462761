/*
 * Describes the request for the state of every IC card slot. It sends no fields, and the response
 * carries one state byte per slot position. getSlotStates maps each array position to a slot and
 * each byte value to a slot state, building a new map on every call.
 */
package com.newland.mpos.payswiff.me.icc;

import com.newland.mpos.payswiff.me.message.codec.BytesCodec;
import com.newland.mtype.module.common.iccard.ICCardSlot;
import com.newland.mtype.module.common.iccard.ICCardSlotState;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.protocol.CommandEntity;
import com.newland.mtypex.command.CommandField;
import com.newland.mtypex.protocol.CommandResponse;
import com.newland.mtypex.protocol.ResponseEntity;

import java.util.HashMap;
import java.util.Map;

/**
 * IccSlot状态获取.
 */

@CommandEntity(code = {(byte) 0xE1, 0x01},responseClass = IccSlotStatus.IccSlotStatusResponse.class)
public class IccSlotStatus extends AbstractCommand {


	/**
	 * 获取Iccslot的状态应答
	 */
	@ResponseEntity
	public static class IccSlotStatusResponse extends CommandResponse {
		/**
		 * Fixed at 8 entries; position i holds the state of the slot that toSlot(i) returns.
		 */
		@CommandField(name = "卡状态State", index = 0, maxLength = 8, minLength = 8, codec = BytesCodec.class)
		public byte[] responseArr;

		/**
		 * Positions 0 to 2 map to IC1, IC2 and IC3, and positions 3 to 5 map to SAM1, SAM2 and
		 * SAM3. Any other position yields null.
		 */
		private ICCardSlot toSlot(int index) {
			ICCardSlot slot = null;
			switch (index) {
				case 0:
					slot = ICCardSlot.IC1;
					break;
				case 1:
					slot = ICCardSlot.IC2;
					break;
				case 2:
					slot = ICCardSlot.IC3;
					break;
				case 3:
					slot = ICCardSlot.SAM1;
					break;
				case 4:
					slot = ICCardSlot.SAM2;
					break;
				case 5:
					slot = ICCardSlot.SAM3;
					break;
				default:
					break;
			}
			return slot;
		}

		/**
		 * Byte 0 means no card, 1 card inserted and 2 card powered. Any other value yields null.
		 */
		private ICCardSlotState toState(byte index) {
			ICCardSlotState iccslot = null;
			switch (index) {
				case 0:
					iccslot = ICCardSlotState.NO_CARD;
					break;
				case 1:
					iccslot = ICCardSlotState.CARD_INSERTED;
					break;
				case 2:
					iccslot = ICCardSlotState.CARD_POWERED;
					break;
				default:
					break;
			}
			return iccslot;
		}


		public Map<ICCardSlot, ICCardSlotState> getSlotStates() {
			Map<ICCardSlot, ICCardSlotState> slotMap = new HashMap<ICCardSlot, ICCardSlotState>();
			int size = responseArr.length;
			for (int i = 0; i < size; i++) {
				// With 8 entries, positions 6 and 7 both map to a null key, so the later one
				// replaces the earlier and the map holds at most 7 entries. For example, bytes 01
				// 00 at the start put IC1 as CARD_INSERTED and IC2 as NO_CARD.
				slotMap.put(toSlot(i), toState(responseArr[i]));
			}
			return slotMap;
		}
	}
}
