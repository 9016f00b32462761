/*
 * Runnable that, when run, passes the MAC calculation data to the service's listener, and does
 * nothing if no listener is set at that moment.
 */
package unnamed;

import com.dspread.xnpos.QPOSService;

public class RequestMacTask implements Runnable {
   public final QPOSService service;
   public final String data;

   public RequestMacTask(QPOSService service, String data) {
      this.service = service;
      this.data = data;
   }

   @Override
   public void run() {
      QPOSService.QPOSServiceListener l = service.qposServiceListener;
      if (l != null) {
         l.onRequestCalculateMac(data);
      }
   }
}
