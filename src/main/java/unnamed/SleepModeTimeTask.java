/*
 * Reports the stored result of setting the sleep-mode time to the service's current listener; it
 * does nothing when no listener is set.
 */
package unnamed;

import com.dspread.xnpos.QPOSService;

public class SleepModeTimeTask implements Runnable {

    public final QPOSService service;
    public final boolean result;

    public SleepModeTimeTask(QPOSService service, boolean result) {
        this.service = service;
        this.result = result;
    }

    @Override
    public void run() {
        QPOSService.QPOSServiceListener callback = service.qposServiceListener;
        if (callback != null) {
            callback.onSetSleepModeTime(result);
        }
    }
}
