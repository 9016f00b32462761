/*
 * Bridges JavaScript calls from a Cordova app to a payment SDK's activities and returns each
 * outcome as a JSON object with "status", "value" and "response". execute handles four actions.
 * "update" opens either a parameter-file download for a stored Bluetooth device or a
 * device-pairing screen. "withdraw", "enquiry" and "transactionstatus" build a request body and a
 * header from a JSON argument, encrypt each one, and start MainTransactionActivity for a result.
 * execute stores the callback and the body encryption key in fields, and onActivityResult later
 * reads them to decrypt or relay the result by request code. Every reply goes through
 * callback.success, with status "1" on success, "0" when the returned result reports an error or
 * lacks device details, and "2" when building or launching fails or the activity does not return
 * RESULT_OK.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import com.finopaytech.finosdk.activity.DeviceSettingActivity;
import com.finopaytech.finosdk.activity.EmvFileDownloadActivity;
import com.finopaytech.finosdk.activity.MainTransactionActivity;
import com.finopaytech.finosdk.encryption.AES_BC;
import com.finopaytech.finosdk.helpers.FinoApplication;
import com.finopaytech.finosdk.helpers.Utils;
import com.finopaytech.finosdk.models.ErrorSingletone;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One plugin instance serves every action, so the instance fields below carry state from an
 * execute call to the onActivityResult call that answers it.
 */
public class FinoPlugin extends CordovaPlugin {
    public static final String TAG = "Fino Plugin";


    public static Context mContext;
    public static Activity mActivity;


    private static String ClientId;

    public static PluginResult mPluginResult;

    /**
     * Body encryption key from the most recent withdraw, enquiry or transactionstatus call.
     * onActivityResult decrypts ClientResponse with it, so a newer call made before an older
     * result arrives changes the key used for that older result.
     */
    String globalencryptionkey;

    String responsecode;
    /**
     * Last raw string taken from a returned intent (ClientResponse, ErrorDtls or
     * DeviceConnectionDtls). Each result overwrites it.
     */
    String response;


    /**
     * Context of the latest execute call. Replies sent later from onActivityResult go to whichever
     * context this holds at that moment, not necessarily the one that started the activity.
     */
    public  CallbackContext callback = null;

    @Override
    public void initialize(CordovaInterface cordova, CordovaWebView webView) {
        super.initialize(cordova, webView);
        // Sets up the SDK helper with the application context rather than the activity before any
        // action is handled here.
        FinoApplication.init(cordova.getActivity().getApplicationContext());
        Log.d(TAG, "Init TestPlugin");
    }

