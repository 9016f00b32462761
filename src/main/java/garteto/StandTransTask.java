package garteto;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public final class StandTransTask implements Runnable {

    public final SwipeMessageHandler handler;

    public StandTransTask(SwipeMessageHandler handler) {
        this.handler = handler;
    }

    @Override
    public final void run() {
        BlueUtil.log("CAFSwipeController", DebugUtil.builder("dealPBOCStandTrans before...").append(handler.controller.transType).toString());
        CafSwipeController controller = handler.controller;
        BlueManager blueManager = controller.bluetoothManager;
        int tradeType = handler.controller.transType;
        String tradeAmount = handler.controller.amount;
        int transTypeCase = handler.controller.mode;
        BlueUtil.log("BlueManager", "dealPBOCStandTrans...tradeType::" + tradeType + "::money::" + tradeAmount + "\tTransTypeCase:" + transTypeCase);
        Map<String, String> resultMap = new HashMap<>();
        String date = BlueManager.dateFormat.format(new Date());
        String time = BlueManager.timeFormat.format(new Date());
        String transCode;
        String tagList;
        String amountStr;
        if (transTypeCase == 1) {
            if (tradeType == 4) {
                amountStr = "000000000000";
                transCode = "31";
                tagList = "9F33959F1A9A9F37829F369F269F109C9F025F2A9F039F349F27849F74DF75DF785A575F245F349F359F419F069F07429F089F099B";
            } else if (tradeType == 2) {
                amountStr = BlueUtil.formatAmount(tradeAmount);
                BlueUtil.log("BlueManager", "dealPBOCStandTrans...v2::" + amountStr);
                tagList = "9F33959F1A9A9F37829F369F269F109C9F025F2A9F039F349F27849F74DF75DF785A575F245F349F359F419F069F07429F089F099B";
                transCode = "01";
            } else if (tradeType == 3) {
                amountStr = BlueUtil.formatAmount(tradeAmount);
                tagList = "9F33959F1A9A9F37829F369F269F109C9F025F2A9F039F349F27849F74DF75DF785A575F245F349F359F419F069F07429F089F099B";
                transCode = "20";
            } else {
                amountStr = "";
                transCode = "";
                tagList = "";
            }
        } else {
            tagList = "9F33959F1A9A9F37829F369F269F109C9F025F2A9F039F349F27849F74DF75DF785A575F245F349F359F419F069F07429F089F099B";
            if (tradeType != 0 && tradeType != 1 && tradeType != 9 && tradeType != 20) {
                if (tradeType != 30 && tradeType != 31) {
                    amountStr = "";
                    transCode = "";
                } else {
                    transCode = "31";
                    amountStr = "000000000000";
                    tradeType = 4;
                }
            } else {
                transCode = "01";
                amountStr = BlueUtil.formatAmount(tradeAmount);
                tradeType = 2;
            }
        }

        String tlvStr = "";
        if (date != null && !"".equals(date)) {
            tlvStr = BlueManager.encodeTlv("9A", date);
        }

        if (time != null && !"".equals(time)) {
            tlvStr = tlvStr + BlueManager.encodeTlv("9F21", time);
        }

        if (amountStr != null && !"".equals(amountStr)) {
            tlvStr = tlvStr + BlueManager.encodeTlv("9F02", amountStr);
        }

        tlvStr = tlvStr + BlueManager.encodeTlv("9F03", "000000000000");
        if (!"".equals(transCode)) {
            tlvStr = tlvStr + BlueManager.encodeTlv("9C", transCode);
        }

        tlvStr = tlvStr + BlueManager.encodeTlv("DF7C", "01");
        tlvStr = tlvStr + BlueManager.encodeTlv("DF70", "00") + BlueManager.encodeTlv("DF71", "06") + BlueManager.encodeTlv("DF72", "01") + BlueManager.encodeTlv("DF73", "00");
        if (!"".equals(tagList)) {
            tlvStr = tlvStr + BlueManager.encodeTlv("DF35", tagList);
        }

        BlueUtil.log("BlueManager", "tlvStr::" + tlvStr);
        byte[] requestByte = BlueUtil.hexToBytes(BlueManager.encodeTlv("01", tlvStr));
        blueManager.packet = PacketBuilder.build('\u001c', '\u0005', blueManager.sessionKey, requestByte);
        byte[] receiveRes = blueManager.sendCommand(blueManager.packet, 0);
        DebugUtil.logBytes(receiveRes, DebugUtil.builder("receiveRes::"), "BlueManager");
        if (receiveRes != null) {
            if (receiveRes.length == 2 && receiveRes[0] == 48 && receiveRes[1] == 55) {
                resultMap.put("0000", "0002");
            } else if (receiveRes.length > 5) {
                // bytes 4 and 5 hold the ASCII status code of the response
                byte status1 = receiveRes[4];
                byte status2 = receiveRes[5];
                if (status1 == 48 && status2 == 48) {
                    resultMap.put("0000", "0000");
                    int dataLen = receiveRes.length - 6;
                    byte[] data = new byte[dataLen];
                    System.arraycopy(receiveRes, 6, data, 0, dataLen);
                    ArrayList<TlvItem> tlvList = BlueUtil.parseTlv(data);
                    if (tlvList == null) {
                        resultMap.put("0000", "0001");
                    } else {
                        String tlvValue = tlvList.get(0).value;
                        if (tlvValue != null && !"".equals(tlvValue)) {
                            Map<String, String> tlvMap = BlueUtil.parseTlvMap(BlueUtil.parseTlv(BlueUtil.hexToBytes(tlvValue)), 2);
                            if (tlvMap != null && tlvMap.size() > 1) {
                                tlvMap.put("57", tlvMap.get("57") == null ? "" : tlvMap.get("57"));
                                String requestStr = "";
                                String pan;
                                if (tlvMap.get("5A") == null) {
                                    pan = "";
                                } else {
                                    pan = tlvMap.get("5A").substring(0, 6);
                                }

                                String effectiveDate;
                                if (tradeType == 4) {
                                    String aip = tlvMap.get("82") == null ? "" : tlvMap.get("82");
                                    String dfName = tlvMap.get("84") == null ? "" : tlvMap.get("84");
                                    String tvr = tlvMap.get("95") == null ? "" : tlvMap.get("95");
                                    String transDate = tlvMap.get("9A") == null ? "" : tlvMap.get("9A");
                                    String transTypeTag = tlvMap.get("9C") == null ? "" : tlvMap.get("9C");
                                    String currencyCode = tlvMap.get("5F2A") == null ? "" : tlvMap.get("5F2A");
                                    String amountAuth = tlvMap.get("9F02") == null ? "" : tlvMap.get("9F02");
                                    String amountOther = tlvMap.get("9F03") == null ? "" : tlvMap.get("9F03");
                                    String issuerAppData = tlvMap.get("9F10") == null ? "" : tlvMap.get("9F10");
                                    String countryCode = tlvMap.get("9F1A") == null ? "" : tlvMap.get("9F1A");
                                    String appCryptogram = tlvMap.get("9F26") == null ? "" : tlvMap.get("9F26");
                                    String cryptInfoData = tlvMap.get("9F27") == null ? "" : tlvMap.get("9F27");
                                    String terminalCaps = tlvMap.get("9F33") == null ? "" : tlvMap.get("9F33");
                                    String cvmResult = tlvMap.get("9F34") == null ? "" : tlvMap.get("9F34");
                                    String atc = tlvMap.get("9F36") == null ? "" : tlvMap.get("9F36");
                                    String unpredictableNum = tlvMap.get("9F37") == null ? "" : tlvMap.get("9F37");
                                    String terminalType = tlvMap.get("9F35") == null ? "" : tlvMap.get("9F35");
                                    String transSeqCounter = tlvMap.get("9F41") == null ? "" : tlvMap.get("9F41");
                                    String acquirerId = tlvMap.get("9F06") == null ? "" : tlvMap.get("9F06");
                                    String appUsageControl = tlvMap.get("9F07") == null ? "" : tlvMap.get("9F07");
                                    if (tlvMap.get("42") != null && !"".equals(tlvMap.get("42"))) {
                                        pan = tlvMap.get("42");
                                    }

                                    String cardAppVersion = tlvMap.get("9F08") == null ? "" : tlvMap.get("9F08");
                                    String terminalAppVersion = tlvMap.get("9F09") == null ? "" : tlvMap.get("9F09");
                                    String panSeqNum = tlvMap.get("5F34") == null ? "" : tlvMap.get("5F34");
                                    if (tlvMap.get("5F24") == null) {
                                        effectiveDate = "";
                                    } else {
                                        effectiveDate = tlvMap.get("5F24").substring(0, 4);
                                    }

                                    requestStr = BlueManager.encodeTlvOrEmpty("9F33", terminalCaps) + BlueManager.encodeTlvOrEmpty("95", tvr) + BlueManager.encodeTlvOrEmpty("9F1A", countryCode) + BlueManager.encodeTlvOrEmpty("9A", transDate) + BlueManager.encodeTlvOrEmpty("9F37", unpredictableNum) + BlueManager.encodeTlvOrEmpty("82", aip) + BlueManager.encodeTlvOrEmpty("9F36", atc) + BlueManager.encodeTlvOrEmpty("9F26", appCryptogram) + BlueManager.encodeTlvOrEmpty("9F10", issuerAppData) + BlueManager.encodeTlvOrEmpty("9C", transTypeTag) + BlueManager.encodeTlvOrEmpty("9F02", amountAuth) + BlueManager.encodeTlvOrEmpty("5F2A", currencyCode) + BlueManager.encodeTlvOrEmpty("9F03", amountOther) + BlueManager.encodeTlvOrEmpty("9F34", cvmResult) + BlueManager.encodeTlvOrEmpty("9F27", cryptInfoData) + BlueManager.encodeTlvOrEmpty("84", dfName) + BlueManager.encodeTlvOrEmpty("9F35", terminalType) + BlueManager.encodeTlvOrEmpty("9F41", transSeqCounter) + BlueManager.encodeTlvOrEmpty("9F06", acquirerId) + BlueManager.encodeTlvOrEmpty("9F07", appUsageControl) + BlueManager.encodeTlvOrEmpty("42", pan) + BlueManager.encodeTlvOrEmpty("9F08", cardAppVersion) + BlueManager.encodeTlvOrEmpty("9F09", terminalAppVersion) + BlueManager.encodeTlvOrEmpty("5F34", panSeqNum) + "9F1E083132333435363738";
                                } else if (tradeType == 2) {
                                    String aip = tlvMap.get("82") == null ? "" : tlvMap.get("82");
                                    String dfName = tlvMap.get("84") == null ? "" : tlvMap.get("84");
                                    String tvr = tlvMap.get("95") == null ? "" : tlvMap.get("95");
                                    String transDate = tlvMap.get("9A") == null ? "" : tlvMap.get("9A");
                                    String transTypeTag = tlvMap.get("9C") == null ? "" : tlvMap.get("9C");
                                    String currencyCode = tlvMap.get("5F2A") == null ? "" : tlvMap.get("5F2A");
                                    String amountAuth = tlvMap.get("9F02") == null ? "" : tlvMap.get("9F02");
                                    String amountOther = tlvMap.get("9F03") == null ? "" : tlvMap.get("9F03");
                                    String issuerAppData = tlvMap.get("9F10") == null ? "" : tlvMap.get("9F10");
                                    String countryCode = tlvMap.get("9F1A") == null ? "" : tlvMap.get("9F1A");
                                    String appCryptogram = tlvMap.get("9F26") == null ? "" : tlvMap.get("9F26");
                                    String cryptInfoData = tlvMap.get("9F27") == null ? "" : tlvMap.get("9F27");
                                    String terminalCaps = tlvMap.get("9F33") == null ? "" : tlvMap.get("9F33");
                                    String cvmResult = tlvMap.get("9F34") == null ? "" : tlvMap.get("9F34");
                                    String atc = tlvMap.get("9F36") == null ? "" : tlvMap.get("9F36");
                                    String unpredictableNum = tlvMap.get("9F37") == null ? "" : tlvMap.get("9F37");
                                    String terminalType = tlvMap.get("9F35") == null ? "" : tlvMap.get("9F35");
                                    String transSeqCounter = tlvMap.get("9F41") == null ? "" : tlvMap.get("9F41");
                                    if (tlvMap.get("5F24") == null) {
                                        effectiveDate = "";
                                    } else {
                                        effectiveDate = tlvMap.get("5F24").substring(0, 4);
                                    }

                                    String acquirerId = tlvMap.get("9F06") == null ? "" : tlvMap.get("9F06");
                                    String appUsageControl = tlvMap.get("9F07") == null ? "" : tlvMap.get("9F07");
                                    String issuerId = tlvMap.get("42") != null && !"".equals(tlvMap.get("42")) ? tlvMap.get("42") : pan;
                                    String cardAppVersion = tlvMap.get("9F08") == null ? "" : tlvMap.get("9F08");
                                    String terminalAppVersion = tlvMap.get("9F09") == null ? "" : tlvMap.get("9F09");
                                    String panSeqNum = tlvMap.get("5F34") == null ? "" : tlvMap.get("5F34");
                                    requestStr = BlueManager.encodeTlvOrEmpty("9F33", terminalCaps) + BlueManager.encodeTlvOrEmpty("95", tvr) + BlueManager.encodeTlvOrEmpty("9F1A", countryCode) + BlueManager.encodeTlvOrEmpty("9A", transDate) + BlueManager.encodeTlvOrEmpty("9F37", unpredictableNum) + BlueManager.encodeTlvOrEmpty("82", aip) + BlueManager.encodeTlvOrEmpty("9F36", atc) + BlueManager.encodeTlvOrEmpty("9F26", appCryptogram) + BlueManager.encodeTlvOrEmpty("9F10", issuerAppData) + BlueManager.encodeTlvOrEmpty("9C", transTypeTag) + BlueManager.encodeTlvOrEmpty("9F02", amountAuth) + BlueManager.encodeTlvOrEmpty("5F2A", currencyCode) + BlueManager.encodeTlvOrEmpty("9F03", amountOther) + BlueManager.encodeTlvOrEmpty("9F34", cvmResult) + BlueManager.encodeTlvOrEmpty("9F27", cryptInfoData) + BlueManager.encodeTlvOrEmpty("84", dfName) + BlueManager.encodeTlvOrEmpty("9F35", terminalType) + BlueManager.encodeTlvOrEmpty("9F41", transSeqCounter) + BlueManager.encodeTlvOrEmpty("9F06", acquirerId) + BlueManager.encodeTlvOrEmpty("9F07", appUsageControl) + BlueManager.encodeTlvOrEmpty("42", issuerId) + BlueManager.encodeTlvOrEmpty("9F08", cardAppVersion) + BlueManager.encodeTlvOrEmpty("9F09", terminalAppVersion) + BlueManager.encodeTlvOrEmpty("5F34", panSeqNum) + "9F1E083132333435363738";
                                } else if (tradeType == 3) {
                                    String aip = tlvMap.get("82") == null ? "" : tlvMap.get("82");
                                    String dfName = tlvMap.get("84") == null ? "" : tlvMap.get("84");
                                    String tvr = tlvMap.get("95") == null ? "" : tlvMap.get("95");
                                    String transDate = tlvMap.get("9A") == null ? "" : tlvMap.get("9A");
                                    String transTypeTag = tlvMap.get("9C") == null ? "" : tlvMap.get("9C");
                                    String currencyCode = tlvMap.get("5F2A") == null ? "" : tlvMap.get("5F2A");
                                    String amountAuth = tlvMap.get("9F02") == null ? "" : tlvMap.get("9F02");
                                    String amountOther = tlvMap.get("9F03") == null ? "" : tlvMap.get("9F03");
                                    String issuerAppData = tlvMap.get("9F10") == null ? "" : tlvMap.get("9F10");
                                    String countryCode = tlvMap.get("9F1A") == null ? "" : tlvMap.get("9F1A");
                                    String appCryptogram = tlvMap.get("9F26") == null ? "" : tlvMap.get("9F26");
                                    String cryptInfoData = tlvMap.get("9F27") == null ? "" : tlvMap.get("9F27");
                                    String terminalCaps = tlvMap.get("9F33") == null ? "" : tlvMap.get("9F33");
                                    String cvmResult = tlvMap.get("9F34") == null ? "" : tlvMap.get("9F34");
                                    String atc = tlvMap.get("9F36") == null ? "" : tlvMap.get("9F36");
                                    String unpredictableNum = tlvMap.get("9F37") == null ? "" : tlvMap.get("9F37");
                                    String terminalType = tlvMap.get("9F35") == null ? "" : tlvMap.get("9F35");
                                    String transSeqCounter = tlvMap.get("9F41") == null ? "" : tlvMap.get("9F41");
                                    if (tlvMap.get("5F24") == null) {
                                        effectiveDate = "";
                                    } else {
                                        effectiveDate = tlvMap.get("5F24").substring(0, 4);
                                    }

                                    String acquirerId = tlvMap.get("9F06") == null ? "" : tlvMap.get("9F06");
                                    String appUsageControl = tlvMap.get("9F07") == null ? "" : tlvMap.get("9F07");
                                    String issuerId = tlvMap.get("42") != null && !"".equals(tlvMap.get("42")) ? tlvMap.get("42") : pan;
                                    String cardAppVersion = tlvMap.get("9F08") == null ? "" : tlvMap.get("9F08");
                                    String terminalAppVersion = tlvMap.get("9F09") == null ? "" : tlvMap.get("9F09");
                                    String panSeqNum = tlvMap.get("5F34") == null ? "" : tlvMap.get("5F34");
                                    requestStr = BlueManager.encodeTlvOrEmpty("9F33", terminalCaps) + BlueManager.encodeTlvOrEmpty("95", tvr) + BlueManager.encodeTlvOrEmpty("9F1A", countryCode) + BlueManager.encodeTlvOrEmpty("9A", transDate) + BlueManager.encodeTlvOrEmpty("9F37", unpredictableNum) + BlueManager.encodeTlvOrEmpty("82", aip) + BlueManager.encodeTlvOrEmpty("9F36", atc) + BlueManager.encodeTlvOrEmpty("9F26", appCryptogram) + BlueManager.encodeTlvOrEmpty("9F10", issuerAppData) + BlueManager.encodeTlvOrEmpty("9C", transTypeTag) + BlueManager.encodeTlvOrEmpty("9F02", amountAuth) + BlueManager.encodeTlvOrEmpty("5F2A", currencyCode) + BlueManager.encodeTlvOrEmpty("9F03", amountOther) + BlueManager.encodeTlvOrEmpty("9F34", cvmResult) + BlueManager.encodeTlvOrEmpty("9F27", cryptInfoData) + BlueManager.encodeTlvOrEmpty("84", dfName) + BlueManager.encodeTlvOrEmpty("9F35", terminalType) + BlueManager.encodeTlvOrEmpty("9F41", transSeqCounter) + BlueManager.encodeTlvOrEmpty("9F06", acquirerId) + BlueManager.encodeTlvOrEmpty("9F07", appUsageControl) + BlueManager.encodeTlvOrEmpty("42", issuerId) + BlueManager.encodeTlvOrEmpty("9F08", cardAppVersion) + BlueManager.encodeTlvOrEmpty("9F09", terminalAppVersion) + BlueManager.encodeTlvOrEmpty("5F34", panSeqNum) + "9F1E083132333435363738";
                                } else {
                                    effectiveDate = "";
                                }

                                tlvMap.put("55", requestStr);
                                tlvMap.put("5F24", effectiveDate);
                                resultMap.putAll(tlvMap);
                            } else if (tlvMap != null && tlvMap.containsKey("DF75")) {
                                handler.controller.responseDataMap = tlvMap;
                                handler.controller.handler.sendEmptyMessage(0x402);//1026
                                return;
                            } else {
                                resultMap.put("0000", "0001");
                            }
                        } else {
                            resultMap.put("0000", "0001");
                        }
                    }
                } else if (status1 == 48 && status2 == 55) {
                    resultMap.put("0000", "0002");
                } else if (status1 == 48 && status2 == 50 || status1 == 48 && status2 == 54) {
                    resultMap.put("0000", "0003");
                } else {
                    resultMap.put("0000", "0001");
                }
            } else {
                resultMap.put("0000", "0001");
            }
        } else {
            resultMap.put("0000", "0001");
        }

        handler.controller.responseDataMap = resultMap;
        handler.controller.handler.sendEmptyMessage(0x402);
    }
}
