/*
 * Cordova plugin that lets JavaScript start card payments on a Bluetooth terminal. When loaded, it
 * asks for Bluetooth to be turned on and requests permission to write external storage. For the
 * withdraw and enquiry actions, execute picks a bonded device whose name starts with C-ME, checks
 * or starts merchant account activation, and opens PaymentTransactionActivity with the payment
 * details as extras. onActivityResult turns the activity's reply into a JSON object with a status
 * field. It sends that object through the CallbackContext saved by the last execute call,
 * answering only with success results.
 */
package unnamed;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.Toast;

import com.raltevan.sdk.auth.AccountValidator;
import com.raltevan.sdk.payment.PaymentInitialization;
import com.raltevan.sdk.vo.response.LoginResponse;
import com.services.rnfi.PaymentTransactionActivity;

import java.util.Set;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PayswiftPlugin extends CordovaPlugin {
    private static String ClientId;
    /**
     * Both request codes here are 1 but belong to different dialogs: the Bluetooth enable request
     * and the storage permission request.
     */
    private static final int REQUEST_ENABLE_BT = 1;
    private static final int REQUEST_CODE_WRITE_EXTERNAL_STORAGE_PERMISSION = 1;
    private Set<BluetoothDevice> pairedDevices;
    public static final String TAG = "Payswift Plugin";
    public static Context mContext;
    public CallbackContext callback = null;
    public static PluginResult mPluginResult;
    public static Activity mActivity;

    private Spinner pairedSpinnerSelectProvider;
    private Spinner spn_payment_mode;
    private Button cashBtn;
    private Button btn_vasSale;
    private Button getdeviceserialnumber;
    private Button trxnstatus;
    private String selectedUSBDevice;
    private String device_MAC_Add;
    private String deviceName1;
    private String deviceType;
    private String ipandport;
    String MERCHANTAPIKEY;
    String PARTNERAPIKEY;
    String responsecode;
    private BluetoothAdapter mBluetoothAdapter;
    private BluetoothAdapter mmBluetoothAdapter;
    private boolean bluetoothOnFlag;
    /**
     * Set by getBlueToothSpinnerList and passed to the payment activity; it is null until a C-ME
     * device is found and is reset to null while the adapter is off.
     */
    private String deviceMACAddress = null;
    private String deviceName = null;

    private int writeExternalStoragePermission;

    private PaymentInitialization initialization;
    private boolean checkFlag;


    /**
     * These hold the error code and message from the last cancelled payment reply, and keep them
     * after that reply has been sent.
     */
    private String payerrorcode = "";
    private String payerrormsg = "";


    @Override
    public void initialize(final CordovaInterface cordova, CordovaWebView webView) {
        super.initialize(cordova, webView);
        Log.d("Payswift Plugin", "Init TestPlugin");
        Log.d("Payswift Plugin", "Init TestPlugin");

        enablebluetooth();
        writeExternalStoragePermission = ContextCompat.checkSelfPermission(cordova.getActivity().getApplicationContext(),
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The permission is requested only when not yet granted; the user's answer is not read
        // here, so initialize returns before the user responds.
        if (writeExternalStoragePermission != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(cordova.getActivity(),
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_CODE_WRITE_EXTERNAL_STORAGE_PERMISSION);
            Log.v(TAG, "PERMISSION NOT SETT");
        } else {
            Log.v(TAG, "PERMISSION  SETT");
        }
    }

    /**
     * With no adapter it only shows a toast; with a disabled adapter it opens the system enable
     * dialog, whose result is not awaited.
     */
    private void enablebluetooth() {
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (mBluetoothAdapter == null) {
            // Device does not support Bluetooth
            Toast.makeText(webView.getContext(), "Bluetooth not supported.", Toast.LENGTH_LONG).show();
        } else if (!mBluetoothAdapter.isEnabled()) {
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            cordova.getActivity().startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
        }
    }

    /**
     * Passed to accountActivation. A message with what 1018 carries a LoginResponse whose message
     * is toasted; 1019 and -1 carry a plain string that is toasted; other codes are ignored.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The 1018 test stands outside the following if/else chain, but the codes differ, so
            // at most one toast appears per message.
            if (msg.what == 1018) {
                LoginResponse result = (LoginResponse) msg.obj;
                Toast.makeText(webView.getContext(), "" + result.getResponseMessage(), Toast.LENGTH_LONG).show();

            }
            if (msg.what == 1019) {
                Toast.makeText(webView.getContext(), (String) msg.obj, Toast.LENGTH_SHORT).show();
            } else if (msg.what == -1) {
                String resultMessage = (String) msg.obj;
                Toast.makeText(webView.getContext(), resultMessage, Toast.LENGTH_LONG).show();
            }
        }

        ;
    };

    /**
     * Requires a Bluetooth adapter, because getDefaultAdapter returns null on hardware without one
     * and isEnabled would then throw. With the adapter off, both fields are cleared. Otherwise
     * they change only on a match, so values from an earlier call remain when no C-ME device is
     * bonded now.
     */
    private void getBlueToothSpinnerList() {

        mmBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (!mmBluetoothAdapter.isEnabled()) {
            deviceName = null;
            deviceMACAddress = null;
        } else {
            pairedDevices = mmBluetoothAdapter.getBondedDevices();
            // Every bonded device is checked, and the last match in the set's iteration order
            // wins.
            for (BluetoothDevice device : pairedDevices) {
                deviceName1 = device.getName();
                // startsWith is case-sensitive, so only names beginning exactly with C-ME match.
                if (deviceName1.startsWith("C-ME")) {
                    deviceName = device.getName();
                    deviceMACAddress = device.getAddress();
                }
            }
        }
    }

    /**
     * This method may be used to invoke the sdk methods directly through the javascript call.
     *
     * @param action          String
     * @param args            JSONArray
     * @param callbackContext CallbackContext
     * @return
     * @throws JSONException
     */
    @Override
    public boolean execute(final String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        // Returning false makes Cordova answer the JavaScript call with an invalid action error.
        if (action == null) {
            return false;
        }
        // Overwritten on every call, so the activity reply goes to the latest JavaScript call, and
        // an earlier pending call gets no answer.
        this.callback = callbackContext;

        if (action.equals("withdraw")) {
            getBlueToothSpinnerList();
            // With no C-ME device found, it shows a toast and returns false, so JavaScript gets an
            // invalid action error instead of a status object.
            if (deviceName == null || deviceMACAddress == null) {

                Toast.makeText(cordova.getActivity().getApplicationContext(), "Device is not paired.", Toast.LENGTH_SHORT).show();
                return false;
            }

            // Read outside the try, so a missing first argument throws JSONException out of
            // execute instead of producing the status 2 object.
            String jsonResult = args.getString(0);

            try {

                // getString and getInt throw JSONException for a missing key, which the catch
                // below turns into status 2. The payload needs PARTNERAPIKEY, MERCHANTAPIKEY,
                // merchantRefNo, deviceCommMode readable as an int, paymentType, amount and
                // cashbackamount.
                JSONObject jsonObject = new JSONObject(jsonResult);
                PARTNERAPIKEY = jsonObject.getString("PARTNERAPIKEY");
                MERCHANTAPIKEY = jsonObject.getString("MERCHANTAPIKEY");

                AccountValidator accountValidator = new AccountValidator(cordova.getActivity().getApplicationContext());

                // Activation is tried only when the stored account is not yet activated, and then
                // both keys must be exactly 12 characters. Its outcome reaches handler as
                // messages, and the code below continues without checking it.
                if (!accountValidator.isAccountActivated()) {
                    //If Merchant id is available on user input then make an account activation call
                    if (MERCHANTAPIKEY == null || PARTNERAPIKEY == null) {
                        Toast.makeText(webView.getContext(), "Merchant ID is Not Available", Toast.LENGTH_SHORT).show();
                        return false;
                    } else if (MERCHANTAPIKEY.length() != 12 || PARTNERAPIKEY.length() != 12) {
                        Toast.makeText(webView.getContext(), "INVALID Merchant ID", Toast.LENGTH_SHORT).show();
                        return false;
                    } else {
                        try {
                            accountValidator.accountActivation(handler, MERCHANTAPIKEY, PARTNERAPIKEY);
                        } catch (RuntimeException e) {
                            // A runtime failure in activation is only printed, and the payment
                            // activity still opens.
                            e.printStackTrace();
                        }
                    }
                }

                Log.v("MERCHNATREF", "MERCHNATREF" + jsonObject.getString("merchantRefNo"));

                String BluetoothMacAddress = null;
                Intent intentRequestSale = new Intent(
                        cordova.getActivity(),
                        PaymentTransactionActivity.class);
                BluetoothMacAddress = deviceMACAddress;

                // The extra names differ from the JSON keys: merchantRefNo becomes referanceno,
                // cashbackamount becomes cashBackAmount, and deviceCommMode becomes
                // transactionmode.
                intentRequestSale.putExtra("macAddress", BluetoothMacAddress);
                intentRequestSale.putExtra("devicename", deviceName);
                intentRequestSale.putExtra("transactionmode", jsonObject.getInt("deviceCommMode"));
                intentRequestSale.putExtra("paymentType", jsonObject.getString("paymentType"));
                intentRequestSale.putExtra("referanceno", jsonObject.getString("merchantRefNo"));
                intentRequestSale.putExtra("amount", jsonObject.getString("amount"));
                intentRequestSale.putExtra("cashBackAmount", jsonObject.getString("cashbackamount"));

                // resolveActivity returns null when nothing can handle the intent; that case is
                // answered with status 2 before startActivityForResult could throw
                // ActivityNotFoundException.
                if (intentRequestSale.resolveActivity(cordova.getActivity().getPackageManager()) != null) {
                    // Routes the reply to this plugin; request code 2 marks a withdraw, and
                    // onActivityResult branches on it.
                    cordova.setActivityResultCallback(this);
                    cordova.getActivity().startActivityForResult(intentRequestSale, 2);
                } else {
                    JSONObject result = new JSONObject();
                    result.put("status", "2");
                    result.put("value", "Something went Wrong, Please Retry!");
                    result.put("response", "");
                    // Even this failure is sent as a success result, so JavaScript must read
                    // status to see that it failed.
                    this.callback.success(result);

                }

            } catch (Throwable throwable) {
                // Any error after the first argument is read, JSON errors included, is sent back
                // as a success result with status 2 and the Throwable under response.
                JSONObject result = new JSONObject();
                result.put("status", "2");
                result.put("value", "Problem in Service, Please Retry!");
                result.put("response", throwable);
                this.callback.success(result);

            }
            // True tells Cordova the action was handled; the answer arrives later through
            // callback.
            return true;

        } else if (action.equals("enquiry")) {


            // Same flow as withdraw, except that the merchant reference is not logged and request
            // code 1 is used.
            getBlueToothSpinnerList();
            if (deviceName == null || deviceMACAddress == null) {

                Toast.makeText(cordova.getActivity().getApplicationContext(), "Device is not paired.", Toast.LENGTH_SHORT).show();
                return false;
            }

            String jsonResult = args.getString(0);

            try {

                JSONObject jsonObject = new JSONObject(jsonResult);
                PARTNERAPIKEY = jsonObject.getString("PARTNERAPIKEY");
                MERCHANTAPIKEY = jsonObject.getString("MERCHANTAPIKEY");
                AccountValidator accountValidator = new AccountValidator(cordova.getActivity().getApplicationContext());

                if (!accountValidator.isAccountActivated()) {
                    //If Merchant id is available on user input then make an account activation call
                    if (MERCHANTAPIKEY == null || PARTNERAPIKEY == null) {
                        Toast.makeText(webView.getContext(), "Merchant ID is Not Available", Toast.LENGTH_SHORT).show();
                        return false;
                    } else if (MERCHANTAPIKEY.length() != 12 || PARTNERAPIKEY.length() != 12) {
                        Toast.makeText(webView.getContext(), "INVALID Merchant ID", Toast.LENGTH_SHORT).show();
                        return false;
                    } else {
                        try {
                            accountValidator.accountActivation(handler, MERCHANTAPIKEY, PARTNERAPIKEY);
                        } catch (RuntimeException e) {
                            e.printStackTrace();
                        }
                    }
                }


                String BluetoothMacAddress = null;
                Intent intentsale = new Intent(
                        cordova.getActivity(),
                        PaymentTransactionActivity.class);
                BluetoothMacAddress = deviceMACAddress;
                intentsale.putExtra("macAddress", BluetoothMacAddress);
                intentsale.putExtra("devicename", deviceName);
                intentsale.putExtra("transactionmode", jsonObject.getInt("deviceCommMode"));
                intentsale.putExtra("paymentType", jsonObject.getString("paymentType"));
                intentsale.putExtra("referanceno", jsonObject.getString("merchantRefNo"));
                intentsale.putExtra("amount", jsonObject.getString("amount"));
                intentsale.putExtra("cashBackAmount", jsonObject.getString("cashbackamount"));

                if (intentsale.resolveActivity(cordova.getActivity().getPackageManager()) != null) {
                    cordova.setActivityResultCallback(this);
                    cordova.getActivity().startActivityForResult(intentsale, 1);
                } else {
                    JSONObject result = new JSONObject();
                    result.put("status", "2");
                    result.put("value", "Something went Wrong, Please Retry!");
                    result.put("response", "");
                    this.callback.success(result);
                }

            } catch (Throwable throwable) {
                JSONObject result = new JSONObject();
                result.put("status", "2");
                result.put("value", "Problem in Service, Please Retry!");
                result.put("response", throwable);
                this.callback.success(result);

            }
            return true;

        } else if (action.equals("transactionstatus")) {


        }

        // Unrecognised actions also return true, so Cordova reports no invalid action and the
        // callback gets no answer.
        return true;
    }

    String response = null;

    @Override
    public void onActivityResult(int requestCode,
                                 int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 is an enquiry and 2 a withdraw. A RESULT_OK reply with a data extra gives
        // status 1 with the data and responseMsg extras; without that extra it gives status 0.
        if (data != null && resultCode == Activity.RESULT_OK && requestCode == 1) {
            if (data.hasExtra("data")) {
                String message1 = data.getStringExtra("data");
                String responseMsg = data.getStringExtra("responseMsg");
                Log.v("tt", "SUCC" + message1);
                JSONObject result = new JSONObject();
                try {
                    result.put("status", "1");
                    result.put("value", "Successfull");
                    result.put("response", message1);
                    result.put("responseMsg", responseMsg);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                this.callback.success(result);
            } else {
                JSONObject result = new JSONObject();
                try {
                    result.put("status", "0");
                    result.put("value", "Error found, Please retry");
                    result.put("response", "");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                this.callback.success(result);
            }
        }
        else if (data != null && resultCode == Activity.RESULT_OK && requestCode == 2) {
            if (data.hasExtra("data")) {
                String message2 = data.getStringExtra("data");
                String responseMsg = data.getStringExtra("responseMsg");
                Log.v("tt", "SUCC" + message2);
                JSONObject result = new JSONObject();
                try {
                    result.put("status", "1");
                    result.put("value", "Successfull");
                    result.put("response", message2);
                    result.put("responseMsg", responseMsg);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                this.callback.success(result);
            } else {
                JSONObject result = new JSONObject();
                try {
                    result.put("status", "0");
                    result.put("value", "Error found, Please retry");
                    result.put("response", "");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                this.callback.success(result);
            }
        }
        else if (data != null && resultCode == Activity.RESULT_CANCELED && requestCode == 2) {
            // A cancelled reply is answered only when it carries payerrorcode, as status 0 with
            // the error message and code; without that extra the callback is left unanswered.
            if (data.hasExtra("payerrorcode")) {
                payerrorcode = data.getStringExtra("payerrorcode");
                payerrormsg = data.getStringExtra("payerrormsg");
                JSONObject result = new JSONObject();
                try {
                    result.put("status", "0");
                    result.put("value", payerrormsg);
                    result.put("errorcode", payerrorcode);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                this.callback.success(result);
            }
        } else if (data != null && resultCode == Activity.RESULT_CANCELED && requestCode == 1) {
            if (data.hasExtra("payerrorcode")) {
                payerrorcode = data.getStringExtra("payerrorcode");
                payerrormsg = data.getStringExtra("payerrormsg");
                JSONObject result = new JSONObject();
                try {
                    result.put("status", "0");
                    result.put("value", payerrormsg);
                    result.put("errorcode", payerrorcode);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                this.callback.success(result);
            }

        } else {
            // Reached when data is null, or for any other result or request code, so even a
            // RESULT_OK reply without an intent is reported as TRANSACTION CANCELED with status 0.
            JSONObject result = new JSONObject();
            try {
                result.put("status", "0");
                result.put("value", "TRANSACTION CANCELED.");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            this.callback.success(result);
        }
    }
}
