package garteto;

import java.util.List;
import java.util.Map;

/**
 * Callbacks for swiper progress, results and error codes.
 */
public interface SwiperListener {
    void onBusy();

    void onCancel();

    void onCardData(Map<String, String> map);

    void onCardType(CardType cardType);

    void onComplete();

    void onConnected();

    void onConnecting();

    void onDeviceInfo(Map<String, String> map);

    void onDevicesFound(List<DeviceInfo2> list);

    void onErrorCode(int i);

    void onInfo(String str);

    void onMessage(String str);

    void onNotReady();

    void onPinRequired();

    void onResult(Map<String, String> map);

    void onStart();

    void onStop();

    void onTimeout();
}
