/*
 * Passes a stored RSA result string to the QPOSService listener when run, reading the listener at
 * run time and doing nothing if none is set.
 */
package unnamed;

import com.dspread.xnpos.QPOSService;

public class RsaResultRunnable implements Runnable {
    public final QPOSService service;
    public final String rsaResult;

    public RsaResultRunnable(QPOSService service, String rsaResult) {
        this.service = service;
        this.rsaResult = rsaResult;
    }

    @Override
    public void run() {
        QPOSService.QPOSServiceListener listener = service.qposServiceListener;
        if (listener != null) {
            listener.onReturnRSAResult(this.rsaResult);
        }
    }
}
