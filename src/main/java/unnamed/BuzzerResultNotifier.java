/*
 * Runnable that reports whether setting the buzzer succeeded to the service's listener, doing
 * nothing when no listener is set.
 */
package unnamed;

import com.dspread.xnpos.QPOSService;

public class BuzzerResultNotifier implements Runnable
{
  public final QPOSService service;
  public final boolean isSuccess;

  public BuzzerResultNotifier(QPOSService service, boolean isSuccess) {
    this.service = service;
    this.isSuccess = isSuccess;
  }

  @Override
  public void run() {
    // The listener is read when run executes, not at construction, so a listener set or cleared in
    // between is honoured.
    QPOSService.Listener btlistener = service.listener;
    if (btlistener != null)
      btlistener.onSetBuzzerResult(isSuccess);
  }
}
