/*
 * Delivers a QPOS id result table to the service's listener as a Runnable, so the callback runs on
 * whichever thread executes the task.
 */
package unnamed;

import com.dspread.xnpos.QPOSService;

import java.util.Hashtable;

public class QposIdResultTask implements Runnable {

    public final QPOSService service;
    public final Hashtable idResult;

    public QposIdResultTask(QPOSService service, Hashtable idResult) {
        this.service = service;
        this.idResult = idResult;
    }

    @Override
    public void run() {
        QPOSService.QPOSServiceListener listener = service.qposServiceListener;
        // Nothing is delivered while no listener is set.
        if (listener != null) {
            listener.onQposIdResult(idResult);
        }
    }
}
