/*
 * Runnable passing a mode, status and response to the service listener's onGetPosComm. The values
 * are fixed at construction, and nothing is delivered if the listener is null.
 */
package unnamed;

import com.dspread.xnpos.QPOSService;

public class PosCommTask implements Runnable {
    public final QPOSService posService;
    public final int mode;
    public final String status;
    public final String response;

    public PosCommTask(QPOSService service, int mode, String status, String response) {
        this.posService = service;
        this.mode = mode;
        this.status = status;
        this.response = response;
    }

    @Override
    public void run() {
        if (posService.listener != null) {
            posService.listener.onGetPosComm(mode, status, response);
        }
    }
}
