/*
 * Runnable that reports a trade-log success flag to the service listener when run, and is skipped
 * if no listener is set then.
 */
package unnamed;

import com.dspread.xnpos.QPOSService;

public class TradeLogTask2 implements Runnable {
   public final QPOSService service;
   public final boolean isSuccess;

   public TradeLogTask2(QPOSService service, boolean isSuccess) {
      this.service = service;
      this.isSuccess = isSuccess;
   }

   @Override
   public void run() {
      QPOSService.QPOSServiceListener l = service.qposServiceListener;
      if(l!= null) {
         l.onQposDoTradeLog(isSuccess);
      }
   }
}
