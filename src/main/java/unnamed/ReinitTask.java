/*
 * Restarts the listener's initialisation, resetting reInitiateTrxn to -1 before initProcess runs.
 */
package unnamed;

import com.raltevan.sdk.qpos.listener.QPOSListener;

public class ReinitTask implements Runnable{
    public final QPOSListener listener;
    public ReinitTask(QPOSListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.reInitiateTrxn = -1;
        listener.initProcess();
    }
}
