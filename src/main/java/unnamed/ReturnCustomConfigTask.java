/*
 * Runnable that delivers a custom-config outcome (success flag and result text) to the service's
 * listener when run.
 */
package unnamed;

import com.dspread.xnpos.QPOSService;

public class ReturnCustomConfigTask implements Runnable {

   public final QPOSService service;
   public final boolean success;
   public final String configResult;

   public ReturnCustomConfigTask(QPOSService service, boolean success, String configResult) {
      this.service = service;
      this.success = success;
      this.configResult = configResult;
   }

   @Override
   public void run() {
      // The listener is read at run time, not at construction, so if it has been cleared in
      // between, the result is dropped.
      QPOSService.QPOSServiceListener l = service.qposServiceListener;
      if(l!= null) {
         l.onReturnCustomConfigResult(success, configResult);
      }
   }
}
