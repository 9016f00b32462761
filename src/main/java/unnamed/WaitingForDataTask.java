/*
 * Runnable that hands the stored string to the service listener's onWaitingforData, reading the
 * listener only when run executes, so it must be non-null then.
 */
package unnamed;

import com.dspread.xnpos.QPOSService;

public class WaitingForDataTask implements Runnable {
    public final String data;
    public final QPOSService service;


    public WaitingForDataTask(QPOSService service, String data) {
        this.service = service;
        this.data = data;
    }

    @Override
    public void run() {
        service.listener.onWaitingforData(data);
    }
}
