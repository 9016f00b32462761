/*
 * Runnable that passes the sleep-mode time string to the QPOSService listener when run; the
 * listener is read at run time and skipped if it is null.
 */
package unnamed;

import com.dspread.xnpos.QPOSService;

public class SleepModeTask implements Runnable {
    public final QPOSService service;
    public final String sleepModeTime;

    public SleepModeTask(QPOSService service, String sleepModeTime) {
        this.service = service;
        this.sleepModeTime = sleepModeTime;
    }

    @Override
    public void run() {
        QPOSService.QPOSServiceListener callback = service.qposServiceListener;
        if (callback != null) {
            callback.onGetSleepModeTime(sleepModeTime);
        }
    }
}
