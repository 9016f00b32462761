package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * The bridge's event queue: 1 connected, 2 disconnected, 4 connect failed, 8 device found,
 * 16 discovery finished, 32 write failed; obj is the device, "exception" the reason.
 */
public class BridgeHandler extends Handler {
    public BridgeHandler(Looper looper) {
        super(looper);
    }

    @Override
    public void handleMessage(Message msg) {
        BluetoothChannel.log("event " + msg.what + ": " + msg.obj + " " + msg.getData().getString("exception", ""));
    }
}
