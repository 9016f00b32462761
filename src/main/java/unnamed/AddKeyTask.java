/*
 * Delivers an add-key result to the service's listener as a Runnable, so the callback runs on
 * whichever thread executes the task.
 */
package unnamed;

import com.dspread.xnpos.QPOSService;

public class AddKeyTask implements Runnable {

    public final QPOSService service;
    public final boolean keyAdded;

    public AddKeyTask(QPOSService service, boolean keyAdded) {
        this.service = service;
        this.keyAdded = keyAdded;
    }

    @Override
    public void run() {
        QPOSService.QPOSServiceListener listener = service.qposServiceListener;
        // The result is dropped when no listener is registered.
        if (listener != null) {
            listener.onAddKey(keyAdded);
        }
    }
}
