/*
 * Closes the screen as soon as the dialog reports a dismissed message; the message text itself is
 * not used.
 */
package com.fingpay.microatmsdk;

import android.app.Activity;

/**
 * The micro-ATM SDK's key-injection screen, with only what garteto.MessageDialog calls: the dialog
 * hands it the dismissed message; the screen then closes.
 */
public class MATMKeyInjectionScreen extends Activity {
    public void onMessageDismissed(String message) {
        finish();
    }
}
