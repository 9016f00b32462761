/*
 * Hands the business-card write result to the service's listener, read when run; if none is set
 * then, the result is dropped.
 */
package unnamed;

import com.dspread.xnpos.QPOSService;

public class BusinessCardResultTask implements Runnable {
    public final QPOSService service;
    public final boolean success;

    public BusinessCardResultTask(QPOSService service, boolean success) {
        this.service = service;
        this.success = success;
    }

    @Override
    public void run() {
        QPOSService.QPOSServiceListener c = this.service.qposServiceListener;
        if (c != null) {
            c.onWriteBusinessCardResult(this.success);
        }
    }
}
