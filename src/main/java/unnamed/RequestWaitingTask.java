package unnamed;

import com.dspread.xnpos.QPOSService;

/**
 * When run, calls service.qposServiceListener.onRequestWaitingUser. If qposServiceListener is null then, nothing happens.
 */
public class RequestWaitingTask implements Runnable {
    public final QPOSService service;

    public RequestWaitingTask(QPOSService service) {
        this.service = service;
    }

    public void run() {
        if (this.service.qposServiceListener != null)
            this.service.qposServiceListener.onRequestWaitingUser();
    }
}
