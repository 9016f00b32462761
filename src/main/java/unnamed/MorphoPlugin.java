/*
 * Cordova plugin that lets JavaScript query or use an external fingerprint RD service app through
 * Android intents. execute handles "availability" by starting the INFO action with request code 1,
 * and "capture" by starting the CAPTURE action with request code 2. Each starts only after
 * checking that the package name in args[0] is one of five listed ones. The app's reply arrives in
 * onActivityResult, which picks its branch by request code and answers through the callback field
 * stored by execute. A second call made before a reply returns sends that reply to the newer
 * caller.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MorphoPlugin extends CordovaPlugin {

    public static final String TAG = "Morpho Plugin";
    private static String ClientId;
    public static PluginResult mPluginResult;
    /**
     * Set by each execute call with a non-null action and read by onActivityResult, so it holds
     * only the latest caller's context.
     */
    public CallbackContext callback = null;

    public static Activity mActivity;
    public static Context mContext;

  @Override
  public boolean execute(final String action, final JSONArray args,
      CallbackContext callbackContext) throws JSONException {

    // A null action returns false. Any other action returns true, even an unrecognised one, which
    // then gets no reply.
    if (action != null) {

      this.callback = callbackContext;

        if (action.equals("availability")) {

            Intent intent = new Intent("in.gov.uidai.rdservice.fp.INFO");
            // JSONArray.getString throws JSONException when index 0 is missing, and execute does
            // not catch it.
            String packageName = args.getString(0);
            Log.v(TAG, "MorphoPlugin Method Name:"+action);
            Log.v(TAG, "RDservice Package Name:"+packageName);
            // The match is exact and case-sensitive against five packages, and the intent is then
            // limited to the chosen package.
            if (packageName.equals("com.scl.rdservice"))
            {
                intent.setPackage("com.scl.rdservice"); //set package name as per RDService Provider Package name
            }
            else  if (packageName.equals("com.mantra.rdservice"))
            {
                intent.setPackage("com.mantra.rdservice"); //set package name as per RDService Provider Package name
            }
            else  if (packageName.equals("com.precision.pb510.rdservice"))
            {
                intent.setPackage("com.precision.pb510.rdservice"); //set package name as per RDService Provider Package name
            }
            else  if (packageName.equals("com.secugen.rdservice"))
            {
                intent.setPackage("com.secugen.rdservice"); //set package name as per RDService Provider Package name
            }
            else  if (packageName.equals("com.nextbiometrics.rdservice"))
            {
                intent.setPackage("com.nextbiometrics.rdservice"); //set package name as per RDService Provider Package name
            }
            else
            {
                // An unknown package gets a "not available" reply here and no intent is sent.
                final JSONObject jsonObj = new JSONObject();
                jsonObj.put("status", "2");
                jsonObj.put("value", "RDService Not Available");
                this.callback.success(jsonObj);
                return true;
            }
            // Reached only after one of the five packages has been set on the intent.
            Log.v(TAG,"MorphoPlugin call activity:"+cordova.getActivity());
            PackageManager pm = cordova.getActivity().getPackageManager();
            // resolveActivity returns null when no installed activity handles the intent, and that
            // case gets the same status "2" reply as an unknown package.
            if (intent.resolveActivity(pm) != null)
            {
                // Registering this plugin before starting the activity makes Cordova route the
                // result to onActivityResult here.
                cordova.setActivityResultCallback(this);
                // Request code 1 must match the availability branch in onActivityResult.
                cordova.getActivity().startActivityForResult(intent, 1);            }
                else
                {
                Log.v(TAG,"No Intent available to handle action");
                final JSONObject jsonObj = new JSONObject();
                jsonObj.put("status", "2");
                jsonObj.put("value", "RDService Not Available");
                this.callback.success(jsonObj);
            }

        }
        else if (action.equals("capture"))
        {

            String packageName = args.getString(0);
            Intent intent = new Intent("in.gov.uidai.rdservice.fp.CAPTURE");
            Log.v(TAG, "MorphoPlugin Capture Method Name:"+action);
            Log.v(TAG, "RDservice Capture Package Name:"+packageName);

            if (packageName.equals("com.scl.rdservice"))
            {
                intent.setPackage("com.scl.rdservice"); //set package name as per RDService Provider Package name
            }
            else  if (packageName.equals("com.mantra.rdservice"))
            {
                intent.setPackage("com.mantra.rdservice"); //set package name as per RDService Provider Package name
            }
            else  if (packageName.equals("com.precision.pb510.rdservice"))
            {
                intent.setPackage("com.precision.pb510.rdservice"); //set package name as per RDService Provider Package name
            }
            else  if (packageName.equals("com.secugen.rdservice"))
            {
                intent.setPackage("com.secugen.rdservice"); //set package name as per RDService Provider Package name
            }
            else  if (packageName.equals("com.nextbiometrics.rdservice"))
            {
                intent.setPackage("com.nextbiometrics.rdservice"); //set package name as per RDService Provider Package name
            }
            else
            {
                final JSONObject jsonObj = new JSONObject();
                jsonObj.put("status", "2");
                jsonObj.put("value", "RDService Not Available");
                this.callback.success(jsonObj);
                return true;
            }

            // Options are read only after the package check, so an unknown package with no options
            // still gets the status "2" reply instead of a JSONException.
            String PIDOptions = args.getString(1);
            // The options string is passed unchanged to the RD service under the PID_OPTIONS
            // extra.
            intent.putExtra("PID_OPTIONS", PIDOptions);
            Log.v(TAG, "MorphoPlugin capture Request:"+PIDOptions);

            PackageManager pm = cordova.getActivity().getPackageManager();
            if (intent.resolveActivity(pm) != null)
            {
               cordova.setActivityResultCallback(this);
               // Request code 2 selects the capture branch in onActivityResult.
               cordova.getActivity().startActivityForResult(intent, 2);
            }
            else
            {
                final JSONObject jsonObj = new JSONObject();
                jsonObj.put("status", "2");
                jsonObj.put("value", "RDService Not Available");
                this.callback.success(jsonObj);
            }

        }


        return true;
    }

    return false;
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
      super.onActivityResult(requestCode, resultCode, data);
      Log.v(TAG, "MorphoPlugin before bundle activity:"+requestCode);
      // Routing uses only requestCode. resultCode is logged for captures but never checked, and
      // codes other than 1 and 2 send no reply at all.
      if (requestCode == 1) {
          // A missing result Intent or missing extras sends the plain string "Invalid response
          // found" instead of a JSON object.
          Bundle bundle = data != null ? data.getExtras() : null;
          Log.v(TAG, "MorphoPlugin after bundle activity:"+requestCode);
          Log.v(TAG, "MorphoPlugin after bundle activity:"+bundle);
          JSONObject jsonObj = null;
          if (bundle != null) {

              // Missing keys default to empty strings, so the isEmpty checks below never meet
              // null.
              String deviceInfo = bundle.getString("DEVICE_INFO", "");
              String rdService = bundle.getString("RD_SERVICE_INFO", "");
              String DNC = bundle.getString("DNC", "");
              String DNR = bundle.getString("DNR", "");
              Log.v(TAG, "MorphoPlugin deviceinfo:"+deviceInfo);
              Log.v(TAG, "MorphoPlugin rdServiceInfo:"+rdService);
              Log.v(TAG, "MorphoPlugin DNC:"+DNC);
              Log.v(TAG, "MorphoPlugin DNR:"+DNR);

              jsonObj = new JSONObject();
              // Status stays "1" either way, and only the value text changes. For example, DNC "x"
              // with an empty DNR gives status "1" and "DeviceInfo Error", still carrying both
              // info strings.
              if (DNC.isEmpty() && DNR.isEmpty()) {
                  //no DNC/DNR flag: device info is available
                  try {
                      jsonObj.put("status", "1");
                      jsonObj.put("value", "DeviceInfo found");
                      jsonObj.put("deviceInfo", deviceInfo);
                      jsonObj.put("rdServiceInfo", rdService);
                  } catch (JSONException e) {
                      // If put throws, the trace is printed and the partly filled object is still
                      // sent below.
                      e.printStackTrace();
                  }
              }
              else
              {
                  try {
                      jsonObj.put("status", "1");
                      jsonObj.put("value", "DeviceInfo Error");
                      jsonObj.put("deviceInfo", deviceInfo);
                      jsonObj.put("rdServiceInfo", rdService);
                  } catch (JSONException e) {
                      e.printStackTrace();
                  }

              }

              this.callback.success(jsonObj);
          }

          else
          {
              this.callback.success("Invalid response found");
          }
      }
      else if(requestCode == 2 ) {
                // Capture results use status "1" only when neither flag is set and status "2"
                // otherwise, unlike the availability branch.
                Log.v(TAG, "MorphoPlugin resultCode:" + resultCode);
                Bundle bundle = data != null ? data.getExtras() : null;
                JSONObject jsonObj = null;
                if (bundle != null) {
                    // This key is read without a default, so the value may be null. JSONObject.put
                    // with a null value removes the key, leaving rdServiceResponse absent.
                    String PIDData = bundle.getString("PID_DATA");
                    String DNC = bundle.getString("DNC", "");
                    String DNR = bundle.getString("DNR", "");
                    Log.v(TAG, "MorphoPlugin after bundle activitykkk:" + bundle);
                    Log.v(TAG, "MorphoPlugin after PIUD:" + PIDData);
                    Log.v(TAG, "MorphoPlugin DNC:" + DNC);
                    Log.v(TAG, "MorphoPlugin DNR:" + DNR);
                    jsonObj = new JSONObject();
                    if (DNC.isEmpty() && DNR.isEmpty()) {
                        //no DNC/DNR flag: capture data is available
                        try {
                            jsonObj.put("status", "1");
                            jsonObj.put("value", "Data found");
                            jsonObj.put("rdServiceResponse", PIDData);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    else if (!DNC.isEmpty()) {
                        // DNC is tested before DNR, so with both flags set the reply says "Device
                        // not connected".
                        try {
                            jsonObj.put("status", "2");
                            jsonObj.put("value", "Device not connected");
                            jsonObj.put("rdServiceResponse", PIDData);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    else if (!DNR.isEmpty()) {
                        // Reaching here means DNC is empty and DNR is not, so this test always
                        // passes and jsonObj always has a status when sent.
                        try {
                            jsonObj.put("status", "2");
                            jsonObj.put("value", " Device not registered");
                            jsonObj.put("rdServiceResponse", PIDData);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    this.callback.success(jsonObj);
                }else
                    {
                    this.callback.success("Invalid response found");
                }
      }

  }

}
