/*
 * Builds a request packet from a fixed payload and the manager's session key, stores it on the
 * shared manager, logs it, and writes it over the link only when the manager reports ready. The
 * number of bytes counted as sent is logged at the end.
 */
package garteto;

public final class OnlySendTask implements Runnable {

    public final SwipeMessageHandler handler;

    public OnlySendTask(SwipeMessageHandler handler) {
        this.handler = handler;
    }

    @Override
    public final void run() {
        BlueManager blueManager = handler.controller.bluetoothManager;
        blueManager.reset();
        String str = "00";
        byte[] requestByte = BlueUtil.hexToBytes(str);
        blueManager.packet = PacketBuilder.build('\u001d', '\b', blueManager.sessionKey, requestByte);
        byte[] bytes = blueManager.packet;
        if (bytes != null) {
            DebugUtil.logBytes(bytes, DebugUtil.builder("sendOrder_onlySend::endBytes::"), "BlueManager");
        } else {
            BlueUtil.logError("BlueManager", "sendBytes is null...");
        }

        CancelState cancelState = blueManager.cancelState;
        // Readiness is read once here; a null packet or a manager that isn't ready skips the write
        // and leaves the logged count at 0.
        cancelState.canSend = cancelState.blueManager.ready;
        int bytesLen = 0;
        if (cancelState.canSend && bytes != null) {
            DebugUtil.logBytes(bytes, DebugUtil.builder("orderStr::"), "ConnectDevice");
            int value = cancelState.blueManager.send(bytes, 30);
            String str1 = "l::" + value;
            BlueUtil.log("ConnectDevice", str1);
            // a partial write counts as nothing sent
            if (value == bytes.length) {
                bytesLen = value;
            } else {
                bytesLen = 0;
            }
        }
        // For a 10-byte packet, a send returning 10 logs 10, while one returning 7 logs 0.
        str = "cancleTrans_onlySend::sendCount::" + bytesLen;
        BlueUtil.log("BlueManager", str);
    }
}
