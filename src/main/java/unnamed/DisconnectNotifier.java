/*
 * A Runnable that waits 500 ms on the thread running it and then tells the service's listener the
 * reader disconnected; with no listener it only logs. The listener is read at run time, so one set
 * after construction is still used.
 */
package unnamed;

import android.util.Log;

import com.dspread.xnpos.QPOSService;

public class DisconnectNotifier implements Runnable {
    public final QPOSService posService;

    public DisconnectNotifier(QPOSService service) {
        this.posService = service;
    }

    @Override
    public void run() {
        if (this.posService.qposServiceListener != null) {
            try {
                Thread.sleep(500);
            } catch (InterruptedException ex) {
                ex.printStackTrace();
            }
            this.posService.qposServiceListener.onRequestQposDisconnected();
            return;
        }
        Log.i("POS_SDK", ">>>>>>>QPOSServiceListener is null");
    }
}
