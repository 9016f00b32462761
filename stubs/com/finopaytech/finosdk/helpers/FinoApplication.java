/*
 * Keys stay null until setClientKeys, so MainTransactionActivity answers error 101 before then.
 */
package com.finopaytech.finosdk.helpers;

// Stand-in for the outside Fino SDK's set-up: init as FinoPlugin calls it, plus the setting that
// gives the stand-in SDK the client's two AES keys (the real SDK is issued them with the client).

import android.content.Context;

public class FinoApplication {
    private static Context appContext;
    private static String bodyKey;
    private static String headerKey;

    public static void init(Context context) {
        appContext = context.getApplicationContext();
    }

    /** Setting: the keys MainTransactionActivity reads RequestData and HeaderData with. */
    public static void setClientKeys(String encryptionKey, String encryptionHeaderKey) {
        bodyKey = encryptionKey;
        headerKey = encryptionHeaderKey;
    }

    public static String getBodyKey() {
        return bodyKey;
    }

    public static String getHeaderKey() {
        return headerKey;
    }
}
