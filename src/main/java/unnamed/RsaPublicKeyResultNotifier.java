/*
 * Passes the success flag of setting the RSA public key to the service's listener when run, or
 * drops it if no listener is set.
 */
package unnamed;

import com.dspread.xnpos.QPOSService;

public class RsaPublicKeyResultNotifier implements Runnable {
    public final boolean success;
    public final QPOSService service;

    public RsaPublicKeyResultNotifier(final QPOSService service,final boolean success){
        this.service=service;
        this.success=success;
    }

    @Override
    public void run() {
        final QPOSService.QPOSServiceListener event=service.qposServiceListener;
        if(event==null) return;
        event.onQposDoSetRsaPublicKey(success);
    }
}
