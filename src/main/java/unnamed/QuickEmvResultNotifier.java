/*
 * Runnable carrying a fixed boolean. When run it reads the service's listener once and, if one is
 * set, passes that boolean to onReturnGetQuickEmvResult; otherwise it does nothing.
 */
package unnamed;

import com.dspread.xnpos.QPOSService;

/** Reports the quick EMV result to the service listener. */
public class QuickEmvResultNotifier implements Runnable {
    public final QPOSService service;
    public final boolean result;

    public QuickEmvResultNotifier(QPOSService service, boolean result) {
        this.service = service;
        this.result = result;
    }

    @Override
    public void run() {
        QPOSService.QPOSServiceListener listener = this.service.qposServiceListener;
        if (listener != null) {
            listener.onReturnGetQuickEmvResult(this.result);
        }
    }
}
