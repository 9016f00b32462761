/*
 * Runnable that tells the fingerprint object's listener no device was detected, or logs under tag
 * POS_SDK when no listener is registered.
 */
package unnamed;

import android.util.Log;

import com.dspread.xnpos.DspFingerPrint;

public class NoDeviceNotifier  implements Runnable {
  public final DspFingerPrint fingerPrint;

  public NoDeviceNotifier(DspFingerPrint fingerPrintUart) {
    fingerPrint = fingerPrintUart;
  }
  
  @Override
  public void run()
  {
    // The listener is read at run time, so whichever listener is current when the task runs
    // receives the call.
    DspFingerPrint.Listener listener = fingerPrint.listener;
    if (listener != null) {
      listener.onRequestNoQposDetected();
    }else{
      Log.i("POS_SDK", ">>>>>>>QPOSServiceListener is null");
    }
  }
}
