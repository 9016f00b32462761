/*
 * Runnable that hands a stored success flag to onReturnUpdateIPEKResult on the QPOSService
 * listener.
 */
package unnamed;

import com.dspread.xnpos.QPOSService;

public class IpekResultCallback implements Runnable {
    public final QPOSService service;
    public final boolean isSuccess;

    public IpekResultCallback(QPOSService service, boolean isSuccess) {
        this.service = service;
        this.isSuccess = isSuccess;
    }

    @Override
    public void run() {
        // The listener is read at run time, not at construction; if none is set then, the result
        // is dropped.
        QPOSService.QPOSServiceListener listener = this.service.qposServiceListener;
        if (listener != null) {
            listener.onReturnUpdateIPEKResult(this.isSuccess);
        }
    }
}
