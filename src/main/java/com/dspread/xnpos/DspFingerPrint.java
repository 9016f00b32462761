/*
 * Holds the listener for the fingerprint reader's results and the card trade modes it names.
 */
package com.dspread.xnpos;

import java.util.Hashtable;

/**
 * The fingerprint reader's facade: its notifier runnables hand results to this listener.
 */
public class DspFingerPrint {

    public enum DspCardTradeMode {
        ONLY_INSERT_CARD, ONLY_SWIPE_CARD, ONLY_TAP_CARD, SWIPE_INSERT_CARD, SWIPE_TAP_INSERT_CARD,
        SWIPE_TAP_INSERT_CARD_UNALLOWED_LOW_TRADE, UNALLOWED_LOW_TRADE
    }

    public interface Listener {
        void onQposInfoResult(Hashtable info);
        void onRequestNoQposDetected();
        void onRequestQposConnected();
        void onResult(Hashtable result);
    }

    /**
     * Public and never set by this class; no results are delivered until a caller assigns it.
     */
    public Listener listener;
}
