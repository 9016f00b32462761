package garteto;

import android.os.Handler;
import android.os.Message;

import java.util.HashMap;
import java.util.Map;

public final class SwipeMessageHandler extends Handler {
    public final CafSwipeController controller;

    public SwipeMessageHandler(CafSwipeController controller) {
        this.controller = controller;
    }

    @Override
    public final void handleMessage(Message message) {
        switch (message.what) {
            case 1001:
                this.controller.isWorking = false;
                this.controller.listener.onConnected();
                if ("".equals(this.controller.firmwareVersion) || this.controller.firmwareVersion == null) {
                    this.controller.getDeviceInfo();
                }
                return;
            case 1002:
                this.controller.isWorking = false;
                this.controller.listener.onConnectFailed();
                return;
            case 1003:
                this.controller.isWorking = false;
                this.controller.listener.onConnectTimeout();
                return;
            case 1004:
                this.controller.isWorking = false;
                BlueUtil.debug("CAFSwipeController", "AFConstant.STATE_DISCONNECTED");
                this.controller.listener.onDisconnected();
                return;
            case 1014: {
                this.controller.isWorking = false;
                CafSwipeController controller = this.controller;
                Map<String, String> responseMap = controller.responseDataMap;
                BlueUtil.debug("CAFSwipeController", "dealOpenDevice...");
                if (responseMap == null) {
                    BlueUtil.debug("CAFSwipeController", "dealOpenDevice...tMap is null");
                    controller.listener.onError(1001);
                    return;
                }
                String code = responseMap.get("0000");
                if ("0001".equals(code)) {
                    controller.listener.onError(1001);
                    return;
                } else if ("0002".equals(code)) {
                    return;
                } else if ("0006".equals(code)) {
                    controller.listener.onOperationCanceled();
                    return;
                } else if ("0007".equals(code)) {
                    controller.listener.onOperationTimeout();
                    return;
                } else if ("0000".equals(code)) {
                    String cardFlag = responseMap.get("01");
                    if (cardFlag != null) {
                        if (cardFlag.charAt(0) == '\u0002') {
                            controller.cardType = CardType.IC_CARD;
                            if (!controller.isWorking) {
                                controller.handler.sendEmptyMessage(1025);
                            }
                        } else if (cardFlag.charAt(0) == '\u0001') {
                            controller.cardType = CardType.MAGNETIC_CARD;
                            if (!controller.isWorking) {
                                controller.handler.sendEmptyMessage(1021);
                            }
                        } else if (cardFlag.charAt(0) == '\u0003') {
                            controller.cardType = CardType.RF_CARD;
                            if (!controller.isWorking) {
                                controller.handler.sendEmptyMessage(1069);
                            }
                        } else {
                            controller.listener.onError(1001);
                        }
                        controller.listener.onCardTypeDetected(controller.cardType);
                    }
                    String deviceData = responseMap.get("02");
                    if (deviceData != null) {
                        SessionState.deviceData = deviceData;
                    }
                }
                return;
            }
            case 1021:
                this.controller.isWorking = true;
                new Thread(new CardNumberReader(this)).start();
                return;
            case 1022: {
                this.controller.isWorking = false;
                CafSwipeController controller = this.controller;
                Map<String, String> responseMap = controller.responseDataMap;
                Map<String, String> trackInfo = new HashMap<>();
                BlueUtil.debug("CAFSwipeController", "getTrackInfoTLV...");
                String code = responseMap.get("0000");
                Map<String, String> result = null;
                if ("0001".equals(code)) {
                    controller.listener.onError(1001);
                } else if ("0002".equals(code)) {
                    // nothing to report
                } else if ("0003".equals(code)) {
                    controller.listener.onError(2005);
                } else if ("0005".equals(code)) {
                    controller.listener.onCardReadRefused();
                } else {
                    String status = responseMap.get("01");
                    if (status == null || !"00".equals(status)) {
                        controller.listener.onError(1002);
                    } else {
                        String cardNumber = responseMap.get("05");
                        if (cardNumber == null) {
                            controller.listener.onError(1002);
                        } else {
                            controller.cardNumber = cardNumber.replaceAll("F", "");
                            trackInfo.put("CARDNUMBER", controller.cardNumber);
                            String expired = responseMap.get("06");
                            if (expired == null) {
                                controller.listener.onError(1002);
                            } else {
                                trackInfo.put("EXPIRED", expired);
                                String trackFlag = responseMap.get("08");
                                if (trackFlag != null && trackFlag.length() != 0 && !"00".equals(trackFlag) && !"FF".equals(trackFlag)) {
                                    responseMap.get("09");
                                    String track2 = responseMap.get("0A");
                                    if (track2 != null && track2.length() > 0) {
                                        trackInfo.put("TRACK2", track2);
                                        trackInfo.put("TRACK2LENGTH", String.valueOf(track2.length()));
                                    }
                                    String track3 = responseMap.get("0B");
                                    if (track3 != null) {
                                        trackInfo.put("TRACK3", track3);
                                        trackInfo.put("TRACK3LENGTH", String.valueOf(track3.length()));
                                    }
                                    trackInfo.put("NEEDPIN", "01");
                                    result = trackInfo;
                                } else {
                                    controller.listener.onError(2002);
                                }
                            }
                        }
                    }
                }
                controller.cardInfoMap = result;
                if (this.controller.cardInfoMap != null) {
                    this.controller.listener.onReadCardInfo(this.controller.cardInfoMap);
                }
                return;
            }
            case 1025:
                this.controller.isWorking = true;
                new Thread(new StandTransTask(this)).start();
                return;
            case 1026: {
                this.controller.isWorking = false;
                CafSwipeController controller = this.controller;
                controller.cardInfoMap = controller.dealPbocTransTlv(controller.responseDataMap);
                if (this.controller.cardInfoMap != null) {
                    this.controller.cardInfoMap.put("ICCARDFLAG", "01");
                    this.controller.listener.onReadCardInfo(this.controller.cardInfoMap);
                }
                return;
            }
            case 1028: {
                this.controller.isWorking = false;
                CafSwipeController controller = this.controller;
                Map<String, String> responseMap = controller.responseDataMap;
                BlueUtil.debug("CAFSwipeController", "dealPBOCTransTwoTLV...");
                String code = responseMap.get("0000");
                if ("0001".equals(code)) {
                    controller.listener.onError(1001);
                    return;
                } else if (!"0002".equals(code)) {
                    if ("0003".equals(code)) {
                        controller.listener.onError(2006);
                        return;
                    }
                    String transResult = responseMap.get("02");
                    if (responseMap.containsKey("DF75")) {
                        String df75 = responseMap.get("DF75");
                        if (df75 != null) {
                            if (df75.equals("01") || df75.equals("02") || df75.equals("00")) {
                                controller.listener.onTransResult(transResult);
                            } else if (df75.equals("05")) {
                                controller.listener.onError(1005);
                            } else {
                                controller.listener.onError(1006);
                            }
                        }
                    } else {
                        controller.listener.onError(2008);
                    }
                    if (responseMap.containsKey("DF76")) {
                        String df76 = responseMap.get("DF76");
                        if (df76 != null && df76.equals("01")) {
                            controller.listener.onError(1009);
                            return;
                        }
                        return;
                    }
                    controller.listener.onError(2008);
                    return;
                } else {
                    return;
                }
            }
            case 1032: {
                this.controller.isWorking = false;
                CafSwipeController controller = this.controller;
                Map<String, String> responseMap = controller.responseDataMap;
                BlueUtil.debug("CAFSwipeController", "dealPinBlock...");
                if (responseMap == null) {
                    controller.listener.onError(1001);
                    return;
                }
                HashMap<String, String> pinBlockMap = new HashMap<>();
                String code = responseMap.get("0000");
                if ("0001".equals(code)) {
                    controller.listener.onError(1001);
                    return;
                } else if (!"0002".equals(code)) {
                    if ("0006".equals(code)) {
                        controller.listener.onOperationCanceled();
                        return;
                    } else if ("0007".equals(code)) {
                        controller.listener.onOperationTimeout();
                        return;
                    } else {
                        String pinBlock = responseMap.get("01");
                        if (pinBlock == null) {
                            controller.listener.onError(1001);
                            return;
                        } else {
                            pinBlockMap.put("PINBLOCK", pinBlock);
                            controller.listener.onPinBlock(pinBlockMap);
                            return;
                        }
                    }
                } else {
                    return;
                }
            }
            case 1063:
                BlueUtil.debug("CAFSwipeController", "AFConstant.STATE_SCAN_SUCCESS");
                this.controller.listener.onScanSuccess(this.controller.devices);
                return;
            case 1064:
                BlueUtil.debug("CAFSwipeController", "AFConstant.STATE_SCAN_OVER");
                this.controller.listener.onScanOver();
                return;
            case 1065:
                new Thread(new StandTransTask(this)).start();
                return;
            case 1066:
                new Thread(new OnlySendTask(this)).start();
                return;
            case 1067:
                return;
            case 1068: {
                this.controller.isWorking = false;
                CafSwipeController controller = this.controller;
                Map<String, String> responseMap = controller.responseDataMap;
                BlueUtil.debug("CAFSwipeController", "dealMoneyBlock...");
                String code = responseMap.get("0000");
                if ("0001".equals(code)) {
                    controller.listener.onError(1001);
                    return;
                } else if (!"0002".equals(code)) {
                    if ("0006".equals(code)) {
                        controller.listener.onOperationCanceled();
                        return;
                    } else if (responseMap.get("01") == null) {
                        controller.listener.onError(1001);
                        return;
                    } else {
                        return;
                    }
                } else {
                    return;
                }
            }
            case 1069:
                this.controller.isWorking = true;
                new Thread(new PbocStandTransTask(this)).start();
                return;
            case 1070:
                this.controller.isWorking = false;
                this.controller.listener.onError(3001);
                return;
            case 1071:
                this.controller.isWorking = false;
                return;
            case 1072:
                this.controller.isWorking = false;
                this.controller.listener.onError(1001);
                return;
            case 1073: {
                this.controller.isWorking = false;
                CafSwipeController controller = this.controller;
                Map<String, String> responseMap = controller.responseDataMap;
                BlueUtil.debug("CAFSwipeController", "dealGetESignatureLength...");
                String code = responseMap.get("0000");
                if ("0001".equals(code)) {
                    controller.listener.onError(1001);
                    return;
                } else if (!"0002".equals(code)) {
                    if ("0006".equals(code)) {
                        controller.listener.onOperationCanceled();
                        return;
                    } else if ("0007".equals(code)) {
                        controller.listener.onOperationTimeout();
                        return;
                    } else {
                        String lengthHex = responseMap.get("01");
                        if (lengthHex != null && lengthHex.length() != 0 && lengthHex.length() <= 4) {
                            int dataLength = Integer.parseInt(lengthHex, 16);
                            BlueUtil.debug("CAFSwipeController", "dealGetESignatureLength...iDataLen = " + dataLength);
                            // the signature is read in blocks of 200
                            int blockCount = dataLength / 200;
                            int remainder = dataLength % 200;
                            String signatureData = "";
                            int block = 0;
                            while (block < blockCount) {
                                BlueManager blueManager = controller.bluetoothManager;
                                if (blueManager == null) {
                                    BlueUtil.logError("CAFSwipeController", "dealGetESignatureLength... mBlueManager is null");
                                    return;
                                }
                                controller.responseDataMap = blueManager.readSignatureBlock(block * 200, 200);
                                if ("0000".equals(controller.responseDataMap.get("0000"))) {
                                    signatureData = signatureData + controller.responseDataMap.get("01");
                                    block++;
                                } else {
                                    controller.listener.onError(1001);
                                    return;
                                }
                            }
                            if (remainder > 0) {
                                BlueManager blueManager = controller.bluetoothManager;
                                if (blueManager == null) {
                                    BlueUtil.logError("CAFSwipeController", "dealGetESignatureLength... mBlueManager is null");
                                    return;
                                }
                                controller.responseDataMap = blueManager.readSignatureBlock(block * 200, remainder);
                                if ("0000".equals(controller.responseDataMap.get("0000"))) {
                                    signatureData = signatureData + controller.responseDataMap.get("01");
                                } else {
                                    controller.listener.onError(1001);
                                    return;
                                }
                            }
                            if (signatureData.length() > 0) {
                                controller.listener.onESignature(signatureData);
                                return;
                            } else {
                                BlueUtil.logError("CAFSwipeController", "dealGetESignatureLength... error,signatureData::" + String.valueOf(signatureData));
                                controller.listener.onError(1001);
                                return;
                            }
                        } else {
                            controller.listener.onError(4001);
                            return;
                        }
                    }
                } else {
                    return;
                }
            }
            case 1074: {
                CafSwipeController controller = this.controller;
                BlueUtil.debug("CAFSwipeController", "responseDataMap...");
                String code = controller.responseDataMap.get("0000");
                if ("0001".equals(code)) {
                    controller.listener.onError(1001);
                    return;
                } else if (!"0002".equals(code) && "0006".equals(code)) {
                    controller.listener.onOperationCanceled();
                    return;
                } else {
                    return;
                }
            }
            case 1076: {
                this.controller.isWorking = false;
                CafSwipeController controller = this.controller;
                Map<String, String> responseMap = controller.responseDataMap;
                BlueUtil.debug("CAFSwipeController", "dealDiaplayTransResult...");
                if (responseMap == null) {
                    controller.listener.onError(1001);
                    return;
                }
                new HashMap<String, String>();
                String code = responseMap.get("0000");
                if ("0001".equals(code)) {
                    controller.listener.onError(1001);
                    return;
                } else if ("0002".equals(code)) {
                    return;
                } else {
                    if ("0006".equals(code)) {
                        controller.listener.onOperationCanceled();
                        return;
                    } else if ("0007".equals(code)) {
                        controller.listener.onOperationTimeout();
                        return;
                    } else if ("0008".equals(code)) {
                        BlueUtil.debug("CAFSwipeController", "TRADE_VALUE_EXCEPTION_BLUESOCKET_DISCONNECT, isConnected = " + controller.initialized);
                        if (controller.initialized) {
                            controller.initialized = false;
                            SwiperListener listener = controller.listener;
                            if (listener != null) {
                                listener.onDisconnected();
                                return;
                            }
                            return;
                        }
                        return;
                    } else {
                        return;
                    }
                }
            }
            default:
                return;
        }
    }
}
