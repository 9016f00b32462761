/*
 * Receives numeric scan and connect state codes from the Bluetooth layer.
 */
package garteto;

public interface SwiperStateListener {
    void onConnectState(int i, DeviceInfo2 deviceInfo2);

    void onScanState(int i);
}
