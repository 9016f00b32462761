/*
 * Turns the constructor timeout and the controller's amount and transType into a start request of
 * five tagged fields. It frames the request with PacketBuilder and the manager's session key, then
 * passes it to sendCommand on the controller's BlueManager. The reply is reduced to a status code
 * under key "0000", plus parsed fields when the status bytes are 48,48. The result goes back
 * through fields on the shared controller, and running stays true from before the request until
 * the result map is in place.
 */
package garteto;

import java.util.ArrayList;
import java.util.Date;
import java.util.Map;

/**
 * Runnable that asks the card reader to start a swipe, stores the parsed result in
 * controller.responseDataMap and then posts message 1014 to the controller's handler.
 */
public final class CSwiperStartTask implements Runnable {
    /**
     * The bluetoothManager, amount, transType, running, responseDataMap and handler that run reads
     * and writes all live on this controller.
     */
    public final CafSwipeController controller;
    /**
     * Narrowed to int in run. Only its low byte reaches the device, while the full value plus ten
     * goes to sendCommand.
     */
    public final long timeout;

    public CSwiperStartTask(CafSwipeController controller, long timeout) {
        this.controller = controller;
        this.timeout = timeout;
    }

    @Override
    public final void run() {
        // With no Bluetooth manager it only logs a warning; running, responseDataMap and the handler are
        // left untouched.
        if (this.controller.bluetoothManager != null) {
            this.controller.running = true;
            BlueManager blueManager = this.controller.bluetoothManager;
            String amount = this.controller.amount;
            int timeoutSeconds = (int) this.timeout;
            int transType = this.controller.transType;
            // Each run starts from a fresh map, so nothing from an earlier swipe carries into
            // responseDataMap.
            Map<String, String> out = DebugUtil.logAndCreateMap("BlueManager", "startCSwiper...");
            blueManager.reset();
            // Tag 01 is always "03", because %02d pads the constant 3 to two digits.
            String modeTlv = BlueManager.buildTlv("01", String.format("%02d", Integer.valueOf(3)));
            // timeout is sent as a single hex byte
            String timeoutHex = Integer.toHexString(timeoutSeconds);
            // Keeps exactly two hex digits: 5 gives "5", padded to "05"; 60 gives "3c"; 300 gives
            // "12c", cut to "2c", so values above 255 wrap.
            int length = timeoutHex.length();
            if (length == 1) {
                timeoutHex = DebugUtil.concat("0", timeoutHex);
            } else if (length > 2) {
                timeoutHex = timeoutHex.substring(length - 2);
            }
            // Tag 03 falls back to twelve zeros when amount is null or empty. Tag 04 is the
            // current time in BlueManager.dateFormat, and tag 05 is "31" only for transType 4,
            // otherwise "00".
            byte[] request = BlueUtil.hexToBytes(modeTlv + BlueManager.buildTlv("02", timeoutHex)
                    + BlueManager.buildTlv("03", amount != null && amount.length() != 0 ? BlueUtil.formatAmount(amount) : "000000000000")
                    + BlueManager.buildTlv("04", BlueManager.dateFormat.format(new Date()))
                    + BlueManager.buildTlv("05", transType == 4 ? "31" : "00"));
            // The built packet is also kept on blueManager.packet and read back from there for
            // sending.
            blueManager.packet = PacketBuilder.build('\u00d1', '!', blueManager.sessionKey, request);
            byte[] packet = blueManager.packet;
            // The wait given to sendCommand is ten more than the timeout, e.g. 60 becomes 70. It
            // uses the unwrapped value, so 300 becomes 310 while the device got 2c.
            timeoutSeconds += 10;
            byte[] response = blueManager.sendCommand(packet, timeoutSeconds);
            DebugUtil.logBytes(response, DebugUtil.builder("receiveRes::"), "BlueManager");
            String status;
            if (response != null) {
                // An exact two-byte reply of 48, 55 maps to "0002". Any other reply of five bytes
                // or fewer maps to "0001", since offsets 4 and 5 are needed below.
                if (response.length != 2 || response[0] != 48 || response[1] != 55) {
                    if (response.length <= 5) {
                        status = "0001";
                        out.put("0000", status);
                    } else {
                        byte command = response[1];
                        byte subCommand = response[2];
                        byte statusHigh = response[4];
                        byte statusLow = response[5];
                        // Values 29 and 8 at offsets 1 and 2 are checked before the normal status:
                        // 48,48 then means "0007", and anything else means "0001".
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
                            if (items != null) {
                                Map<String, String> fields = BlueUtil.parseTlvMap(items, 1);
                                if (fields != null) {
                                    // putAll runs after "0000" is set, so a parsed field with that
                                    // key would replace the status.
                                    out.putAll(fields);
                                }
                            }
                        } else if (statusHigh != 48 || statusLow != 55) {
                            if (statusHigh == 48 && statusLow == 56) {
                                status = "0006";
                                out.put("0000", status);
                            } else {
                                out.put("0000", BlueUtil.toHexString(new byte[]{statusHigh, statusLow}));
                            }
                        } else {
                            status = "0002";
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
            // responseDataMap is assigned before running is cleared and before the message is sent, so
            // the handler sees the finished map.
            this.controller.responseDataMap = out;
            this.controller.running = false;
            BlueUtil.log("CAFSwipeController", "startCSwiper end......");
            this.controller.handler.sendEmptyMessage(1014);
            return;
        }
        BlueUtil.logWarn("CAFSwipeController", "startCSwiper... mBlueManager is null");
    }
}
