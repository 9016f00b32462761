/*
 * Runnable that passes the stored key to the listener's update-key request. The listener is read
 * from the service only when run executes, and nothing happens when it is null.
 */
package unnamed;

import com.dspread.xnpos.QPOSService;

public class UpdateKeyNotifier implements Runnable {
    public final QPOSService service;
    public final String key;

    public UpdateKeyNotifier(QPOSService service, String key) {
        this.service = service;
        this.key = key;
    }

    @Override
    public void run() {
        QPOSService.QPOSServiceListener listener = service.qposServiceListener;
        if (listener != null) {
            listener.onRequestUpdateKey(key);
        }
    }
}
