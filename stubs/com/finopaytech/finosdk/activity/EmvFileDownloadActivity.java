package com.finopaytech.finosdk.activity;

// Stand-in for the outside Fino SDK's EMV parameter file download screen: it takes the extras
// FinoPlugin sends (isParamFileDownload, name, address of the paired reader) and finishes; there
// is no reader to load files into.

import android.app.Activity;
import android.os.Bundle;

public class EmvFileDownloadActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
