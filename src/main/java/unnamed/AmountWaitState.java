/*
 * Lets one thread block until another thread supplies an amount or cancels, using a string state
 * as the shared signal. waitForAmount sets the state to waiting, calls service.Ga(), then polls
 * the state every 20 ms until setAmountSet or cancelWait, called from another thread, changes it.
 */
package unnamed;

import com.dspread.xnpos.QPOSService;
import com.dspread.xnpos.aq;

public class AmountWaitState {

    public static final String STATE_WAITING = "WAITING_AMOUNT";
    public static final String STATE_SET = "SET_AMOUNT";
    public static final String STATE_CANCEL = "CANCEL_AMOUNT";

    private QPOSService service;
    private String state;

    public AmountWaitState(QPOSService service) {
        this.state = STATE_WAITING;
        this.service = service;
    }

    public AmountWaitState(aq ignored) {
        this.state = STATE_WAITING;
    }

    private void setState(String newState) {
        this.state = newState;
    }

    private String getState() {
        return this.state;
    }

    public void cancelWait() {
        SdkLog.debug("cancelWaitSetAmount");
        setState(STATE_CANCEL);
    }

    public void setAmountSet() {
        setState(STATE_SET);
    }

    public boolean waitForAmount() {
        // An amount already marked set returns true at once, without calling Ga and without
        // resetting the state, so the next call also returns true immediately.
        if (getState().equals(STATE_SET)) {
            return true;
        }
        setState(STATE_WAITING);
        service.Ga();
        while (true) {
            String currentState = getState().trim();
            if (!currentState.equals(STATE_WAITING)) {
                break;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        if (getState().equals(STATE_CANCEL)) {
            return false;
        }

        if (getState().equals(STATE_SET)) {
            // Resetting to waiting consumes the amount, so a later call waits again.
            setState(STATE_WAITING);
            return true;
        }
        return false;
    }
}
