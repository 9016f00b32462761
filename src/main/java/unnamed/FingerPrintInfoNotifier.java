/*
 * A Runnable that passes an info Hashtable to onQposInfoResult on the DspFingerPrint listener. The
 * listener is read when run() executes, and nothing happens if it is null then.
 */
package unnamed;

import com.dspread.xnpos.DspFingerPrint;

import java.util.Hashtable;

public class FingerPrintInfoNotifier implements Runnable {

    public final Hashtable info;
    public final DspFingerPrint fingerPrint;

    public FingerPrintInfoNotifier(DspFingerPrint fingerPrint, Hashtable info) {
        this.fingerPrint = fingerPrint;
        this.info = info;
    }

    @Override
    public void run() {
        if (this.fingerPrint.listener != null) {
            this.fingerPrint.listener.onQposInfoResult(info);
        }

    }
}
