/*
 * Runnable that fires the listener's server-connected request when run. The listener is read from
 * the service at that moment, and the call is skipped if it is null.
 */
package unnamed;

import com.dspread.xnpos.QPOSService;

public class ServerConnectedNotifier implements Runnable {
    public final QPOSService service;

    public ServerConnectedNotifier(QPOSService service) {
        this.service = service;
    }

    @Override
    public void run() {
        QPOSService.QPOSServiceListener listener = service.qposServiceListener;
        if (listener != null) {
            listener.onRequestIsServerConnected();
        }
    }
}
