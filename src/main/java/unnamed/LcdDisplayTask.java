/*
 * Runnable that reports the customDisplay flag to the service's listener through
 * onLcdShowCustomDisplay, and does nothing if no listener is set when it runs.
 */
package unnamed;

import com.dspread.xnpos.QPOSService;

public class LcdDisplayTask implements Runnable {
    public final QPOSService service;
    public final boolean customDisplay;

    public LcdDisplayTask(QPOSService service, boolean customDisplay) {
        this.service = service;
        this.customDisplay = customDisplay;
    }

    @Override
    public void run() {
        if (service.qposServiceListener != null) {
            service.qposServiceListener.onLcdShowCustomDisplay(customDisplay);
        }
    }
}
