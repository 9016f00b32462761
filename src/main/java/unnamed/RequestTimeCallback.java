/*
 * Runnable that calls onRequestTime on the QPOSService listener current at run time, and does
 * nothing when no listener is set.
 */
package unnamed;

import com.dspread.xnpos.QPOSService;

public class RequestTimeCallback implements Runnable {
    public final QPOSService service;

    public RequestTimeCallback(QPOSService service) {
        this.service = service;
    }

    @Override
    public void run() {
        QPOSService.QPOSServiceListener listener = this.service.qposServiceListener;
        if (listener != null) {
            listener.onRequestTime();
        }
    }
}
