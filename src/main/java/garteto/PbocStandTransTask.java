/*
 * Runs one card transaction against the Bluetooth reader. run() reads the transaction type, amount
 * and mode from the controller and builds a TLV request stamped with the current date and time. It
 * sends the request through the controller's BlueManager and takes the reply that sendCommand
 * returns. The reply is reduced to a map whose key 0000 carries a status code and, on success, the
 * card's tags plus a rebuilt field 55 string. The map is stored in controller.responseDataMap and
 * message 1026 is posted to the controller's handler, so readers of that map should act on the
 * message.
 */
package garteto;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Holds only the handler, through which all input and output pass: handler.controller supplies the
 * transaction fields and the BlueManager, and handler.controller.handler receives the completion
 * message.
 */
public final class PbocStandTransTask implements Runnable {

	public final SwipeMessageHandler handler;

	/**
	 * Does no work itself. run() reads the controller's fields only when it starts, so they must
	 * be set before the task runs.
	 */
	public PbocStandTransTask(SwipeMessageHandler handler) {
		this.handler = handler;
	}

	/**
	 * Reads transType, amount and mode once at the start, so changes made to the controller during
	 * the exchange do not affect this run.
	 */
	@Override
	public final void run() {
		BlueUtil.log("CAFSwipeController",
				DebugUtil.builder("dealPBOCStandTrans before...")
						.append(String.valueOf(handler.controller.transType))
						.toString());
		CafSwipeController controller = handler.controller;
		BlueManager blueManager = controller.bluetoothManager;
		// transType is a local copy that the mode branch below may remap. The remapped value, not
		// the controller's, picks the field 55 branch when the reply is parsed.
		int transType = handler.controller.transType;
		String amount = handler.controller.amount;
		int mode = handler.controller.mode;
		BlueUtil.log("BlueManager", "dealPBOCStandTrans_RFCard...tradeType::" + transType + "::money::" + amount
				+ "\tTransTypeCase:" + mode);
		Map result = new HashMap<>();
		// Both strings come from BlueManager's shared formats and become tags 9A and 9F21 of the
		// request.
		String date = BlueManager.dateFormat.format(new Date());
		String time = BlueManager.timeFormat.format(new Date());
		String transCode;
		String tagList;
		String amountField;
		// With mode 1, transType is used as given. Type 4 sends code 31 with a twelve-zero amount,
		// and types 2 and 3 send 01 and 20 with the amount formatted by BlueUtil. Any other type
		// leaves code, amount and tag list empty, so the request carries none of tags 9F02, 9C or
		// DF35.
		if (mode == 1) {
			if (transType == 4) {
				amountField = "000000000000";
				transCode = "31";
				tagList = "9F33959F1A9A9F37829F369F269F109C9F025F2A9F039F349F27849F74DF75DF785A575F245F349F359F419F069F07429F089F099B";
			} else if (transType == 2) {
				amountField = BlueUtil.formatAmount(amount);
				BlueUtil.log("BlueManager", "dealPBOCStandTrans...v2::".concat(String.valueOf(amountField)));
				tagList = "9F33959F1A9A9F37829F369F269F109C9F025F2A9F039F349F27849F74DF75DF785A575F245F349F359F419F069F07429F089F099B";
				transCode = "01";
			} else if (transType == 3) {
				amountField = BlueUtil.formatAmount(amount);
				tagList = "9F33959F1A9A9F37829F369F269F109C9F025F2A9F039F349F27849F74DF75DF785A575F245F349F359F419F069F07429F089F099B";
				transCode = "20";
			} else {
				amountField = "";
				transCode = "";
				tagList = "";
			}
		} else {
			// Any other mode always asks for the full tag list and folds several types into two:
			// 0, 1, 9 and 20 become type 2 with code 01 and the formatted amount, while 30 and 31
			// become type 4 with code 31 and a zero amount. Other types keep their value with no
			// code or amount. For example, type 3 in this mode stays 3, sends no 9C, and still
			// takes the type 3 branch when the reply is parsed.
			tagList = "9F33959F1A9A9F37829F369F269F109C9F025F2A9F039F349F27849F74DF75DF785A575F245F349F359F419F069F07429F089F099B";
			if (transType != 0 && transType != 1 && transType != 9 && transType != 20) {
				if (transType != 30 && transType != 31) {
					amountField = "";
					transCode = "";
				} else {
					transCode = "31";
					amountField = "000000000000";
					transType = 4;
				}
			} else {
				transCode = "01";
				amountField = BlueUtil.formatAmount(amount);
				transType = 2;
			}
		}
		// Request TLVs; empty values are left out
		String request = (date != null && !"".equals(date) ? BlueManager.buildTlv("9A", date) : "")
				+ (time != null && !"".equals(time) ? BlueManager.buildTlv("9F21", time) : "")
				+ (amountField != null && !"".equals(amountField) ? BlueManager.buildTlv("9F02", amountField) : "")
				+ BlueManager.buildTlv("9F03", "000000000000")
				+ ("".equals(transCode) ? "" : BlueManager.buildTlv("9C", transCode))
				+ BlueManager.buildTlv("DF7C", "01") + BlueManager.buildTlv("DF70", "00")
				+ BlueManager.buildTlv("DF71", "06") + BlueManager.buildTlv("DF72", "01")
				+ BlueManager.buildTlv("DF73", "00")
				+ ("".equals(tagList) ? "" : BlueManager.buildTlv("DF35", tagList));
		BlueUtil.log("BlueManager", "tlvStr::".concat(String.valueOf(request)));
		// The whole request is wrapped once more in an outer TLV tagged 01 before it becomes
		// bytes. The inner 9F03, DF7C and DF70 to DF73 tags carry the same fixed values on every
		// run.
		byte[] payload = BlueUtil.hexToBytes(BlueManager.buildTlv("01", request));
		// The built packet is kept in blueManager.packet, state shared on the manager, and that
		// same field is what gets sent. The session key is read from the manager at this moment.
		blueManager.packet = PacketBuilder.build('\u001c', '\b', blueManager.sessionKey, payload);
		byte[] response = blueManager.sendCommand(blueManager.packet, 0);
		DebugUtil.logBytes(response, DebugUtil.builder("receiveRes::"), "BlueManager");
		String resultCode;
		Map tags;
		// Every branch below puts a status under key 0000. It is 0000 for success, 0002 for a 07
		// answer and 0003 for status 02 or 06. Anything else gives 0001, including a null reply.
		if (response != null) {
			// A bare "07" answer
			if (response.length == 2 && response[0] == 48 && response[1] == 55) {
				resultCode = "0002";
				result.put("0000", resultCode);
			} else {
				String errorCode;
				// Replies of five bytes or fewer, other than the bare 07 handled above, are too
				// short to hold a status and give 0001.
				if (response.length > 5) {
					// Status code in bytes 4 and 5, "00" means success
					byte status1 = response[4];
					byte status2 = response[5];
					if (status1 == 48 && status2 == 48) {
						result.put("0000", "0000");
						// The data starts right after the two status bytes. For example, a 20-byte
						// reply gives 14 bytes of data copied from offset 6.
						int dataLength = response.length - 6;
						byte[] data = new byte[dataLength];
						System.arraycopy(response, 6, data, 0, dataLength);
						ArrayList<TlvItem> items = BlueUtil.parseTlv(data);
						if (items == null) {
							resultCode = "0001";
							result.put("0000", resultCode);
						} else {
							// Only the first parsed item is used. Its value is hex text, which is
							// turned back into bytes, parsed again as a nested TLV list and
							// flattened into a tag map by parseTlvMap.
							String value = items.get(0).value;
							if (value != null && !"".equals(value)) {
								tags = BlueUtil.parseTlvMap(BlueUtil.parseTlv(BlueUtil.hexToBytes(value)), 2);
								// Success needs more than one tag. A map with exactly one entry is
								// treated as having no card data and goes to the else branch
								// below.
								if (tags != null && tags.size() > 1) {
									// After this line tag 57 is always present in the result, as
									// an empty string when the card gave none.
									tags.put("57", tags.get("57") == null ? "" : (String) tags.get("57"));
									String field55 = "";
									String issuerId;
									if (tags.get("5A") == null) {
										issuerId = "";
									} else {
										// Only the first six characters of 5A are kept. For
										// example, 1234567890123456 gives 123456.
										issuerId = ((String) tags.get("5A")).substring(0, 6);
									}
									String expiry;
									// The three type branches read the same tags and emit them in
									// the same order. They differ only in how the tag 42 value is
									// chosen, and the outcome is the same, so any change to field
									// 55 must be made in all three.
									if (transType == 4) {
										String tag82 = tags.get("82") == null ? "" : (String) tags.get("82");
										String tag84 = tags.get("84") == null ? "" : (String) tags.get("84");
										String tag95 = tags.get("95") == null ? "" : (String) tags.get("95");
										String tag9A = tags.get("9A") == null ? "" : (String) tags.get("9A");
										String tag9C = tags.get("9C") == null ? "" : (String) tags.get("9C");
										String tag5F2A = tags.get("5F2A") == null ? "" : (String) tags.get("5F2A");
										String tag9F02 = tags.get("9F02") == null ? "" : (String) tags.get("9F02");
										String tag9F03 = tags.get("9F03") == null ? "" : (String) tags.get("9F03");
										String tag9F10 = tags.get("9F10") == null ? "" : (String) tags.get("9F10");
										String tag9F1A = tags.get("9F1A") == null ? "" : (String) tags.get("9F1A");
										String tag9F26 = tags.get("9F26") == null ? "" : (String) tags.get("9F26");
										String tag9F27 = tags.get("9F27") == null ? "" : (String) tags.get("9F27");
										String tag9F33 = tags.get("9F33") == null ? "" : (String) tags.get("9F33");
										String tag9F34 = tags.get("9F34") == null ? "" : (String) tags.get("9F34");
										String tag9F36 = tags.get("9F36") == null ? "" : (String) tags.get("9F36");
										String tag9F37 = tags.get("9F37") == null ? "" : (String) tags.get("9F37");
										String tag9F35 = tags.get("9F35") == null ? "" : (String) tags.get("9F35");
										String tag9F41 = tags.get("9F41") == null ? "" : (String) tags.get("9F41");
										String tag9F06 = tags.get("9F06") == null ? "" : (String) tags.get("9F06");
										String tag9F07 = tags.get("9F07") == null ? "" : (String) tags.get("9F07");
										// A missing or empty tag 42 leaves issuerId as the 5A
										// prefix.
										if (tags.get("42") != null && !"".equals(tags.get("42"))) {
											issuerId = (String) tags.get("42");
										}
										String tag9F08 = tags.get("9F08") == null ? "" : (String) tags.get("9F08");
										String tag9F09 = tags.get("9F09") == null ? "" : (String) tags.get("9F09");
										String tag5F34 = tags.get("5F34") == null ? "" : (String) tags.get("5F34");
										if (tags.get("5F24") == null) {
											expiry = "";
										} else {
											// 5F24 is cut to its first four characters, so 251231
											// becomes 2512. That shortened value later replaces
											// 5F24 in the result.
											expiry = ((String) tags.get("5F24")).substring(0, 4);
										}
										// Field 55 joins 24 tag pieces in this fixed order, one
										// for each tag read above. A fixed literal that does not
										// depend on the card reply is appended at the end.
										field55 = BlueManager.buildField55Tlv("9F33", tag9F33) + BlueManager.buildField55Tlv("95", tag95)
												+ BlueManager.buildField55Tlv("9F1A", tag9F1A) + BlueManager.buildField55Tlv("9A", tag9A)
												+ BlueManager.buildField55Tlv("9F37", tag9F37) + BlueManager.buildField55Tlv("82", tag82)
												+ BlueManager.buildField55Tlv("9F36", tag9F36) + BlueManager.buildField55Tlv("9F26", tag9F26)
												+ BlueManager.buildField55Tlv("9F10", tag9F10) + BlueManager.buildField55Tlv("9C", tag9C)
												+ BlueManager.buildField55Tlv("9F02", tag9F02) + BlueManager.buildField55Tlv("5F2A", tag5F2A)
												+ BlueManager.buildField55Tlv("9F03", tag9F03) + BlueManager.buildField55Tlv("9F34", tag9F34)
												+ BlueManager.buildField55Tlv("9F27", tag9F27) + BlueManager.buildField55Tlv("84", tag84)
												+ BlueManager.buildField55Tlv("9F35", tag9F35) + BlueManager.buildField55Tlv("9F41", tag9F41)
												+ BlueManager.buildField55Tlv("9F06", tag9F06) + BlueManager.buildField55Tlv("9F07", tag9F07)
												+ BlueManager.buildField55Tlv("42", issuerId) + BlueManager.buildField55Tlv("9F08", tag9F08)
												+ BlueManager.buildField55Tlv("9F09", tag9F09) + BlueManager.buildField55Tlv("5F34", tag5F34)
												+ "9F1E083132333435363738";
									} else if (transType == 2) {
										String tag82 = tags.get("82") == null ? "" : (String) tags.get("82");
										String tag84 = tags.get("84") == null ? "" : (String) tags.get("84");
										String tag95 = tags.get("95") == null ? "" : (String) tags.get("95");
										String tag9A = tags.get("9A") == null ? "" : (String) tags.get("9A");
										String tag9C = tags.get("9C") == null ? "" : (String) tags.get("9C");
										String tag5F2A = tags.get("5F2A") == null ? "" : (String) tags.get("5F2A");
										String tag9F02 = tags.get("9F02") == null ? "" : (String) tags.get("9F02");
										String tag9F03;
										if (tags.get("9F03") == null) {
											tag9F03 = "";
										} else {
											tag9F03 = (String) tags.get("9F03");
										}
										String tag9F10 = tags.get("9F10") == null ? "" : (String) tags.get("9F10");
										String tag9F1A = tags.get("9F1A") == null ? "" : (String) tags.get("9F1A");
										String tag9F26 = tags.get("9F26") == null ? "" : (String) tags.get("9F26");
										String tag9F27 = tags.get("9F27") == null ? "" : (String) tags.get("9F27");
										String tag9F33 = tags.get("9F33") == null ? "" : (String) tags.get("9F33");
										String tag9F34;
										if (tags.get("9F34") == null) {
											tag9F34 = "";
										} else {
											tag9F34 = (String) tags.get("9F34");
										}
										String tag9F36 = tags.get("9F36") == null ? "" : (String) tags.get("9F36");
										String tag9F37 = tags.get("9F37") == null ? "" : (String) tags.get("9F37");
										String tag9F35 = tags.get("9F35") == null ? "" : (String) tags.get("9F35");
										String tag9F41 = tags.get("9F41") == null ? "" : (String) tags.get("9F41");
										if (tags.get("5F24") == null) {
											expiry = "";
										} else {
											expiry = ((String) tags.get("5F24")).substring(0, 4);
										}
										String tag9F06 = tags.get("9F06") == null ? "" : (String) tags.get("9F06");
										String tag9F07 = tags.get("9F07") == null ? "" : (String) tags.get("9F07");
										// As with the first branch, a missing or empty tag 42
										// yields the 5A-derived issuerId here.
										String tag42 = tags.get("42") != null && !"".equals(tags.get("42")) ? (String) tags.get("42") : issuerId;
										String tag9F08 = tags.get("9F08") == null ? "" : (String) tags.get("9F08");
										String tag9F09 = tags.get("9F09") == null ? "" : (String) tags.get("9F09");
										String tag5F34 = tags.get("5F34") == null ? "" : (String) tags.get("5F34");
										field55 = BlueManager.buildField55Tlv("9F33", tag9F33) + BlueManager.buildField55Tlv("95", tag95)
												+ BlueManager.buildField55Tlv("9F1A", tag9F1A) + BlueManager.buildField55Tlv("9A", tag9A)
												+ BlueManager.buildField55Tlv("9F37", tag9F37) + BlueManager.buildField55Tlv("82", tag82)
												+ BlueManager.buildField55Tlv("9F36", tag9F36) + BlueManager.buildField55Tlv("9F26", tag9F26)
												+ BlueManager.buildField55Tlv("9F10", tag9F10) + BlueManager.buildField55Tlv("9C", tag9C)
												+ BlueManager.buildField55Tlv("9F02", tag9F02) + BlueManager.buildField55Tlv("5F2A", tag5F2A)
												+ BlueManager.buildField55Tlv("9F03", tag9F03) + BlueManager.buildField55Tlv("9F34", tag9F34)
												+ BlueManager.buildField55Tlv("9F27", tag9F27) + BlueManager.buildField55Tlv("84", tag84)
												+ BlueManager.buildField55Tlv("9F35", tag9F35) + BlueManager.buildField55Tlv("9F41", tag9F41)
												+ BlueManager.buildField55Tlv("9F06", tag9F06) + BlueManager.buildField55Tlv("9F07", tag9F07)
												+ BlueManager.buildField55Tlv("42", tag42) + BlueManager.buildField55Tlv("9F08", tag9F08)
												+ BlueManager.buildField55Tlv("9F09", tag9F09) + BlueManager.buildField55Tlv("5F34", tag5F34)
												+ "9F1E083132333435363738";
									} else if (transType == 3) {
										String tag82 = tags.get("82") == null ? "" : (String) tags.get("82");
										String tag84 = tags.get("84") == null ? "" : (String) tags.get("84");
										String tag95 = tags.get("95") == null ? "" : (String) tags.get("95");
										String tag9A = tags.get("9A") == null ? "" : (String) tags.get("9A");
										String tag9C = tags.get("9C") == null ? "" : (String) tags.get("9C");
										String tag5F2A = tags.get("5F2A") == null ? "" : (String) tags.get("5F2A");
										String tag9F02 = tags.get("9F02") == null ? "" : (String) tags.get("9F02");
										String tag9F03;
										if (tags.get("9F03") == null) {
											tag9F03 = "";
										} else {
											tag9F03 = (String) tags.get("9F03");
										}
										String tag9F10 = tags.get("9F10") == null ? "" : (String) tags.get("9F10");
										String tag9F1A = tags.get("9F1A") == null ? "" : (String) tags.get("9F1A");
										String tag9F26 = tags.get("9F26") == null ? "" : (String) tags.get("9F26");
										String tag9F27 = tags.get("9F27") == null ? "" : (String) tags.get("9F27");
										String tag9F33 = tags.get("9F33") == null ? "" : (String) tags.get("9F33");
										String tag9F34;
										if (tags.get("9F34") == null) {
											tag9F34 = "";
										} else {
											tag9F34 = (String) tags.get("9F34");
										}
										String tag9F36 = tags.get("9F36") == null ? "" : (String) tags.get("9F36");
										String tag9F37 = tags.get("9F37") == null ? "" : (String) tags.get("9F37");
										String tag9F35 = tags.get("9F35") == null ? "" : (String) tags.get("9F35");
										String tag9F41 = tags.get("9F41") == null ? "" : (String) tags.get("9F41");
										if (tags.get("5F24") == null) {
											expiry = "";
										} else {
											expiry = ((String) tags.get("5F24")).substring(0, 4);
										}
										String tag9F06 = tags.get("9F06") == null ? "" : (String) tags.get("9F06");
										String tag9F07 = tags.get("9F07") == null ? "" : (String) tags.get("9F07");
										String tag42 = tags.get("42") != null && !"".equals(tags.get("42")) ? (String) tags.get("42") : issuerId;
										String tag9F08 = tags.get("9F08") == null ? "" : (String) tags.get("9F08");
										String tag9F09 = tags.get("9F09") == null ? "" : (String) tags.get("9F09");
										String tag5F34 = tags.get("5F34") == null ? "" : (String) tags.get("5F34");
										field55 = BlueManager.buildField55Tlv("9F33", tag9F33) + BlueManager.buildField55Tlv("95", tag95)
												+ BlueManager.buildField55Tlv("9F1A", tag9F1A) + BlueManager.buildField55Tlv("9A", tag9A)
												+ BlueManager.buildField55Tlv("9F37", tag9F37) + BlueManager.buildField55Tlv("82", tag82)
												+ BlueManager.buildField55Tlv("9F36", tag9F36) + BlueManager.buildField55Tlv("9F26", tag9F26)
												+ BlueManager.buildField55Tlv("9F10", tag9F10) + BlueManager.buildField55Tlv("9C", tag9C)
												+ BlueManager.buildField55Tlv("9F02", tag9F02) + BlueManager.buildField55Tlv("5F2A", tag5F2A)
												+ BlueManager.buildField55Tlv("9F03", tag9F03) + BlueManager.buildField55Tlv("9F34", tag9F34)
												+ BlueManager.buildField55Tlv("9F27", tag9F27) + BlueManager.buildField55Tlv("84", tag84)
												+ BlueManager.buildField55Tlv("9F35", tag9F35) + BlueManager.buildField55Tlv("9F41", tag9F41)
												+ BlueManager.buildField55Tlv("9F06", tag9F06) + BlueManager.buildField55Tlv("9F07", tag9F07)
												+ BlueManager.buildField55Tlv("42", tag42) + BlueManager.buildField55Tlv("9F08", tag9F08)
												+ BlueManager.buildField55Tlv("9F09", tag9F09) + BlueManager.buildField55Tlv("5F34", tag5F34)
												+ "9F1E083132333435363738";
									} else {
										// Types other than 2, 3 and 4 still count as success, but
										// with an empty field 55 and an empty expiry.
										expiry = "";
									}
									// Both keys are written into the tag map before it is merged,
									// so they replace any 55 or 5F24 the reader sent.
									tags.put("55", field55);
									tags.put("5F24", expiry);
									// Status 0000 was already put into result above, and the card
									// tags are merged on top of it.
									result.putAll(tags);
								} else {
									// A DF75 answer is handed over as it is
									if (tags != null && tags.containsKey("DF75")) {
										// This path is reached only when the map has at most one
										// entry. A lone DF75 is handed over here, while DF75
										// alongside other tags takes the success path above. The
										// early return skips the final assignment, so the
										// controller gets the raw tag map without the status key
										// this method adds elsewhere.
										controller.responseDataMap = tags;
										handler.controller.handler.sendEmptyMessage(1026);
										return;
									}
									errorCode = "0001";
									result.put("0000", errorCode);
								}
							} else {
								errorCode = "0001";
								result.put("0000", errorCode);
							}
						}
					} else {
						// Status bytes are ASCII digits. 07 gives 0002, matching the bare 07
						// reply, and 02 or 06 give 0003. Every other status gives 0001.
						if (status1 == 48 && status2 == 55) {
							errorCode = "0002";
						} else if (status1 == 48 && status2 == 50 || status1 == 48 && status2 == 54) {
							errorCode = "0003";
						} else {
							errorCode = "0001";
						}
						result.put("0000", errorCode);
					}
				} else {
					errorCode = "0001";
					result.put("0000", errorCode);
				}
			}
		} else {
			resultCode = "0001";
			result.put("0000", resultCode);
		}
		// Every path except the DF75 early return ends here, so the controller always gets
		// responseDataMap and message 1026 exactly once per run.
		tags = result;
		// The map is stored before the message is sent, so the code that handles 1026 reads this
		// run's result rather than an older one.
		controller.responseDataMap = tags;
		handler.controller.handler.sendEmptyMessage(1026);
	}
}
