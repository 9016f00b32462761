/*
 * Calls onRequestSetPin on the service's listener when run; the listener is read at run time, and
 * if none is set nothing happens.
 */
package unnamed;

import com.dspread.xnpos.QPOSService;

public class SetPinCallbackRunnable implements Runnable {
    public final QPOSService service;

    public SetPinCallbackRunnable(QPOSService service) {
        this.service = service;
    }

    @Override
    public void run() {
        QPOSService.QPOSServiceListener callback = this.service.qposServiceListener;
        if (callback != null) {
            callback.onRequestSetPin();
        }
    }
}
