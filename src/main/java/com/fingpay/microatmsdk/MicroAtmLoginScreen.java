package com.fingpay.microatmsdk;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;

import com.fingpay.microatmsdk.utils.Utils;

import garteto.CafSwipeController;
import garteto.CardType;
import garteto.DeviceConnection;
import garteto.DeviceInfo2;
import garteto.LocalStorage;
import garteto.MessageDialog;
import garteto.SwiperListener;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

/**
 * The micro-ATM SDK's transaction screen, as RnfimatmPlugin starts it: TYPE 2 withdraws AMOUNT, TYPE 4
 * reports the balance. It connects to the paired (bonded) swiper through garteto's CafSwipeController,
 * takes its device info, reads the card with AMOUNT and asks for the PIN block, then sends the merchant
 * login, the card, the PIN block, AMOUNT, TYPE, IMEI and TXN_ID to the micro-ATM host (base URL: the
 * string resource microatm_host_url, unless the SDK's LocalStorage holds another under that key). An
 * accepted transaction finishes RESULT_OK with TRANS_STATUS true, MESSAGE, TRANS_AMOUNT, BALANCE_AMOUNT,
 * RRN, TRANS_TYPE, TYPE, FP_TRANS_ID, TXN_ID, CARD_NAME (masked), CARD_TYPE, TERMINAL_ID (the swiper's
 * serial) and BANK_NAME. A refused request (missing MERCHANT_USERID, MERCHANT_PASSWORD or IMEI, another
 * TYPE, an AMOUNT that is not a positive number, no paired swiper), a swiper error or timeout and a host
 * refusal are shown in garteto's MessageDialog, whose OK finishes with TRANS_STATUS false, MESSAGE and
 * TXN_ID; back gives RESULT_CANCELED.
 */
public class MicroAtmLoginScreen extends Activity implements SwiperListener {
    public static final String HOST_URL = "microatm_host_url";
    /** Seconds the swiper waits for a card. */
    private static final int CARD_TIMEOUT = 60;
    private static final long CONNECT_TIMEOUT_MS = 10000;

    public String txnId;

