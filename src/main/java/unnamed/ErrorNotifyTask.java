package unnamed;

import com.dspread.xnpos.QPOSService;

/**
 * When run, forwards the captured error to service.qposServiceListener.onError. If qposServiceListener is null at that moment, nothing
 * happens.
 */
public class ErrorNotifyTask implements Runnable {
    public final QPOSService service;

    public final QPOSService.Error error;

    public ErrorNotifyTask(QPOSService service, QPOSService.Error e) {
        this.service = service;
        this.error = e;
    }

    public void run() {
        if (this.service.qposServiceListener != null)
            this.service.qposServiceListener.onError(this.error);
    }
}
