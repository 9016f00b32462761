/*
 * Runnable that passes a stored master-key result to the service's listener. The listener is read
 * when run executes, not at construction, and nothing happens if none is set.
 */
package unnamed;

import com.dspread.xnpos.QPOSService;

public class MasterKeyResultNotifier implements Runnable {
    public final QPOSService service;
    public final boolean result;

    public MasterKeyResultNotifier(QPOSService service, boolean result) {
        this.service = service;
        this.result = result;
    }

    @Override
    public void run() {
        QPOSService.QPOSServiceListener listener = service.qposServiceListener;
        if (listener != null) {
            listener.onReturnSetMasterKeyResult(result);
        }
    }
}