    private CafSwipeController swiper;
    private int type;
    private String terminalId;
    private Map<String, String> card;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.txnId = getIntent().getStringExtra("TXN_ID");
        Intent request = getIntent();
        type = request.getIntExtra("TYPE", 0);
        BluetoothDevice device = null;
        String refusal = null;
        if (isEmpty(request.getStringExtra("MERCHANT_USERID")) || isEmpty(request.getStringExtra("MERCHANT_PASSWORD"))
                || isEmpty(request.getStringExtra("IMEI"))) {
            refusal = "MERCHANT_USERID, MERCHANT_PASSWORD and IMEI are required";
        } else if (type != 2 && type != 4) {
            refusal = "Transaction type " + type + " is not supported";
        } else if (type == 2 && !isPositive(request.getStringExtra("AMOUNT"))) {
            refusal = "Invalid amount";
        } else if ((device = bondedSwiper()) == null) {
            refusal = "No paired swiper";
        }
        if (refusal != null) {
            refuse(refusal);
            return;
        }
        swiper = new CafSwipeController(getApplicationContext(), this);
        swiper.bluetoothManager.connect(device.getAddress(), CONNECT_TIMEOUT_MS);
    }

    /** Closes the swiper link this screen opened. */
    @Override
    protected void onDestroy() {
        DeviceConnection link = swiper == null ? null : swiper.bluetoothManager.cancelState.connection;
        if (link != null && link.socket != null) {
            link.close();
        }
        super.onDestroy();
    }

    /** The first Bluetooth device bonded to the phone, or null. */
    private static BluetoothDevice bondedSwiper() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        try {
            Set<BluetoothDevice> bonded = adapter == null ? null : adapter.getBondedDevices();
            return bonded == null || bonded.isEmpty() ? null : bonded.iterator().next();
        } catch (SecurityException e) {
            return null;
        }
    }

    private void refuse(String message) {
        if (!isFinishing()) {
            new MessageDialog(this, message, true, false, false).show();
        }
    }

    /** The swiper's device info, which the controller asks for on connecting: now the card is read. */
    @Override
    public void onResult(Map<String, String> info) {
        terminalId = info.get("TERMINALSN");
        swiper.setParameters(type);
        swiper.startPosition(type == 2 ? getIntent().getStringExtra("AMOUNT") : null, CARD_TIMEOUT);
    }

    @Override
    public void onReadCardInfo(Map<String, String> map) {
        card = map;
        swiper.getPinBlock();
    }

    @Override
    public void onPinBlock(Map<String, String> map) {
        final Intent request = getIntent();
        final String url = hostUrl();
        final JSONObject body = new JSONObject();
        try {
            body.put("merchantId", request.getStringExtra("MERCHANT_USERID"))
                    .put("password", request.getStringExtra("MERCHANT_PASSWORD"))
                    .put("cardNumber", card.get("CARDNUMBER")).put("expiry", card.get("EXPIRED"))
                    .put("track2", card.get("TRACK2")).put("icData", card.get("ICDATA"))
                    .put("pinBlock", map.get("PINBLOCK")).put("amount", request.getStringExtra("AMOUNT"))
                    .put("type", type).put("imei", request.getStringExtra("IMEI")).put("txnId", txnId);
        } catch (Exception e) {
            refuse("Invalid card data");
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                JSONObject answer;
                try {
                    answer = post(url + "/transaction", body);
                } catch (Exception e) {
                    answer = null;
                }
                final JSONObject result = answer;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        finishWith(result);
                    }
                });
            }
        }).start();
    }

    private String hostUrl() {
        String url = new LocalStorage(this).prefs.getValue(HOST_URL);
        return Utils.isNotEmpty(url) ? url : getString(R.string.microatm_host_url);
    }

    private static JSONObject post(String url, JSONObject body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/json");
        OutputStream out = connection.getOutputStream();
        out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        out.close();
        InputStream in = connection.getInputStream();
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        byte[] buf = new byte[1024];
        for (int n; (n = in.read(buf)) > 0; ) {
            data.write(buf, 0, n);
        }
        in.close();
        connection.disconnect();
        return new JSONObject(new String(data.toByteArray(), StandardCharsets.UTF_8));
    }

    /** The host's answer: the result of an accepted transaction, else its reason in the dialog. */
    private void finishWith(JSONObject answer) {
        if (answer == null) {
            refuse("Micro-ATM host not reachable");
        } else if (!answer.optBoolean("status")) {
            refuse(answer.optString("message", "Transaction declined"));
        } else if (!isFinishing()) {
            String number = card.get("CARDNUMBER");
            Intent result = new Intent();
            result.putExtra("TRANS_STATUS", true);
            result.putExtra("MESSAGE", answer.optString("message"));
            result.putExtra("TRANS_AMOUNT", answer.optDouble("amount", 0));
            result.putExtra("BALANCE_AMOUNT", answer.optDouble("balance", 0));
            result.putExtra("RRN", answer.optString("rrn"));
            result.putExtra("TRANS_TYPE", type == 2 ? "CASH WITHDRAWAL" : "BALANCE ENQUIRY");
            result.putExtra("TYPE", type);
            result.putExtra("FP_TRANS_ID", answer.optString("transactionId"));
            result.putExtra("TXN_ID", txnId);
            result.putExtra("CARD_NAME", number.length() > 4
                    ? number.substring(0, number.length() - 4).replaceAll(".", "X") + number.substring(number.length() - 4) : number);
            result.putExtra("CARD_TYPE", answer.optString("cardType"));
            result.putExtra("TERMINAL_ID", terminalId == null ? "" : terminalId);
            result.putExtra("BANK_NAME", answer.optString("bankName"));
            setResult(RESULT_OK, result);
            finish();
        }
    }

    @Override
    public void onError(int code) {
        refuse("Swiper error " + code);
    }

    @Override
    public void onOperationTimeout() {
        refuse("No card read in time");
    }

    @Override
    public void onOperationCanceled() {
        refuse("Cancelled on the swiper");
    }

    @Override
    public void onCardReadRefused() {
        refuse("Card read refused");
    }

    @Override
    public void onConnectFailed() {
        refuse("Swiper not connected");
    }

    @Override
    public void onConnectTimeout() {
        refuse("Swiper not connected");
    }

    @Override
    public void onDisconnected() {
        refuse("Swiper disconnected");
    }

    @Override
    public void onBusy() {
        refuse("Swiper not ready");
    }

    @Override
    public void onConnected() {
    }

    @Override
    public void onConnecting() {
    }

    @Override
    public void onCardTypeDetected(CardType cardType) {
    }

    @Override
    public void onComplete() {
    }

    @Override
    public void onDeviceInfo(Map<String, String> map) {
    }

    @Override
    public void onScanSuccess(List<DeviceInfo2> list) {
    }

    @Override
    public void onInfo(String str) {
    }

    @Override
    public void onMessage(String str) {
    }

    @Override
    public void onNotReady() {
    }

    @Override
    public void onPinRequired() {
    }

    /** Also the listener's onStart, which garteto never calls. */
    @Override
    public void onStart() {
        super.onStart();
    }

    /** Also the listener's onStop, which garteto never calls. */
    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onTransResult(String str) {
    }

    @Override
    public void onScanOver() {
    }

    @Override
    public void onESignature(String str) {
    }

    /** AMOUNT as a positive number. */
    private static boolean isPositive(String amount) {
        try {
            return new BigDecimal(amount.trim()).signum() > 0;
        } catch (NumberFormatException | NullPointerException e) {
            return false;
        }
    }

    private static boolean isEmpty(String s) {
        return s == null || s.trim().isEmpty();
    }
}
