/*
 * Holds the session-key table and passes it to the service's listener when run. The listener is
 * read at run time, and the table is dropped if none is set.
 */
package unnamed;

import com.dspread.xnpos.QPOSService;

import java.util.Hashtable;

public class SessionKeysResultNotifier implements Runnable {
    public final Hashtable sessionKeys;
    public final QPOSService service;

    public SessionKeysResultNotifier(final QPOSService service, final Hashtable sessionKeys){
        this.service=service;
        this.sessionKeys=sessionKeys;
    }

    @Override
    public void run() {
        final QPOSService.QPOSServiceListener event=service.qposServiceListener;
        if(event==null) return;
        event.onQposGenerateSessionKeysResult(sessionKeys);
    }
}
