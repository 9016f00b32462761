/*
 * Broadcast receiver for two custom actions: the connect-success action passes the CONNECTED
 * constant to the static d.a call, while the data action only logs an error line.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ConnectionEventReceiver extends BroadcastReceiver {
    public final BluetoothTransport transport;

    public ConnectionEventReceiver(BluetoothTransport bluetoothTransport) {
        this.transport = bluetoothTransport;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // The literal is compared first, so an intent with a null action matches no branch and is
        // ignored.
        if ("ACTION_CONNECT_SUCCESS".equals(action)) {
            com.dspread.xnpos.bluetoothUtil.d.a(com.dspread.xnpos.bluetoothUtil.d.a.CONNECTED);
        } else if ("ACTION_DATA_TO_GAME".equals(action)) {
            SdkLog.error("ACTION_DATA_TO_GAME");
        }
    }
}
