/*
 * A Runnable holding the outcome of an EMV RID update, which it hands to the service listener's
 * onReturnUpdateEMVRIDResult when run. The listener is read at run time, and if it is null nothing
 * happens.
 */
package unnamed;

import com.dspread.xnpos.QPOSService;

public class EmvRidUpdateNotifier implements Runnable {
    public final QPOSService posService;
    public final boolean success;

    public EmvRidUpdateNotifier(QPOSService service, boolean success) {
        this.posService = service;
        this.success = success;
    }

    @Override
    public void run() {
        QPOSService.QPOSServiceListener listener = this.posService.qposServiceListener;
        if (listener != null) {
            listener.onReturnUpdateEMVRIDResult(this.success);
        }
    }
}
