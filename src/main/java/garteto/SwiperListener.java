/*
 * Callbacks through which the swipe controller reports progress, results and numeric error codes
 * to the application.
 */
package garteto;

import java.util.List;
import java.util.Map;

public interface SwiperListener {
    /**
     * Raised when no device connection is established; a request made while a command is running
     * goes to onError with 1008 instead.
     */
    void onBusy();

    void onOperationCanceled();

    void onReadCardInfo(Map<String, String> map);

    void onCardTypeDetected(CardType cardType);

    void onComplete();

    void onConnected();

    void onConnecting();

    void onDeviceInfo(Map<String, String> map);

    void onScanSuccess(List<DeviceInfo2> list);

    void onError(int i);

    void onInfo(String str);

    void onMessage(String str);

    void onNotReady();

    void onPinRequired();

    void onResult(Map<String, String> map);

    void onStart();

    void onStop();

    void onOperationTimeout();

    void onConnectFailed();

    void onConnectTimeout();

    void onDisconnected();

    void onCardReadRefused();

    void onTransResult(String str);

    void onPinBlock(Map<String, String> map);

    void onScanOver();

    void onESignature(String str);
}
