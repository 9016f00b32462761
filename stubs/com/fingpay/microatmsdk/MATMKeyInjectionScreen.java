package com.fingpay.microatmsdk;

import android.app.Activity;

/**
 * Stand-in for the micro-ATM SDK's key-injection screen (outside SDK): garteto.MessageDialog hands
 * it the dismissed message; the screen then closes.
 */
public class MATMKeyInjectionScreen extends Activity {
    public void onMessageDismissed(String message) {
        finish();
    }
}
