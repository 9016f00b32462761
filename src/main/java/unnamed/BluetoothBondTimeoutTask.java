/*
 * Runs the bond-timeout callback on the QPOSService's current listener when it runs, and does
 * nothing if no listener is set.
 */
package unnamed;

import com.dspread.xnpos.QPOSService;

public class BluetoothBondTimeoutTask implements Runnable {

    public final QPOSService service;

    public BluetoothBondTimeoutTask(QPOSService service) {
        this.service = service;
    }

    @Override
    public void run() {
        QPOSService.QPOSServiceListener callback = service.qposServiceListener;
        if (callback != null) {
            callback.onBluetoothBondTimeout();
        }
    }
}
