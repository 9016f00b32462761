/*
 * Broadcast receiver that checks two custom intent action strings: on the connect-success action
 * it calls d.a with CONNECTED and returns, and on the data action it only logs an error.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ConnectReceiver extends BroadcastReceiver {
    public final BluetoothTransport2 owner;

    public ConnectReceiver(BluetoothTransport2 transport) {
        owner = transport;
    }

    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("ACTION_CONNECT_SUCCESS".equals(action)) {
            com.dspread.xnpos.bluetoothUtil.d.a(com.dspread.xnpos.bluetoothUtil.d.a.CONNECTED);
            return;
        }
        if ("ACTION_DATA_TO_GAME".equals(action)) {
            SdkLog.error("ACTION_DATA_TO_GAME");
        }
    }
}
