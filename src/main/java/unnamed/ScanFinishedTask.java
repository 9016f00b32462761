/*
 * Runnable notifying the QPOSService listener that a device scan has finished, skipped when no
 * listener is registered.
 */
package unnamed;

import com.dspread.xnpos.QPOSService;

public class ScanFinishedTask implements Runnable {
    public final QPOSService posService;

    public ScanFinishedTask(QPOSService service) {
        this.posService = service;
    }

    @Override
    public void run() {
        if (posService.listener != null) {
            posService.listener.onRequestDeviceScanFinished();
        }
    }
}
