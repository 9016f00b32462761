/*
 * Asks the Bluetooth device for card data on a worker thread and turns the reply into a result
 * code under key "0000". A TLV command is wrapped in a packet with the session key and sent. On a
 * success status, the parsed TLV fields are merged into the same map. The map is stored on the
 * controller before message 1022 is posted, and the handler reads it there.
 */
package garteto;

import java.util.Map;

public final class CardNumberReader implements Runnable {
    public final SwipeMessageHandler handler;

    public CardNumberReader(SwipeMessageHandler handler) {
        this.handler = handler;
    }

    @Override
    public final void run() {
        CafSwipeController controller = this.handler.controller;
        BlueManager blueManager = controller.bluetoothManager;
        Map responseMap = DebugUtil.logAndCreateMap("BlueManager", "getCardNumber...");
        byte[] command = BlueUtil.hexToBytes(BlueManager.buildTlv("01", "06") + BlueManager.buildTlv("02", "00000000ffffff000000"));
        blueManager.packet = PacketBuilder.build('\u00d1', '"', blueManager.sessionKey, command);
        byte[] receivedData = blueManager.sendCommand(blueManager.packet, 0);
        DebugUtil.logBytes(receivedData, DebugUtil.builder("receiveRes::"), "BlueManager");
        if (receivedData != null) {
            // A two-byte reply of ASCII "07" gives code "0002", the same code as status "07" in a
            // longer reply.
            if (receivedData.length == 2 && receivedData[0] == 48 && receivedData[1] == 55) {
                responseMap.put("0000", "0002");
            } else if (receivedData.length <= 5) {
                responseMap.put("0000", "0001");
            } else {
                // Bytes 4 and 5 hold a two-character ASCII status, and "00" means success.
                if (receivedData[4] == 48 && receivedData[5] == 48) {
                    responseMap.put("0000", "0000");
                    // The TLV data starts at byte 6, so a 20-byte reply yields 14 data bytes.
                    int dataLength = receivedData.length - 6;
                    byte[] data = new byte[dataLength];
                    System.arraycopy(receivedData, 6, data, 0, dataLength);
                    Map tlvMap = BlueUtil.parseTlv(BlueUtil.toHexString(data), 2);
                    tlvMap.put("0A", tlvMap.get("0A"));
                    responseMap.putAll(tlvMap);
                } else if (receivedData[4] == 48 && receivedData[5] == 55) {
                    responseMap.put("0000", "0002");
                } else if (receivedData[4] == 48 && receivedData[5] == 54) {
                    responseMap.put("0000", "0003");
                } else if (receivedData[4] == 48 && receivedData[5] == 57) {
                    responseMap.put("0000", "0005");
                } else {
                    responseMap.put("0000", "0001");
                }
            }
        } else {
            responseMap.put("0000", "0001");
        }
        // This must be set before message 1022 is posted, because the handler reads the map when
        // it handles that message.
        controller.responseDataMap = responseMap;
        this.handler.controller.handler.sendEmptyMessage(1022);
    }
}
