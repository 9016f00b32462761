package com.fingpay.microatmsdk;

import android.app.Activity;
import android.os.Bundle;

/**
 * Stand-in for the micro-ATM SDK's login/transaction screen (outside SDK). Started with the
 * extras RnfimatmPlugin puts (TXN_ID among them); garteto.MessageDialog reads txnId and finishes
 * it with TRANS_STATUS, MESSAGE and TXN_ID.
 */
public class MicroAtmLoginScreen extends Activity {
    public String txnId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.txnId = getIntent().getStringExtra("TXN_ID");
    }
}
