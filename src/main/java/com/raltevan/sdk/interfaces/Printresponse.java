/*
 * Callback a print job uses to report success, error or failure, each with a message.
 */
package com.raltevan.sdk.interfaces;

public interface Printresponse {
	void onSuccess(String message);

	void onError(String message);

	void onFailed(String message);
    }
