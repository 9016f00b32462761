/*
 * Holds the result of powering on NFC and passes it to the service's listener when run. The
 * listener is read when run executes, not at construction, and the result is dropped if no
 * listener is set.
 */
package unnamed;

import com.dspread.xnpos.QPOSService;

public class PowerOnNfcResultNotifier implements Runnable {
    public final boolean success;
    public final String statusMessage;
    public final String statusDetail;
    public final int statusCode;
    public final QPOSService service;

    public PowerOnNfcResultNotifier(final QPOSService service, final boolean success, final String statusMessage, final String statusDetail, final int statusCode){
        this.service=service;
        this.success=success;
        this.statusMessage=statusMessage;
        this.statusDetail=statusDetail;
        this.statusCode=statusCode;
    }

    @Override
    public void run() {
        final QPOSService.QPOSServiceListener event=service.qposServiceListener;
        if(event==null) return;
        event.onReturnPowerOnNFCResult(success, statusMessage, statusDetail, statusCode);
    }
}
