/*
 * Runnable that passes the EMV update result flag to the QPOSService listener when run; the
 * listener is read at run time and skipped if it is null.
 */
package unnamed;

import com.dspread.xnpos.QPOSService;

public class EmvUpdateTask implements Runnable {
    public final QPOSService service;
    public final boolean result;

    public EmvUpdateTask(QPOSService service, boolean result) {
        this.service = service;
        this.result = result;
    }

    @Override
    public void run() {
        QPOSService.QPOSServiceListener callback = service.qposServiceListener;
        if (callback != null) {
            callback.onReturnUpdateEMVResult(result);
        }
    }
}
