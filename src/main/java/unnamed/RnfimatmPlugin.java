/*
 * Exposes two Cordova actions, withdraw and enquiry, that launch the MicroAtmLoginScreen activity
 * and report its outcome back to JavaScript. execute parses one JSON string argument holding
 * merchant credentials, amount, remarks, location and transaction id. It copies these, together
 * with a device identifier from getImei, into intent extras and starts the activity with request
 * code 1 or 2. onActivityResult picks the branch by request code, turns the returned extras into a
 * JSON object and replies through the callback that execute stored. Because of that order, a
 * result is delivered to whichever callback the most recent action saved. Every reply uses success
 * with a status field.
 */
package unnamed;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.fingpay.microatmsdk.MicroAtmLoginScreen;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RnfimatmPlugin extends CordovaPlugin {

	/**
	 * Log tag used by every Log call in this plugin.
	 */
	public static final String TAG = "Rnfimatm Plugin";
	public static Context mContext;
	public static Activity mActivity;
	private static String ClientId;
	public static PluginResult mPluginResult;

	/**
	 * Set by execute to the latest action's CallbackContext and read by onActivityResult. A second
	 * action started before the first result arrives therefore changes where that first result is
	 * sent.
	 */
	public CallbackContext callback = null;

	
	
	 String response;
	 String responsecode;
	
	

	/**
	 * Returns true for any non-null action and false only for a null one. A non-null action other
	 * than withdraw or enquiry returns true without using the callback. Failures raised here reply
	 * with status 2; statuses 0 and 1 come later from onActivityResult.
	 */
	@Override
	public boolean execute(String action, JSONArray args, CallbackContext callbackContext)
			throws JSONException {
		boolean validAction = true;
		String imeiNo = null;

 
		if (action != null) {
			this.callback = callbackContext;

			

			
			if (action.equals("withdraw")) {
				
				// only the size is logged: the arguments carry the merchant password
				Log.v(TAG, "Vibes No Inte0" + args.length());

				
				// The argument is read outside the try, so a missing first argument throws
				// JSONException out of execute itself instead of producing a status 2 reply.
				String md = args.getString(0);
				Log.v(TAG, "Vibes No Inte022" + md.length());
				
				// Read before the try; getImei handles its own failures and returns an empty
				// string when phone-state permission is not granted.
				imeiNo = getImei();
				
				
				
				
				
				try {
					
					JSONObject request = new JSONObject(md);
					
					// JSONObject.getString throws when a key is missing, and the Throwable catch
					// below turns that into a status 2 reply. The first six values are trimmed;
					// latitude, longitude and transaction id are used as given.
					String merchentid= request.getString("MerchantId").trim();
					String Password= request.getString("Password").trim();
					String Mobile= request.getString("Mobile").trim();
					String Amount  = request.getString("Amount").trim();
					String Remarks  = request.getString("Remarks").trim();
					String Super_MerchentId= request.getString("SupermerchantId").trim();
					String Lat = request.getString("Latitude");
					String Long = request.getString("Longitude");
					String tranid = request.getString("TransactionId");
				

					// Coordinates must parse as decimal numbers, for example "19.07"; a
					// non-numeric value throws NumberFormatException and ends in the same status 2
					// reply.
					double dbl1 = Double.parseDouble(Lat);
					double dbl2 = Double.parseDouble(Long);

					   
					

					Context mContext=cordova.getActivity().getApplicationContext();
					Intent intent = new Intent(mContext, MicroAtmLoginScreen.class);


					intent.putExtra("MERCHANT_USERID", merchentid);
					intent.putExtra("MERCHANT_PASSWORD", Password);
					intent.putExtra("AMOUNT", Amount);
					intent.putExtra("REMARKS", Remarks);
					intent.putExtra("MOBILE_NUMBER", Mobile);
					intent.putExtra("AMOUNT_EDITABLE", false);
					intent.putExtra("TXN_ID", tranid);
					intent.putExtra("SUPER_MERCHANTID", Super_MerchentId);
					intent.putExtra("IMEI", imeiNo);
					intent.putExtra("LATITUDE",dbl1);
					intent.putExtra("LONGITUDE",dbl2);


					// TYPE is 2 on this path and 4 on the enquiry path; onActivityResult uses the
					// same values as defaults when the result omits TYPE.
					intent.putExtra("TYPE", 2);
					intent.putExtra("MICROATM_MANUFACTURER", 2);

					// The activity is launched only if the package manager resolves it; otherwise
					// a status 2 reply is sent at once.
					if (intent.resolveActivity(cordova.getActivity().getPackageManager()) != null) {
						Log.v(TAG, "RDservice Capture Package Name:" + 2);
						// Registering this plugin before startActivityForResult routes the result
						// to onActivityResult below, where request code 1 selects the withdrawal
						// branch.
						cordova.setActivityResultCallback(this);
						cordova.getActivity().startActivityForResult(intent, 1);


					} else {


						Log.v(TAG,"No Intent available to handle action");

						JSONObject response = new JSONObject();
						response.put("status", "2");
						response.put("value", "Something went Wrong, Please Retry!");
						response.put("response", "");
						callbackContext.success(response);

					}
		
					
					 
					 
					
				} catch (Throwable t) {
					// Any Throwable from parsing or launching is reported as status 2, with the
					// Throwable object itself placed under response.
					JSONObject response = new JSONObject();
					response.put("status", "2");
					response.put("value", "Problem in Service, Please Retry!");
					response.put("response", t);
					callbackContext.success(response);


				}
				
				
			}
			
			else if (action.equals("enquiry")) {
				
				// Enquiry reads the same fields and builds the same extras as withdraw; only TYPE
				// (4) and the request code (2) differ.
				String md = args.getString(0);
				
				imeiNo = getImei();
				
				
				
				
				
				try {
					
					JSONObject request = new JSONObject(md);
					
					String merchentid= request.getString("MerchantId").trim();
					String Password= request.getString("Password").trim();
					String Mobile= request.getString("Mobile").trim();
					String Amount  = request.getString("Amount").trim();
					String Remarks  = request.getString("Remarks").trim();
					String Super_MerchentId= request.getString("SupermerchantId").trim();
					String Lat = request.getString("Latitude");
					String Long = request.getString("Longitude");
					String tranid = request.getString("TransactionId");
				

					double dbl1 = Double.parseDouble(Lat);
					double dbl2 = Double.parseDouble(Long);

					Context mContext=cordova.getActivity().getApplicationContext();
					Intent intent = new Intent(mContext, MicroAtmLoginScreen.class);


					intent.putExtra("MERCHANT_USERID", merchentid);
					intent.putExtra("MERCHANT_PASSWORD", Password);
					intent.putExtra("AMOUNT", Amount);
					intent.putExtra("REMARKS", Remarks);
					intent.putExtra("MOBILE_NUMBER", Mobile);
					intent.putExtra("AMOUNT_EDITABLE", false);
					intent.putExtra("TXN_ID", tranid);
					intent.putExtra("SUPER_MERCHANTID", Super_MerchentId);
					intent.putExtra("IMEI", imeiNo);
					intent.putExtra("LATITUDE",dbl1);
					intent.putExtra("LONGITUDE",dbl2);

					intent.putExtra("TYPE", 4);
					intent.putExtra("MICROATM_MANUFACTURER", 2);


					if (intent.resolveActivity(cordova.getActivity().getPackageManager()) != null) {

						cordova.setActivityResultCallback(this);
						// Request code 2 selects the enquiry branch of onActivityResult.
						cordova.getActivity().startActivityForResult(intent, 2);
					} else {
						JSONObject response = new JSONObject();
						response.put("status", "2");
						response.put("value", "Something went Wrong, Please Retry!");
						response.put("response", "");
						callbackContext.success(response);

					}



				} catch (Throwable t) {
					JSONObject response = new JSONObject();
					response.put("status", "2");
					response.put("value", "Problem in Service, Please Retry!");
					response.put("response", t);
					callbackContext.success(response);


				}
				
			}

		} else {
			validAction = false;
		}
		return validAction;
	}

	/**
	 * True only for a non-null string with at least one non-whitespace character, so "  " gives
	 * false.
	 */
	public static boolean isValidString(String s) {
		return s != null && s.trim().length() > 0;
	}

	/**
	 * Returns an empty string when READ_PHONE_STATE is not granted, without trying the fallback.
	 * Otherwise it returns TelephonyManager.getDeviceId. Settings.Secure.ANDROID_ID is tried only
	 * when an exception is thrown, and then only if no valid value was obtained before the
	 * failure.
	 */
	@SuppressLint("MissingPermission")
	public String getImei() {
		String deviceIMEINo = "";
		try {
			TelephonyManager telephonyManager = (TelephonyManager) cordova.getContext()
					.getSystemService(Context.TELEPHONY_SERVICE);

			if (ActivityCompat.checkSelfPermission(cordova.getActivity().getApplicationContext(),
					Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED
					) {

				return deviceIMEINo;

			} else {
				deviceIMEINo = telephonyManager.getDeviceId();
			}

		} catch (Exception ex) {
			Log.e(TAG, "IMEI EXCEPTION" + ex.toString());
			if (!isValidString(deviceIMEINo)) {
				deviceIMEINo = Settings.Secure.getString(cordova.getContext().getContentResolver(),
						Settings.Secure.ANDROID_ID);

			}
			Log.d(TAG, "IMEI " + deviceIMEINo);
		}
		return deviceIMEINo;
	}

	/**
	 * Handles RESULT_OK with non-null data for request codes 1 and 2, and RESULT_CANCELED for any
	 * request code. Any other combination, including RESULT_OK with null data, sends nothing to
	 * the callback.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (data != null && resultCode == cordova.getActivity().RESULT_OK && requestCode == 1) {
			Bundle extras = data.getExtras();
			if (extras != null) {

				// Each extra's key and value class are logged; the values themselves are not.
				for (String key : extras.keySet()) {
					Object value = extras.get(key);
					// A null extra value is logged as "null".
					Log.v(TAG, String.format("%s (%s)", key, value == null ? "null" : value.getClass().getName()));
				}
			}


		
			Log.d(TAG, "WITHDRAW EXTRA RESULT received");

			// Missing extras fall back to false, 0.0 and TYPE 2, which is the value the withdrawal
			// launch sent.
			boolean status = data.getBooleanExtra("TRANS_STATUS", false);
			String response = data.getStringExtra("MESSAGE");
			double transAmount = data.getDoubleExtra("TRANS_AMOUNT", 0.0);
			double balanceAmount = data.getDoubleExtra("BALANCE_AMOUNT", 0.0);
			String bankRrn = data.getStringExtra("RRN");
			String transType = data.getStringExtra("TRANS_TYPE");
			int type = data.getIntExtra("TYPE", 2);
			String FP_TXNID = data.getStringExtra("FP_TRANS_ID");
			String MerchantTxnID = data.getStringExtra("TXN_ID");
			String cardnumber  = data.getStringExtra("CARD_NAME");
			String cardType  = data.getStringExtra("CARD_TYPE");
			String termnalID = data.getStringExtra("TERMINAL_ID");
			String bankName = data.getStringExtra("BANK_NAME");


			// A result counts as usable only when MESSAGE is non-blank. RRN and TRANS_TYPE are
			// then replaced with empty strings if blank, while card, terminal and bank fields pass
			// through as received.
			if (isValidString(response)) {
				bankRrn = isValidString(bankRrn) ? bankRrn : "";
				transType = isValidString(transType) ? transType : "";

				String result = "Status :" + status +"\nMessage : " + response + "\nTrans Amount : " +
						transAmount + "\nBalance Amount : "
						+ balanceAmount + "\nBank RRN : " + bankRrn + "\nTrans Type : " + transType +"\nType : " + type;


				
				JSONObject obj = new JSONObject();
				try {
					// Status 1 means a result was received; whether the transaction itself
					// succeeded is carried in txnstatus. The message appears under both value and
					// response.
					obj.put("status", "1");
					obj.put("value", response); 
					
					obj.put("txnstatus", status);
					obj.put("response", response);
					obj.put("transAmount", transAmount);
					obj.put("balAmount", balanceAmount);
					obj.put("bankRrn", bankRrn);
					obj.put("transType", transType);
					obj.put("type", type);
					// JSONObject.put with a null value leaves the key out, so a missing card,
					// terminal or bank extra produces a reply without that key.
					obj.put("cardNumber", cardnumber);
					obj.put("cardType", cardType);
					obj.put("terminalId", termnalID);
					obj.put("bankName", bankName);
					obj.put("FP_TRANS_ID", FP_TXNID);
					obj.put("TXN_ID", MerchantTxnID);
					
				} catch (JSONException ex) {
					ex.printStackTrace();
				}


				callback.success(obj);
				

			}
			else{
				
				// A blank MESSAGE yields status 0 even if TRANS_STATUS was true.
				JSONObject obj=new JSONObject();
				try {
					obj.put("status", "0");
					obj.put("value", "Error found, Please retry"); 
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				callback.success(obj);
				
				
			}
			

		}else if (data != null && resultCode == cordova.getActivity().RESULT_OK && requestCode == 2) {
			
			Bundle extras = data.getExtras();
			if (extras != null) {

				for (String key : extras.keySet()) {
					Object value = extras.get(key);
					Log.v(TAG, String.format("%s (%s)", key, value == null ? "null" : value.getClass().getName()));
				}
			}
			Log.d(TAG, "ENQUIRY EXTRA RESULT received");

			// Enquiry defaults TYPE to 4, matching what its launch sent; the other defaults and
			// the reply layout match the withdrawal branch.
			boolean status = data.getBooleanExtra("TRANS_STATUS", false);
			String message = data.getStringExtra("MESSAGE");
			double transactionAmount =  data.getDoubleExtra("TRANS_AMOUNT", 0.0);
			double balanceAmount = data.getDoubleExtra("BALANCE_AMOUNT", 0.0);
			String rrn = data.getStringExtra("RRN");
			String type_misnistrist = data.getStringExtra("TRANS_TYPE");
			int type = data.getIntExtra("TYPE", 4);
			String FP_TXNID = data.getStringExtra("FP_TRANS_ID");
			String MerchantTxnID = data.getStringExtra("TXN_ID");
			String cardnumber  = data.getStringExtra("CARD_NAME");
			String cardType  = data.getStringExtra("CARD_TYPE");
			String termnalID = data.getStringExtra("TERMINAL_ID");
			String bankName = data.getStringExtra("BANK_NAME");

			if (isValidString(message)) {

				rrn = isValidString(rrn) ? rrn : "";
				type_misnistrist = isValidString(type_misnistrist) ? type_misnistrist : "";


				String result = "Status :" + status +"\nMessage : " + message + "\nTrans Amount : " +
						transactionAmount + "\nBalance Amount : "
						+ balanceAmount + "\nBank RRN : " + rrn + "\nTrans Type : " + type_misnistrist +"\nType : " + type;
				Log.d(TAG, "ENQUIRY RESULT type " + type);
				JSONObject obj = new JSONObject();
				try {
					obj.put("status", "1");
					obj.put("value", message); 
					
					obj.put("txnstatus", status);
					obj.put("response", message);
					obj.put("transAmount", transactionAmount);
					obj.put("balAmount", balanceAmount);
					obj.put("bankRrn", rrn);
					obj.put("transType", type_misnistrist);
					obj.put("type", type);
					obj.put("cardNumber", cardnumber);
					obj.put("cardType", cardType);
					obj.put("terminalId", termnalID);
					obj.put("bankName", bankName);
					obj.put("FP_TRANS_ID", FP_TXNID);
					obj.put("TXN_ID", MerchantTxnID);
					
				} catch (JSONException ex) {
					ex.printStackTrace();
				}


				callback.success(obj);
				
			} else {
				
				
				// Same status 0 shape as the withdrawal failure reply, but with different message
				// text.
				JSONObject obj = new JSONObject();
				try {
					obj.put("status", "0");
					obj.put("value", "Result Not found, Please retry"); 
				} catch (JSONException ex) {
					ex.printStackTrace();
				}


				callback.success(obj);
				
			}
			

		} else if(resultCode == cordova.getActivity().RESULT_CANCELED){

			// A cancelled activity is reported as status 0 whatever the request code.
			JSONObject obj = new JSONObject();
			try {
				obj.put("status", "0");
				obj.put("value", "Result Not found, Please retry"); 
			} catch (JSONException ex) {
				ex.printStackTrace();
			}


			callback.success(obj);
			
		} 
	}
	
	
	

}
