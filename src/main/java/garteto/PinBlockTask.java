/*
 * Builds a four-field request from a fixed length value, the controller's cardType, transType and
 * amount. It sends the request through the controller's BlueManager and reduces the reply to a
 * status code under key "0000", plus parsed fields. Reply handling follows CSwiperStartTask in two
 * ways. First, a 48,48 status whose payload fails to parse becomes "0001". Second, any status pair
 * not listed becomes "0001" instead of its hex text. running is true while the exchange is in
 * progress.
 */
package garteto;

import java.util.ArrayList;
import java.util.Map;

/**
 * Runnable that asks the reader for a PIN block and posts message 1032 when the result is stored
 * in controller.responseDataMap.
 */
public final class PinBlockTask implements Runnable {
    public final CafSwipeController controller;
    /**
     * Always 100, set in the constructor; it is sent as a single character in tag 01.
     */
    public final int pinLength;

    public PinBlockTask(CafSwipeController controller) {
        this.controller = controller;
        this.pinLength = 100;
    }

    @Override
    public final void run() {
        if (this.controller.bluetoothManager != null) {
            this.controller.running = true;
            BlueManager blueManager = this.controller.bluetoothManager;
            int pinLength = this.pinLength;
            int cardTypeOrdinal = this.controller.cardType.ordinal();
            int transType = this.controller.transType;
            String amount = this.controller.amount;
            Map<String, String> out = DebugUtil.logAndCreateMap("BlueManager", "getPinBlock...");
            blueManager.reset();
            // Tag 02 is 1 only for the cardType constant with ordinal 1, else 0, so reordering
            // that enum changes what is sent.
            int isIcCard = cardTypeOrdinal == 1 ? 1 : 0;
            int maskPan;
            // transType 2 gives maskPan 0 and sends BlueUtil.formatAmount(amount) in tag 04. Every
            // other type sends twelve zeros.
            if (transType == 2) {
                maskPan = 0;
            } else {
                maskPan = 1;
            }
            String panField = maskPan == 1 ? "000000000000" : BlueUtil.formatAmount(amount);
            // Tags 01 to 03 each turn one int into a one-char string, then into bytes and text
            // through BlueUtil. For example, isIcCard 1 becomes the char with code 1.
            byte[] request = BlueUtil.hexToBytes(BlueManager.buildTlv("01", BlueUtil.toHexString(BlueUtil.toByteArray(DebugUtil.builder("").append((char) pinLength).toString())))
                    + BlueManager.buildTlv("02", BlueUtil.toHexString(BlueUtil.toByteArray(DebugUtil.builder("").append((char) isIcCard).toString())))
                    + BlueManager.buildTlv("03", BlueUtil.toHexString(BlueUtil.toByteArray(DebugUtil.builder("").append((char) maskPan).toString())))
                    + BlueManager.buildTlv("04", panField));
            blueManager.packet = PacketBuilder.build('\u001e', '!', blueManager.sessionKey, request);
            // Passes 0 as the sendCommand timeout, unlike the swipe start, which adds ten to its
            // own.
            byte[] response = blueManager.sendCommand(blueManager.packet, 0);
            DebugUtil.logBytes(response, DebugUtil.builder("receiveRes::"), "BlueManager");
            String status;
            if (response != null) {
                // A null reply, or any reply of five bytes or fewer other than exactly 48, 55,
                // gives "0001". Those two bytes alone give "0002".
                if (response.length != 2 || response[0] != 48 || response[1] != 55) {
                    if (response.length <= 5) {
                        status = "0001";
                        out.put("0000", status);
                    } else {
                        byte command = response[1];
                        byte subCommand = response[2];
                        byte statusHigh = response[4];
                        byte statusLow = response[5];
                        // Values 29 and 8 at offsets 1 and 2 take priority: 48,48 then means
                        // "0007", otherwise "0001".
                        if (command == 29 && subCommand == 8) {
                            if (statusHigh == 48 && statusLow == 48) {
                                status = "0007";
                            } else {
                                status = "0001";
                            }
                            out.put("0000", status);
                        } else if (statusHigh == 48 && statusLow == 48) {
                            out.put("0000", "0000");
                            int dataLength = response.length - 6;
                            byte[] data = new byte[dataLength];
                            System.arraycopy(response, 6, data, 0, dataLength);
                            ArrayList<TlvItem> items = BlueUtil.parseTlv(data);
                            Map<String, String> fields;
                            if (items != null && (fields = BlueUtil.parseTlvMap(items, 2)) != null) {
                                out.putAll(fields);
                            } else {
                                status = "0001";
                                out.put("0000", status);
                            }
                        } else {
                            // Other statuses: 48,55 gives "0002", 48,56 gives "0006", and anything
                            // else gives "0001".
                            if (statusHigh != 48 || statusLow != 55) {
                                if (statusHigh == 48 && statusLow == 56) {
                                    status = "0006";
                                } else {
                                    status = "0001";
                                }
                            } else {
                                status = "0002";
                            }
                            out.put("0000", status);
                        }
                    }
                } else {
                    status = "0002";
                    out.put("0000", status);
                }
            } else {
                status = "0001";
                out.put("0000", status);
            }
            // Same ordering as the swipe task: the map first, then running, then the handler
            // message.
            this.controller.responseDataMap = out;
            this.controller.running = false;
            this.controller.handler.sendEmptyMessage(1032);
            return;
        }
        // Without a manager nothing is sent, running and responseDataMap keep their old values,
        // and no message is posted.
        BlueUtil.logWarn("CAFSwipeController", "startCSwiper... mBlueManager is null");
    }
}
