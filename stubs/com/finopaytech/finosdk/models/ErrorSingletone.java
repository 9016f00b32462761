/*
 * Each call replaces the one shared instance.
 */
package com.finopaytech.finosdk.models;

// Stand-in for the outside Fino SDK's error holder: only the member FinoPlugin calls.

public class ErrorSingletone {
    private static ErrorSingletone instance = new ErrorSingletone();

    /** Drops the last transaction's error state and starts a new one. */
    public static ErrorSingletone getFreshInstance() {
        instance = new ErrorSingletone();
        return instance;
    }
}
