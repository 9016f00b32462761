/*
 * Passes ICC exception data to the service's listener when run, reading the listener at that
 * moment and doing nothing if none is set.
 */
package unnamed;

import com.dspread.xnpos.QPOSService;

public class EmvIccExceptionTask implements Runnable {
    private final String data;
    private final QPOSService service;

    public EmvIccExceptionTask(QPOSService service, String data) {
        this.service = service;
        this.data = data;
    }

    @Override
    public void run() {
        QPOSService.QPOSServiceListener listener = service.qposServiceListener;
        if (listener != null) {
            listener.onEmvICCExceptionData(data);
        }
    }
}
