/*
 * Runnable that hands the stored message to the service listener's online-process callback. The
 * listener is looked up at run time, and the call is skipped when it is null.
 */
package unnamed;

import com.dspread.xnpos.QPOSService;

public class OnlineProcessNotifier implements Runnable {
    public final QPOSService service;
    public final String message;

    public OnlineProcessNotifier(QPOSService service, String message) {
        this.service = service;
        this.message = message;
    }

    @Override
    public void run() {
        QPOSService.QPOSServiceListener listener = service.qposServiceListener;
        if (listener != null) {
            listener.onRequestOnlineProcess(message);
        }
    }
}
