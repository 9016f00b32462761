/*
 * A Runnable that calls onRequestQposConnected on the DspFingerPrint listener when run. If that
 * listener is null, it logs this under the POS_SDK tag at info level.
 */
package unnamed;

import android.util.Log;

import com.dspread.xnpos.DspFingerPrint;

public class QposConnectedNotifier implements Runnable {
    public final DspFingerPrint fingerPrint;

    public QposConnectedNotifier(DspFingerPrint fingerPrint) {
        this.fingerPrint = fingerPrint;
    }

    @Override
    public void run() {
        if (this.fingerPrint.listener != null) {
            this.fingerPrint.listener.onRequestQposConnected();
        } else {
            Log.i("POS_SDK", ">>>>>>>QPOSServiceListener is null");
        }

    }
}
