/*
 * Runnable that, when run, waits 500 ms and then calls onRequestQposConnected on the service's
 * listener. If the service has no listener it only logs a message and does not wait.
 */
package unnamed;

import android.util.Log;

import com.dspread.xnpos.QPOSService;

/** Notifies the service listener that the device is connected. */
public class ConnectedNotifier implements Runnable {
    public final QPOSService service;

    public ConnectedNotifier(QPOSService service) {
        this.service = service;
    }

    @Override
    public void run() {
        if (this.service.qposServiceListener != null) {
            try {
                Thread.sleep(500L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            this.service.qposServiceListener.onRequestQposConnected();
        } else {
            Log.i("POS_SDK", ">>>>>>>QPOSServiceListener is null");
        }

    }
}