    /**
     * Each action is matched by its own if. Because the strings differ, at most one branch runs
     * per call. Every non-null action returns true, including one that no branch matches, so only
     * a null action is reported as unhandled.
     */
    @Override
    public boolean execute(final String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        if (action != null) {
            // Stored before branching so that both immediate failure replies and later activity
            // results reach this call's callback.
            this.callback = callbackContext;
            String name = "";
            String address = "";

            if (action.equals("update")) {

                // Device details come from the private "BTConnection" preferences. A missing key
                // yields "0".
                SharedPreferences bluetoothdtls = this.cordova.getActivity().getSharedPreferences("BTConnection",Context.MODE_PRIVATE);

                address =  bluetoothdtls.getString("BT_NONPIN_ADDRESS", "0");
                name = bluetoothdtls.getString("BT_NONPIN_NAME", "0");

                try {
                    // Any stored address other than "0" (compared ignoring case) leads to the
                    // download screen. The default "0" leads to pairing.
                    if(address!= null && address.length()>= 0 && !address.equalsIgnoreCase("0") ){

                        Context context = this.cordova.getActivity().getApplicationContext();
                        // Started with startActivity rather than for a result, so onActivityResult
                        // is not reached from this path and this branch sends no reply.
                        Intent downloadFileTransactionIntent = new Intent(context, EmvFileDownloadActivity.class);

                        downloadFileTransactionIntent.putExtra("isParamFileDownload", true);
                        downloadFileTransactionIntent.putExtra("name", name);
                        downloadFileTransactionIntent.putExtra("address", address);
                        this.cordova.getActivity().startActivity(downloadFileTransactionIntent);
                    }
                    else{
                        Context context = this.cordova.getActivity().getApplicationContext();
                        // With no stored address, the pairing screen opens with IS_PAIR_DEVICE set
                        // and request code 4, and onActivityResult turns its result into the
                        // device reply.
                        Intent downloadFileTransactionIntent = new Intent(context, DeviceSettingActivity.class);

                        downloadFileTransactionIntent.putExtra("IS_PAIR_DEVICE", true);
                        // check whether the incoming intent can be handled, if it can start an activity
                        if (downloadFileTransactionIntent.resolveActivity(this.cordova.getActivity().getPackageManager()) != null) {
                            // Registering this plugin first makes Cordova route the activity
                            // result back to this instance's onActivityResult.
                            this.cordova.setActivityResultCallback(this);
                            this.cordova.getActivity().startActivityForResult(downloadFileTransactionIntent, 4);
                        } else {
                            // No activity resolves the pairing intent, so status 2 is sent at
                            // once.
                            JSONObject mainObj = new JSONObject();
                            mainObj.put("status", "2");
                            mainObj.put("value", "Something went Wrong, Please Retry!");
                            mainObj.put("response", "");
                            callback.success(mainObj);
                        }

                    }
                }
                catch (Exception e){
                    // Any exception while reading preferences or launching in the update branch
                    // ends here as status 2 with an empty response.
                    JSONObject mainObj = new JSONObject();
                    mainObj.put("status", "2");
                    mainObj.put("value", "Problem in Service, Please Retry!");
                    mainObj.put("response", "");
                    callback.success(mainObj);
                }
            }
            if(action.equals("withdraw")) {

                // The first argument is JSON text. It is read outside the try, so a missing
                // argument throws JSONException out of execute instead of producing a status
                // reply.
                String res = (String) args.getString(0);

                try {
                    JSONObject jsonObj = new JSONObject(res);
                    // A missing encryptionkey throws here, and a missing MerchantId or SERVICEID
                    // throws in the log lines below. Either way the outer catch sends a status 2
                    // reply.
                    globalencryptionkey = jsonObj.getString("encryptionkey");
                    Log.v(TAG, "Vibes No Inte1"+jsonObj.getString("MerchantId"));
                    Log.v(TAG, "Vibes No Inte2"+jsonObj.getString("SERVICEID"));
                    JSONObject bodyObj = new JSONObject();
                    String requestData = "";
                    // Any exception inside this block, such as a missing RETURNURL, Amount or
                    // ClientRefID, is swallowed. requestData then stays the empty string, and that
                    // empty string is still passed to the activity.
                    try {
                        bodyObj.put("MerchantId", jsonObj.getString("MerchantId"));
                        bodyObj.put("SERVICEID", jsonObj.getString("SERVICEID"));
                        bodyObj.put("RETURNURL", jsonObj.getString("RETURNURL"));
                        bodyObj.put("Version", jsonObj.getString("Version"));
                        bodyObj.put("Amount", jsonObj.getString("Amount"));
                        bodyObj.put("ClientRefID", jsonObj.getString("ClientRefID"));
                        // The encrypted body has its newlines handled by replaceNewLine before use
                        // as an extra. onActivityResult applies the same replaceNewLine step to
                        // ClientResponse before decrypting it.
                        requestData = Utils.replaceNewLine(AES_BC.getInstance().encryptEncode(bodyObj.toString(), jsonObj.getString("encryptionkey")));
                    } catch (Exception e) {
                        //Error in creating JSON
                    }


                    JSONObject bodyhdr = new JSONObject();
                    String requestHeaderData = "";
                    // Only JSONException is caught here. A missing AuthKey, ClientId or
                    // encryptionheaderkey leaves requestHeaderData empty, while any other failure
                    // during header encryption reaches the outer Throwable handler.
                    try {
                        bodyhdr.put("AuthKey", jsonObj.getString("AuthKey"));
                        bodyhdr.put("ClientId", jsonObj.getString("ClientId"));
                        requestHeaderData = Utils.replaceNewLine(AES_BC.getInstance().encryptEncode(bodyhdr.toString(), jsonObj.getString("encryptionheaderkey")));

                    } catch (JSONException e) {
                        //Error in creating JSON
                    }

                    Log.v(TAG, "Vibes No Intent available to handle action");

                    Context context = this.cordova.getActivity().getApplicationContext();
                    Intent menuIntent = new Intent(context, MainTransactionActivity.class);
                    // RequestData and HeaderData carry the two encrypted strings. ReturnTime is
                    // the integer 5 in all three transaction actions.
                    menuIntent.putExtra("RequestData",requestData);
                    menuIntent.putExtra("HeaderData",requestHeaderData);
                    menuIntent.putExtra("ReturnTime", 5);
                    Log.v(TAG, "MorphoPlugin call activity:" + this.cordova.getActivity());
                    PackageManager manager = this.cordova.getActivity().getPackageManager();
                    Log.v(TAG, "RDservice Capture Package Name:2");
                    // If no installed activity resolves the intent, status 2 is sent immediately
                    // and onActivityResult plays no part.
                    if (menuIntent.resolveActivity(manager) != null) {
                        Log.v(TAG, "RDservice Capture Package Name:2");
                        this.cordova.setActivityResultCallback(this);
                        // Request code 1 marks a withdraw result. enquiry uses 2 and
                        // transactionstatus uses 3, and onActivityResult handles all three alike.
                        this.cordova.getActivity().startActivityForResult(menuIntent, 1);
                    } else {
                        Log.v(TAG, "No Intent available to handle action");
                        JSONObject mainObj = new JSONObject();
                        mainObj.put("status", "2");
                        mainObj.put("value", "Something went Wrong, Please Retry!");
                        mainObj.put("response", "");
                        callback.success(mainObj);
                    }

                } catch (Throwable t) {
                    // Catching Throwable turns errors as well as exceptions into a status 2 reply,
                    // with the caught Throwable object itself stored under response.
                    JSONObject mainObj = new JSONObject();
                    mainObj.put("status", "2");
                    mainObj.put("value", "Problem in Service, Please Retry!");
                    mainObj.put("response", t);
                    callback.success(mainObj);
                }
            }
            // Builds the same request as withdraw but without the log lines. A missing MerchantId
            // or SERVICEID therefore only empties requestData instead of triggering the status 2
            // reply.
            if (action.equals("enquiry")) {
                String res = (String) args.getString(0);
                try {
                    JSONObject jsonObj = new JSONObject(res);
                    // encryptionkey is read before anything else, so its absence goes straight to
                    // the Throwable handler.
                    globalencryptionkey = jsonObj.getString("encryptionkey");
                    JSONObject bodyObj = new JSONObject();
                    String requestData = "";
                    try {
                        bodyObj.put("MerchantId", jsonObj.getString("MerchantId"));
                        bodyObj.put("SERVICEID", jsonObj.getString("SERVICEID"));
                        bodyObj.put("RETURNURL", jsonObj.getString("RETURNURL"));
                        bodyObj.put("Version", jsonObj.getString("Version"));
                        bodyObj.put("Amount", jsonObj.getString("Amount"));
                        bodyObj.put("ClientRefID", jsonObj.getString("ClientRefID"));
                        requestData = Utils.replaceNewLine(AES_BC.getInstance().encryptEncode(bodyObj.toString(), jsonObj.getString("encryptionkey")));
                    } catch (Exception e) {
                        //Error in creating JSON
                    }


                    JSONObject bodyhdr = new JSONObject();
                    String requestHeaderData = "";
                    try {
                        bodyhdr.put("AuthKey", jsonObj.getString("AuthKey"));
                        bodyhdr.put("ClientId", jsonObj.getString("ClientId"));
                        requestHeaderData = Utils.replaceNewLine(AES_BC.getInstance().encryptEncode(bodyhdr.toString(), jsonObj.getString("encryptionheaderkey")));

                    } catch (JSONException e) {
                        //Error in creating JSON
                    }
                    Context context = this.cordova.getActivity().getApplicationContext();
                    Intent menuIntent = new Intent(context, MainTransactionActivity.class);
                    menuIntent.putExtra("RequestData", requestData);
                    menuIntent.putExtra("HeaderData", requestHeaderData);
                    menuIntent.putExtra("ReturnTime", 5);
                    if (menuIntent.resolveActivity(this.cordova.getActivity().getPackageManager()) != null) {
                        this.cordova.setActivityResultCallback(this);
                        // Request code 2 routes the result to the enquiry branch of
                        // onActivityResult.
                        this.cordova.getActivity().startActivityForResult(menuIntent, 2);
                    } else {
                        JSONObject mainObj = new JSONObject();
                        mainObj.put("status", "2");
                        mainObj.put("value", "Something went Wrong, Please Retry!");
                        mainObj.put("response", "");
                        callback.success(mainObj);
                    }


                } catch (Throwable t) {
                    JSONObject mainObj = new JSONObject();
                    mainObj.put("status", "2");
                    mainObj.put("value", "Problem in Service, Please Retry!");
                    mainObj.put("response", t);
                    callback.success(mainObj);
                }
            }
            // Same request as enquiry except that Amount is fixed at "0", so the caller's JSON
            // needs no Amount key. Results return under request code 3.
            if (action.equals("transactionstatus")) {
                String res = (String) args.getString(0);
                try {
                    JSONObject jsonObj = new JSONObject(res);
                    globalencryptionkey = jsonObj.getString("encryptionkey");
                    JSONObject bodyObj = new JSONObject();
                    String requestData = "";
                    try {
                        bodyObj.put("MerchantId", jsonObj.getString("MerchantId"));
                        bodyObj.put("SERVICEID", jsonObj.getString("SERVICEID"));
                        bodyObj.put("RETURNURL", jsonObj.getString("RETURNURL"));
                        bodyObj.put("Version", jsonObj.getString("Version"));
                        // Hard-coded "0" replaces the caller's Amount for status queries.
                        bodyObj.put("Amount", "0");
                        bodyObj.put("ClientRefID", jsonObj.getString("ClientRefID"));
                        requestData = Utils.replaceNewLine(AES_BC.getInstance().encryptEncode(bodyObj.toString(), jsonObj.getString("encryptionkey")));
                    } catch (Exception e) {
                        //Error in creating JSON
                    }


                    JSONObject bodyhdr = new JSONObject();
                    String requestHeaderData = "";
                    try {
                        bodyhdr.put("AuthKey", jsonObj.getString("AuthKey"));
                        bodyhdr.put("ClientId", jsonObj.getString("ClientId"));
                        requestHeaderData = Utils.replaceNewLine(AES_BC.getInstance().encryptEncode(bodyhdr.toString(), jsonObj.getString("encryptionheaderkey")));

                    } catch (JSONException e) {
                        //Error in creating JSON
                    }
                    Context context = this.cordova.getActivity().getApplicationContext();
                    Intent menuIntent = new Intent(context, MainTransactionActivity.class);
                    menuIntent.putExtra("RequestData", requestData);
                    menuIntent.putExtra("HeaderData", requestHeaderData);
                    menuIntent.putExtra("ReturnTime", 5);
                    if (menuIntent.resolveActivity(this.cordova.getActivity().getPackageManager()) != null) {
                        this.cordova.setActivityResultCallback(this);
                        this.cordova.getActivity().startActivityForResult(menuIntent, 3);
                    } else {
                        JSONObject mainObj = new JSONObject();
                        mainObj.put("status", "2");
                        mainObj.put("value", "Something went Wrong, Please Retry!");
                        mainObj.put("response", "");
                        callback.success(mainObj);
                    }
                } catch (Throwable t) {
                    JSONObject mainObj = new JSONObject();
                    mainObj.put("status", "2");
                    mainObj.put("value", "Problem in Service, Please Retry!");
                    mainObj.put("response", t);
                    callback.success(mainObj);
                }
            }


            //If we return true the JavaScript plugin local function is notified that the
            //action was handled
            return true;
        }
        //Return false if this plugin cannot handle the action
        return false;

    }

