package garteto;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.os.Handler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class CafSwipeController {
    public String amount = "";
    public Map<String, String> responseDataMap = null;
    public String cardNumber = "";
    public CardType cardType;
    public Context context = null;
    public boolean isWorking = false;
    public BlueManager bluetoothManager = null;
    public BluetoothAdapter bluetoothAdapter = null;
    public List<DeviceInfo2> devices = new ArrayList();
    public int mode = 0;
    public DeviceInfo2 device;
    public Handler handler = new SwipeMessageHandler(this);
    public boolean initialized = false;
    public boolean isCAF = false;
    public SwiperListener listener = null;
    public SwiperStateListener stateListener = new StateListenerImpl(this);
    public int transType = 0;
    public String firmwareVersion;
    public DeviceInfoLog session;
    public Map<String, String> cardInfoMap = null;
    public boolean temporaryBusy = false;
    public boolean running = false;

    public CafSwipeController(Context applicationContext, SwiperListener callback) {
        this.context = applicationContext;
        this.listener = callback;
        this.bluetoothManager = BlueManager.getInstance(this.context, this.stateListener);
        this.bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    }

    public final void setParameters(Object obj) {
        BlueUtil.debug("CAFSwipeController", "enter setSwiperParameters ......");
        this.mode = 1;
        this.transType = Integer.parseInt(String.valueOf(obj));
    }

    public final void startPosition(String money, long timeout) {
        BlueUtil.debug("CAFSwipeController", "enter startPos ......");
        printStatus();
        if (this.initialized) {
            if (this.isWorking) {
                this.listener.onError(1008);
                return;
            }
            if (money == null || "".equals(money)) {
                this.amount = "0.00";
            } else {
                this.amount = money;
            }
            this.isWorking = true;
            this.listener.onNotReady();
            new Thread(new CSwiperStartTask(this, timeout)).start();
            return;
        }
        this.listener.onBusy();
    }

    public final void getDeviceInfo() {
        BlueUtil.debug("CAFSwipeController", "enter getDeviceInfo ...202102191358");
        if (this.session == null) {
            this.session = new DeviceInfoLog(this);
        }
        if (this.initialized) {
            if (this.isWorking) {
                this.listener.onError(1008);
                return;
            }
            this.isWorking = true;
            BlueManager blueManager = this.bluetoothManager;
            Map<String, String> map = DebugUtil.logAndCreateMap("BlueManager", "getDeviceInfo...");
            String status = "0001";
            blueManager.reset();
            blueManager.packet = PacketBuilder.build('ñ', '\u0001', blueManager.sessionKey, null);
            StringBuilder sb = DebugUtil.builder("sendMsg::");
            DebugUtil.logBytes(blueManager.packet, sb, "BlueManager");
            byte[] response = blueManager.sendCommand(blueManager.packet, 0);
            DebugUtil.logBytes(response, DebugUtil.builder("receiveRes::"), "BlueManager");
            // status bytes "00" carry the TLV data, "07" maps to "0002", anything else to "0001"
            if (response == null) {
                map.put("0000", status);
            } else if (response.length == 2 && response[0] == 48 && response[1] == 55) {
                map.put("0000", "0002");
            } else if (response.length <= 5) {
                map.put("0000", status);
            } else if (response[4] == 48 && response[5] == 48) {
                map.put("0000", "0000");
                byte[] payload = new byte[(response.length - 6)];
                System.arraycopy(response, 6, payload, 0, payload.length);
                Map<String, String> fields = BlueUtil.parseTlv(BlueUtil.toHexString(payload), 2);
                if (fields == null || !fields.containsKey("01") || !fields.containsKey("06")) {
                    map = null;
                } else {
                    fields.put("01", new String(BlueUtil.stripPadding(BlueUtil.hexToBytes(fields.get("01").replace("FF", "")))));
                    fields.put("06", new String(BlueUtil.stripPadding(BlueUtil.hexToBytes(fields.get("06").replace("FF", "")))));
                    map.putAll(fields);
                }
            } else {
                if (response[4] == 48 && response[5] == 55) {
                    status = "0002";
                }
                map.put("0000", status);
            }
            this.isWorking = false;
            if (map == null) {
                BlueUtil.debug("CAFSwipeController", "getDeviceInfo...resMap is null");
                this.listener.onError(3003);
            } else if ("0001".equals(map.get("0000"))) {
                this.listener.onError(1001);
            } else if (!"0002".equals(map.get("0000"))) {
                Map<String, String> info = new HashMap<>();
                info.put("TERMINALSN", map.get("01"));
                info.put("INIT", map.get("02"));
                info.put("KSN", map.get("06"));
                info.put("MPOS", map.get("08"));
                this.firmwareVersion = BlueUtil.parseVersion(map.get("0C"));
                if (this.firmwareVersion == null || this.firmwareVersion.length() == 0) {
                    this.isCAF = false;
                } else {
                    this.session.firmwareVersion = this.firmwareVersion;
                    if (this.firmwareVersion.substring(0, 4).equals("4146")) {
                        this.isCAF = true;
                    } else {
                        this.isCAF = false;
                    }
                }
                printStatus();
                this.listener.onResult(info);
            }
        } else {
            this.listener.onBusy();
        }
    }

    public final void getPinBlock() {
        BlueUtil.debug("CAFSwipeController", "enter getPinBlock ......");
        printStatus();
        if (!this.initialized) {
            this.listener.onBusy();
        } else if (this.isWorking) {
            this.listener.onError(1008);
        } else if (this.cardType == null) {
            this.listener.onError(2007);
        } else {
            BlueUtil.debug("CAFSwipeController", DebugUtil.builder("mTransType:\t").append(this.transType).toString());
            if (this.transType == 3) {
                this.listener.onError(2007);
            } else if (this.amount == null || this.amount.length() == 0) {
                this.listener.onError(2007);
            } else {
                this.isWorking = true;
                new Thread(new PinBlockTask(this)).start();
            }
        }
    }

    final Map<String, String> dealPbocTransTlv(Map<String, String> map) {
        String needPin;
        Map<String, String> result = DebugUtil.logAndCreateMap("CAFSwipeController", "dealPBOCTransTLV...");
        String status = map.get("0000");
        if ("0001".equals(status)) {
            this.listener.onError(1001);
            return null;
        } else if ("0002".equals(status)) {
            return null;
        } else {
            if ("0003".equals(status)) {
                this.listener.onError(2006);
                return null;
            }
            String resultCode = map.get("DF75");
            if (resultCode != null) {
                try {
                    int parseInt = Integer.parseInt(resultCode);
                    if (parseInt == 9000) {
                        result.put("ICDATA", map.get("55"));
                        needPin = "00";
                    } else if (parseInt == 9099 || parseInt == 0) {
                        result.put("ICDATA", map.get("55"));
                        needPin = "01";
                    } else {
                        this.listener.onError(parseInt);
                        return null;
                    }
                    result.put("NEEDPIN", needPin);
                    String track2 = map.get("57");
                    if (track2 == null) {
                        this.listener.onError(2002);
                        return null;
                    }
                    result.put("TRACK2LENGTH", String.valueOf(track2.length()));
                    result.put("TRACK2", track2);
                    String pan = map.get("5A");
                    if (pan != null) {
                        this.cardNumber = pan.replaceAll("F", "");
                        if ("".equals(this.cardNumber)) {
                            this.listener.onError(1002);
                            return null;
                        }
                        result.put("CARDNUMBER", this.cardNumber);
                    }
                    String cardSeq = map.get("5F34");
                    if (cardSeq == null || "".equals(cardSeq)) {
                        result.put("CRDSQN", "00");
                    } else {
                        result.put("CRDSQN", cardSeq);
                    }
                    String expiry = map.get("5F24");
                    if (expiry == null || "".equals(expiry)) {
                        result.put("EXPIRED", "00");
                    } else {
                        result.put("EXPIRED", expiry);
                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    return null;
                }
            }
            return result;
        }
    }

    public final void printStatus() {
        if (this.isWorking) {
            BlueUtil.debug("CAFSwipeController", "The device is communicating...");
        } else if (this.session != null) {
            BlueUtil.debug("CAFSwipeController", this.session.toString());
        }
    }
}
