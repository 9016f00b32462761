/*
 * Receives JavaScript plugin calls, parses their JSON options and turns each call into a toast, an
 * app launch or an intent on the print action, reporting back through the stored callback. execute
 * maps the action name to a number. The toast runs at once on the calling thread, while the other
 * six actions run on Cordova's thread pool under the plugin's monitor. The intent-based actions
 * check that some activity handles the action, start it for a result and keep the callback open,
 * and onActivityResult later answers that callback. When no handler exists, the user is offered a
 * store page instead and the call still reports OK.
 */
package com.melvaren.cordova.plugin;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.widget.Toast;

import java.util.List;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Cordova bridge that sends print and configuration requests to an external print app through
 * intents on the "com.melvaren.intent.action.print.html" action.
 */
public class CIEPrintIntent extends CordovaPlugin {

    /**
     * Compared case-sensitively with the duration option: "long" selects Toast.LENGTH_LONG, and
     * any other value, including "LONG", gives LENGTH_SHORT.
     */
    private static final String DURATION_LONG = "long";
    /**
     * One request code is shared by all five intent actions, so onActivityResult can't tell which
     * action a result belongs to; it only filters out results for other request codes.
     */
    private static final int PRINT_INTENT_REQUEST = 1;
    
    /**
     * Set by every execute call and again by each pool task before its helper runs; later activity
     * results go to the last one set.
     */
    private CallbackContext callback;

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) {

        // Stored under the plugin's monitor, the same lock the pool tasks take, so this write
        // never interleaves with a helper that is reading callback.
        synchronized (this) {
            this.callback = callbackContext;
        }
        // A one-element array because the anonymous Runnables can only capture effectively final
        // locals; each task writes its helper's result into slot 0.
        boolean[] bStatus = {true};
        // Numbering the actions first lets the second switch pick the branch; an unmatched name
        // becomes -1, which matches no case there and reaches the error at the end.
        int nAction = 0;
        switch (action) {
        case "toast":
            nAction = 0;
            break;
        case "openPrinterSettings":
            nAction = 1;
            break;
        case "printHTML":
            nAction = 2;
            break;
        case "selectPrinter":
            nAction = 3;
            break;
        case "setPrinterSize":
            nAction = 4;
            break;
        case "setDisconnectDelay":
            nAction = 5;
            break;
        case "getPrinterConfiguration":
            nAction = 6;
            break;
        default:
            nAction = -1;
            break;
        }

        switch(nAction) {
            case 0:
                synchronized (this) {
                    this.callback = callbackContext;
                    // Runs on the calling thread and returns the real outcome: false after a JSON
                    // error has been reported, or true after OK has been sent.
                    return this.showToast(args);
                }
            case 1:                
                // The helper runs later on a pool thread, and it first resets callback to this
                // call's context, because another execute may have replaced it in the meantime.
                cordova.getThreadPool().execute(new Runnable() {
                    public void run() {
                        synchronized (CIEPrintIntent.this) {
                            CIEPrintIntent.this.callback = callbackContext;
                            bStatus[0] = CIEPrintIntent.this.openPrinterSettings();
                        }
                    }
                });
                // Read right after scheduling, with no wait for the task, so it holds false only
                // if the task already ran and its helper returned false; otherwise it is the
                // initial true, and the real outcome reaches JavaScript through the callback.
                return bStatus[0];
            case 2:
                cordova.getThreadPool().execute(new Runnable() {
                    public void run() {
                        synchronized (CIEPrintIntent.this) {
                            CIEPrintIntent.this.callback = callbackContext;
                            bStatus[0] = CIEPrintIntent.this.printHTML(args);
                        }
                    }
                });
                return bStatus[0];
            case 3:
                cordova.getThreadPool().execute(new Runnable() {
                    public void run() {
                        synchronized (CIEPrintIntent.this) {
                            CIEPrintIntent.this.callback = callbackContext;
                            bStatus[0] = CIEPrintIntent.this.selectPrinter();
                        }
                    }
                });
                return bStatus[0];
            case 4:
                cordova.getThreadPool().execute(new Runnable() {
                    public void run() {
                        synchronized (CIEPrintIntent.this) {
                            CIEPrintIntent.this.callback = callbackContext;
                            bStatus[0] = CIEPrintIntent.this.setPrinterSize(args);
                        }
                    }
                });
                return bStatus[0];
            case 5:
                cordova.getThreadPool().execute(new Runnable() {
                    public void run() {
                        synchronized (CIEPrintIntent.this) {
                            CIEPrintIntent.this.callback = callbackContext;
                            bStatus[0] = CIEPrintIntent.this.setDisconnectDelay(args);
                        }
                    }
                });
                return bStatus[0];
            case 6:
                cordova.getThreadPool().execute(new Runnable() {
                    public void run() {
                        synchronized (CIEPrintIntent.this) {
                            CIEPrintIntent.this.callback = callbackContext;
                            bStatus[0] = CIEPrintIntent.this.getPrinterConfiguration();
                        }
                    }
                });
                return bStatus[0];
        }

        // Reached only for the -1 mapping, since every numbered case returns; returning false also
        // makes Cordova report the action as invalid.
        callbackContext.error("\"" + action + "\" is not a recognized action.");
        return false;
    }

    private boolean showToast(JSONArray args) {
        String message;
        String duration;
        try {
            // Expects args[0] to be an object with both message and duration strings; a missing
            // argument or key throws JSONException and ends in an error result.
            JSONObject options = args.getJSONObject(0);
            message = options.getString("message");
            duration = options.getString("duration");
        } catch (JSONException e) {
            callback.error("Error encountered: " + e.getMessage());
            return false;
        }

        Toast toast = Toast.makeText(cordova.getActivity(), message, DURATION_LONG.equals(duration) ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
        toast.show();
        PluginResult pluginResult = new PluginResult(PluginResult.Status.OK);
        // Sent right after show(), so success means the toast was queued, not that it has finished
        // displaying.
        callback.sendPluginResult(pluginResult);

        return true;
    }

    private boolean openPrinterSettings() {
        Context context = cordova.getActivity().getApplicationContext();
        PackageManager manager = context.getPackageManager();
        try {
            // Asks the package manager for the print app's launch intent; a null result means the
            // app isn't installed or has no launchable activity.
            Intent intent = manager.getLaunchIntentForPackage("com.melvaren.print");
            if (intent != null) {
                intent.addCategory(Intent.CATEGORY_LAUNCHER);
                context.startActivity(intent);
            }
            else {
                installCIEPrintService();
            }
        }
        catch (Exception e) {
            // Any exception from the lookup or the launch also falls back to the install prompt.
            installCIEPrintService();
        }

        // OK is sent on every path, including when only the install prompt was shown, so the
        // caller can't tell that the app was missing.
        PluginResult pluginResult = new PluginResult(PluginResult.Status.OK);
        callback.sendPluginResult(pluginResult);

        return true;
    }

    private void installCIEPrintService() {
        // Only shows the prompt; the result that the caller sends afterward doesn't wait for the
        // user's choice.
        alert(this.cordova.getActivity().getApplicationContext(), "CIE Print Service is missing, Do you want to install it?");
    }

    private void alert(Context ctx, final String message) {
        final Activity activity = cordova.getActivity();

        // Dialogs must be built and shown on the UI thread, and these helpers are called from pool
        // threads, so the work is posted to the activity.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The builder is given the activity as its context, because a dialog can't be
                // attached to the application context.
                AlertDialog.Builder dlgAlert = new AlertDialog.Builder(activity);
                // Not cancelable, so the back key and outside touches don't dismiss it; the user
                // has to pick OK or Cancel.
                dlgAlert.setMessage(message)
                        .setCancelable(false)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.melvaren.print"));
                        // ctx is the application context, which can only start an activity when
                        // FLAG_ACTIVITY_NEW_TASK is set.
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        ctx.startActivity(i);
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    // Cancel only dismisses the dialog.
                    public void onClick(DialogInterface dialog, int which) { }
                });
                dlgAlert.create().show();
            }
        });
    }

    private boolean printHTML(JSONArray args) {
        String printData = null;
        try {
			JSONObject options = args.getJSONObject(0);
            // Throws when print_data is missing, which sends the error and returns false.
            printData = options.getString("print_data");
            
		} catch (JSONException e) {
			callback.error("Error encountered: " + e.getMessage());
			return false;
        }
        
        // An empty string passes parsing but is rejected here with "No Data to print".
        if (printData != null && !printData.isEmpty()) {
            if (isEscPosPrintServiceAvailable("com.melvaren.intent.action.print.html")) {
                Intent intent = new Intent();
                intent.setAction("com.melvaren.intent.action.print.html");
                intent.putExtra("PRINT_DATA", printData);
                // The plugin itself receives the result, and the request code PRINT_INTENT_REQUEST
                // routes it to onActivityResult.
                cordova.startActivityForResult(this, intent, PRINT_INTENT_REQUEST);

                // NO_RESULT with keepCallback leaves the JavaScript callback open, so
                // onActivityResult can answer the same call later.
                PluginResult pluginResult = new PluginResult(PluginResult.Status.NO_RESULT);
                pluginResult.setKeepCallback(true);
                callback.sendPluginResult(pluginResult);
            }
            else {
                installCIEPrintService();
                // Reports OK right away while the install dialog is still pending.
                PluginResult pluginResult = new PluginResult(PluginResult.Status.OK);
                callback.sendPluginResult(pluginResult);
            }
        }
        else
        {
            callback.error("No Data to print");
            return false;
        }

        return true;
    }

    private boolean selectPrinter()
    {
        if (isEscPosPrintServiceAvailable("com.melvaren.intent.action.print.html")) {
            Intent intent = new Intent();
            intent.setAction("com.melvaren.intent.action.print.html");
            // PRINT_CONFIG tells the receiving app which configuration step to run; this action
            // sends no other extra.
            intent.putExtra("PRINT_CONFIG", "SET_PRINTER");
            cordova.startActivityForResult(this, intent, PRINT_INTENT_REQUEST);

            PluginResult pluginResult = new PluginResult(PluginResult.Status.NO_RESULT);
            pluginResult.setKeepCallback(true);
            callback.sendPluginResult(pluginResult);
        }
        else {
            installCIEPrintService();
            PluginResult pluginResult = new PluginResult(PluginResult.Status.OK);
            callback.sendPluginResult(pluginResult);
        }

        return true;
    }

    private boolean setPrinterSize(JSONArray args) {
        int printerSize;
        try {
			JSONObject options = args.getJSONObject(0);
            // printer_size must be present and numeric, or the error path runs and no intent is
            // sent.
            printerSize = options.getInt("printer_size");
        } catch (JSONException e) {
			callback.error("Error encountered: " + e.getMessage());
			return false;
        }

        if (isEscPosPrintServiceAvailable("com.melvaren.intent.action.print.html")) {
            Intent intent = new Intent();
            intent.setAction("com.melvaren.intent.action.print.html");
            intent.putExtra("PRINT_CONFIG", "SET_PRINT_WIDTH");
            // The parsed size is sent as an int extra under the key PRINTER_WIDTH.
            intent.putExtra("PRINTER_WIDTH", printerSize);
            cordova.startActivityForResult(this, intent, PRINT_INTENT_REQUEST);

            PluginResult pluginResult = new PluginResult(PluginResult.Status.NO_RESULT);
            pluginResult.setKeepCallback(true);
            callback.sendPluginResult(pluginResult);
        }
        else {
            installCIEPrintService();
            PluginResult pluginResult = new PluginResult(PluginResult.Status.OK);
            callback.sendPluginResult(pluginResult);
        }

        return true;
    }

    private boolean setDisconnectDelay(JSONArray args)
    {
        int disconnectDelay;
        try {
			JSONObject options = args.getJSONObject(0);
            // disconnect_delay must be present and numeric, or the error is sent and false is
            // returned before any intent is built.
            disconnectDelay = options.getInt("disconnect_delay");
        } catch (JSONException e) {
			callback.error("Error encountered: " + e.getMessage());
			return false;
        }

        if (isEscPosPrintServiceAvailable("com.melvaren.intent.action.print.html")) {
            Intent intent = new Intent();
            intent.setAction("com.melvaren.intent.action.print.html");
            intent.putExtra("PRINT_CONFIG", "SET_DISCONNECT_DELAY");
            intent.putExtra("DISCONNECT_DELAY", disconnectDelay);
            cordova.startActivityForResult(this, intent, PRINT_INTENT_REQUEST);

            PluginResult pluginResult = new PluginResult(PluginResult.Status.NO_RESULT);
            pluginResult.setKeepCallback(true);
            callback.sendPluginResult(pluginResult);
        }
        else {
            installCIEPrintService();
            PluginResult pluginResult = new PluginResult(PluginResult.Status.OK);
            callback.sendPluginResult(pluginResult);
        }

        return true;
    }

    private boolean getPrinterConfiguration()
    {
        if (isEscPosPrintServiceAvailable("com.melvaren.intent.action.print.html")) {
            Intent intent = new Intent();
            intent.setAction("com.melvaren.intent.action.print.html");
            // onActivityResult reads printer_name, disconnect_delay and printer_size from the
            // returned data, and that reply is what answers this call.
            intent.putExtra("PRINT_CONFIG", "GET_PRINTER_CONFIG");
            cordova.startActivityForResult(this, intent, PRINT_INTENT_REQUEST);

            PluginResult pluginResult = new PluginResult(PluginResult.Status.NO_RESULT);
            pluginResult.setKeepCallback(true);
            callback.sendPluginResult(pluginResult);
        }
        else {
            installCIEPrintService();
            PluginResult pluginResult = new PluginResult(PluginResult.Status.OK);
            callback.sendPluginResult(pluginResult);
        }

        return true;
    }

    private boolean isEscPosPrintServiceAvailable(String action) {
        // MATCH_DEFAULT_ONLY counts only activities in the default category, the ones an implicit
        // startActivity can reach, so a true result means the later startActivityForResult has a
        // target.
        List<ResolveInfo> activities = cordova.getActivity().getApplicationContext()
                            .getPackageManager()
                            .queryIntentActivities(new Intent(action), PackageManager.MATCH_DEFAULT_ONLY);
        // A single matching activity is enough to count as available.
        return activities.size() > 0;
    }

    private void addProperty(JSONObject obj, String key, Object value) {
        // A JSONException from put is swallowed, which leaves the key absent.
        try {
            // JSONObject.put with a null value removes the key, so null is stored as
            // JSONObject.NULL to keep the key present as JSON null.
            if (value == null) {
                obj.put(key, JSONObject.NULL);
            } else {
                obj.put(key, value);
            }
        } catch (JSONException e) {
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Results for other request codes, and results that arrive before any execute has set
        // callback, are ignored.
        if (requestCode == PRINT_INTENT_REQUEST && callback != null) {
            PluginResult result;
            if(resultCode == Activity.RESULT_OK) {
                if (data != null) {

                    JSONObject intent_data = new JSONObject();
                    // printer_name becomes JSON null when the extra is absent.
                    addProperty(intent_data, "printer_name", data.getStringExtra("printer_name"));
                    // Both ints default to 2 when their extras are missing; for example, data
                    // holding only printer_name "P1" yields
                    // {"printer_name":"P1","disconnect_delay":2,"printer_size":2}.
                    addProperty(intent_data, "disconnect_delay", data.getIntExtra("disconnect_delay", 2));
                    addProperty(intent_data, "printer_size", data.getIntExtra("printer_size", 2));
                    result = new PluginResult(PluginResult.Status.OK, intent_data);
                }
                else {
                    // RESULT_OK with no data still succeeds, but carries no payload.
                    result = new PluginResult(PluginResult.Status.OK);
                }
                callback.sendPluginResult(result);
            } else if (resultCode == Activity.RESULT_CANCELED) {
                // A cancel is answered with NO_RESULT without keepCallback, which finishes the
                // kept callback.
                result = new PluginResult(PluginResult.Status.NO_RESULT);
                callback.sendPluginResult(result);
            } else {
                // Any other code, such as RESULT_FIRST_USER (1), is passed to the error callback
                // as an int.
                callback.error(resultCode);
            }
        }
    }

}