    /**
     * Dispatches on request code. Codes 1 to 3 share one handling and code 4 handles pairing. A
     * result that is not RESULT_OK, one with a null intent for codes 1 to 3, or one with any other
     * code gets the status 2 reply at the end.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (intent != null & resultCode == Activity.RESULT_OK && requestCode == 1) {

            // Logs each extra's key with the class name of its value, not the value itself, for
            // example "ClientResponse (java.lang.String)".
            Bundle bundle = intent.getExtras();
            if(bundle!= null){
                for (String key : bundle.keySet()) {
                    Object value = bundle.get(key);
                    Log.v(TAG, String.format("%s (%s)", key,
                            value == null ? "null" : value.getClass().getName()));
                }
            }
            Bundle extras = intent.getExtras();
            // ClientResponse is checked before ErrorDtls, so an intent carrying both is reported
            // as a success. With neither extra no reply is sent, though getFreshInstance below
            // still runs.
            if (intent.hasExtra("ClientResponse")) {
                response = intent.getStringExtra("ClientResponse");
                // The returned text goes through replaceNewLine and is decrypted with the key
                // stored by execute. The decrypted text becomes response with status 1.
                String Url = AES_BC.getInstance().decryptDecode(Utils.replaceNewLine(response), globalencryptionkey);
                JSONObject mainObj = new JSONObject();
                try {
                    mainObj.put("status", "1");
                    mainObj.put("value", "Successfull");
                    mainObj.put("response", Url);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                callback.success(mainObj);
            }else if (intent.hasExtra("ErrorDtls")) {
                response = intent.getStringExtra("ErrorDtls");
                Log.v(TAG, "FinoPlugin after bundle Error Response:"+ response);
                JSONObject mainObj = new JSONObject();
                // A non-empty ErrorDtls is split on "|". Its first part becomes value and the
                // whole string stays in response: "E1|Timeout" gives value "E1" and response
                // "E1|Timeout". A string without "|" gives the whole string as value.
                if(!response.equalsIgnoreCase("")){
                    String[] arrSplit = response.split("\\|");
                    try {
                        mainObj.put("status", "0");
                        mainObj.put("value", arrSplit[0]);
                        mainObj.put("response", response);
                    } catch (JSONException e) {
                    }
                }
                else{
                    // An empty ErrorDtls gets a fixed retry message and an empty response.
                    try {
                        mainObj.put("status", "0");
                        mainObj.put("value", "Error found, Please retry");
                        mainObj.put("response", "");
                    } catch (JSONException e) {
                    }
                }


                callback.success(mainObj);
            }
            // Runs after every RESULT_OK result with an intent for this code, whether or not a
            // reply was sent above.
            ErrorSingletone.getFreshInstance();
        }
        else if (intent != null & resultCode == Activity.RESULT_OK && requestCode == 2) {

            // Enquiry results (code 2) repeat the code 1 handling line for line, and so does code
            // 3, so a change to one of these branches needs the same change in the other two.
            Bundle bundle = intent.getExtras();
            if(bundle!= null){
                for (String key : bundle.keySet()) {
                    Object value = bundle.get(key);
                    Log.v(TAG, String.format("%s (%s)", key,
                            value == null ? "null" : value.getClass().getName()));
                }
            }
            Bundle extras = intent.getExtras();
            if (intent.hasExtra("ClientResponse")) {
                response = intent.getStringExtra("ClientResponse");
                String Url = AES_BC.getInstance().decryptDecode(Utils.replaceNewLine(response), globalencryptionkey);
                JSONObject mainObj = new JSONObject();
                try {
                    mainObj.put("status", "1");
                    mainObj.put("value", "Successfull");
                    mainObj.put("response", Url);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                callback.success(mainObj);
            }else if (intent.hasExtra("ErrorDtls")) {
                response = intent.getStringExtra("ErrorDtls");
                Log.v(TAG, "FinoPlugin after bundle Error Response:"+ response);
                JSONObject mainObj = new JSONObject();
                if(!response.equalsIgnoreCase("")){
                    String[] arrSplit = response.split("\\|");
                    try {
                        mainObj.put("status", "0");
                        mainObj.put("value", arrSplit[0]);
                        mainObj.put("response", response);
                    } catch (JSONException e) {
                    }
                }
                else{
                    try {
                        mainObj.put("status", "0");
                        mainObj.put("value", "Error found, Please retry");
                        mainObj.put("response", "");
                    } catch (JSONException e) {
                    }
                }


                callback.success(mainObj);
            }
            ErrorSingletone.getFreshInstance();
        }
        else if (intent != null & resultCode == Activity.RESULT_OK && requestCode == 3) {

            // Transaction status results (code 3), handled the same as codes 1 and 2.
            Bundle bundle = intent.getExtras();
            if(bundle!= null){
                for (String key : bundle.keySet()) {
                    Object value = bundle.get(key);
                    Log.v(TAG, String.format("%s (%s)", key,
                            value == null ? "null" : value.getClass().getName()));
                }
            }
            Bundle extras = intent.getExtras();
            if (intent.hasExtra("ClientResponse")) {
                response = intent.getStringExtra("ClientResponse");
                String Url = AES_BC.getInstance().decryptDecode(Utils.replaceNewLine(response), globalencryptionkey);
                JSONObject mainObj = new JSONObject();
                try {
                    mainObj.put("status", "1");
                    mainObj.put("value", "Successfull");
                    mainObj.put("response", Url);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                callback.success(mainObj);
            }else if (intent.hasExtra("ErrorDtls")) {
                response = intent.getStringExtra("ErrorDtls");
                Log.v(TAG, "FinoPlugin after bundle Error Response:"+ response);
                JSONObject mainObj = new JSONObject();
                if(!response.equalsIgnoreCase("")){
                    String[] arrSplit = response.split("\\|");
                    try {
                        mainObj.put("status", "0");
                        mainObj.put("value", arrSplit[0]);
                        mainObj.put("response", response);
                    } catch (JSONException e) {
                    }
                }
                else{
                    try {
                        mainObj.put("status", "0");
                        mainObj.put("value", "Error found, Please retry");
                        mainObj.put("response", "");
                    } catch (JSONException e) {
                    }
                }


                callback.success(mainObj);
            }
            ErrorSingletone.getFreshInstance();
        }
        else if (resultCode == Activity.RESULT_OK && requestCode == 4) {
            // Code 4 comes from the pairing screen that the update action opens. Unlike codes 1 to
            // 3, no decryption or key is involved.
            Bundle bundle = intent.getExtras();
            if(bundle!= null){
                for (String key : bundle.keySet()) {
                    Object value = bundle.get(key);
                    Log.v(TAG, String.format("%s (%s)", key,
                            value == null ? "null" : value.getClass().getName()));
                }
            }
            Bundle extras = intent.getExtras();
            // When DeviceConnectionDtls is present, the split values are kept only in locals and
            // the full string is reported back to JavaScript.
            if (intent.hasExtra("DeviceConnectionDtls")) {
                response = intent.getStringExtra("DeviceConnectionDtls");

                if(!response.equalsIgnoreCase("")){
                    try {
                        String[] arrSplit = response.split("\\|");
                        // The length check keeps a string without "|" from reaching arrSplit[1]:
                        // "C1|U1" yields two parts, "C1" yields one.
                        if(arrSplit.length > 1){
                            String clientId = arrSplit[0];
                            String Url = arrSplit[1];
                        }
                    } catch (ArrayIndexOutOfBoundsException e) {
                    }
                }
                JSONObject mainObj = new JSONObject();
                try {
                    mainObj.put("status", "1");
                    mainObj.put("value", "Successfull");
                    mainObj.put("response", response);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                callback.success(mainObj);
            }
            else{
                // A RESULT_OK pairing result without DeviceConnectionDtls is reported with fixed
                // failure texts.
                JSONObject mainObj = new JSONObject();
                try {
                    // This failure path sends status "0", the status used elsewhere for SDK
                    // errors.
                    mainObj.put("status", "0");
                    mainObj.put("value", "DEVICE FAILED");
                    mainObj.put("response", "FAILED");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                callback.success(mainObj);
            }

        }
        else {
            // Uses the same status, value and empty response as the launch failures in execute, so
            // JavaScript cannot tell the two cases apart from the reply alone.
            JSONObject mainObj = new JSONObject();
            try {
                mainObj.put("status", "2");
                mainObj.put("value", "Something went Wrong, Please Retry!");
                mainObj.put("response", "");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            callback.success(mainObj);
        }

    }

}
