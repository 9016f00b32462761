/*
 * Passes the given parameter table to the listener's Mifare fast-read callback, if a listener is
 * set.
 */
package unnamed;

import com.dspread.xnpos.QPOSService;

import java.util.Hashtable;

public class MifareFastReadTask implements Runnable {

    public final QPOSService service;
    public final Hashtable params;

    public MifareFastReadTask(QPOSService service, Hashtable params) {
        this.service = service;
        this.params = params;
    }

    @Override
    public void run() {
        QPOSService.QPOSServiceListener receiver = service.qposServiceListener;
        if (receiver != null) {
            receiver.getMifareFastReadData(params);
        }
    }
}
