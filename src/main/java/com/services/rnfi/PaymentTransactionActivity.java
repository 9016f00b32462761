/*
 * Runs one card-reader operation and hands its outcome back to the calling activity through
 * setResult. onCreate reads the device, payment and amount extras and shows a progress dialog;
 * onStart makes sure Bluetooth is on; onResume then asks the user to confirm the reader is on, and
 * a yes calls deviceConnection, which starts a status check or a transaction through
 * PaymentInitialization. Status arrives as Message codes on handler; card responses trigger a
 * details lookup whose reply reaches transactionhandler, which serializes the list to JSON and
 * returns RESULT_OK. checkFlag stops a second connection.
 */
package com.services.rnfi;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.ListView;
import android.widget.Toast;

import com.raltevan.sdk.interfaces.PaymentTransactionConstants;
import com.raltevan.sdk.payment.PaymentInitialization;
import com.raltevan.sdk.vo.request.EMI;
import com.raltevan.sdk.vo.response.ICCTransactionResponse;
import com.raltevan.sdk.vo.response.TransactionDetailsVO;

import java.io.IOException;
import java.util.List;

import org.codehaus.jackson.JsonGenerationException;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;

public class PaymentTransactionActivity extends AppCompatActivity implements PaymentTransactionConstants{

	private BluetoothAdapter mBtAdapter;
	public static final int REQUEST_ENABLE_BT = 1;

	/**
	 * bluetoothOnFlag is true once Bluetooth is known to be on; checkFlag becomes true when a
	 * connection starts or any message reaches handler, and from then on onStart and onResume do
	 * nothing.
	 */
	private boolean bluetoothOnFlag,checkFlag;
	private boolean isActive = false;
	/**
	 * amount starts as "0.00" but onCreate replaces it with the intent extra, which is null when
	 * the caller sends none; merchantRefNo is non-empty after onCreate.
	 */
	private String deviceName,deviceMACAddress,amount = "0.00",paymentType,	merchantRefNo,cashBackAmount = null, paymentoptioncode,deviceSerial;;
	
	private ProgressDialog progressDialog;
	/**
	 * DEVICE_NAME, DEVICE_COMMUNICATION_MODE and MAC_ADDRESS are the extra keys read in onCreate;
	 * the payment, amount and reference keys are written inline there.
	 */
	private static String DEVICE_TYPE = "devicetype";
	private static String DEVICE_NAME = "devicename";
	private static String DEVICE_COMMUNICATION_MODE = "transactionmode";
	private static String MAC_ADDRESS = "macAddress";

	private int deviceCommMode;
	private PaymentInitialization initialization;
	/**
	 * Holds the message of the last approved or failed card response so transactionhandler can
	 * return it as responseMsg; a decline leaves it unchanged, "" by default.
	 */
	private String res_Response = "";
	private EMI emivo;
	private ListView emvList;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		deviceCommMode = getIntent().getIntExtra(DEVICE_COMMUNICATION_MODE, 0);
		deviceMACAddress = getIntent().getStringExtra(MAC_ADDRESS);
		paymentType = getIntent().getStringExtra("paymentType");
		deviceName = getIntent().getStringExtra(DEVICE_NAME);
		amount = getIntent().getStringExtra("amount");
		cashBackAmount = getIntent().getStringExtra("cashBackAmount");
		merchantRefNo = getIntent().getStringExtra("referanceno");
		// An extra of null, "null" in any case or "" is replaced by
		// String.valueOf(System.currentTimeMillis()), a 13-digit number for present times.
		if((merchantRefNo == null) || ((null != merchantRefNo && (merchantRefNo.equalsIgnoreCase("null") || merchantRefNo.equalsIgnoreCase("")))))
			merchantRefNo = String.valueOf(System.currentTimeMillis());

		mBtAdapter = BluetoothAdapter.getDefaultAdapter();

		// Not cancelable, and the only dismiss call is in handler, so the screen stays blocked
		// until the SDK reports something.
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("Please Wait.");
		progressDialog.setCancelable(false);
		progressDialog.show();

	}

	@Override
	protected void onStart() {
		super.onStart();
		// Skipped once checkFlag is set, so coming back to the activity after a transaction has
		// started does not prompt for Bluetooth again.
		if(!checkFlag){
			// Without a Bluetooth adapter bluetoothOnFlag stays false and onResume never connects.
			if (mBtAdapter != null) {
				mBtAdapter.cancelDiscovery();
				if (mBtAdapter.isEnabled()) {
					bluetoothOnFlag = true;
				}else{
					bluetoothOnFlag = false;
					Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
					// With Bluetooth off, the flag stays false, so onResume does not connect.
					// onActivityResult sets the flag after the user enables Bluetooth.
					startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
				}
			} 
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		isActive = true;
		// Android calls onActivityResult before onResume, so after the user enables Bluetooth this
		// check already sees the new flag and opens the reader dialog.
		if(!checkFlag && bluetoothOnFlag){
			initiateConnection();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A refusal leaves bluetoothOnFlag false, so no connection is attempted and the progress
		// dialog stays up.
		if (requestCode == REQUEST_ENABLE_BT && resultCode == RESULT_OK) {
			bluetoothOnFlag = true;
		}
	}

	/**
	 * Receives the status messages from PaymentInitialization for the work started in
	 * deviceConnection; the no-argument Handler constructor binds it to the looper of the thread
	 * that builds the activity.
	 */
	@SuppressLint("HandlerLeak") private final Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			
			// Any message marks the flow as started, so later lifecycle callbacks never open a
			// second connection.
			checkFlag = true;

			// This check sits outside the chain below; 1008 shows an alert whose button finishes
			// the activity, and no branch below matches it.
			if(msg.what == 1008){
				alertMessage((String)msg.obj);
			}

			if (msg.what == 2050) {
				Toast.makeText(PaymentTransactionActivity.this,
						(String) msg.obj, Toast.LENGTH_LONG).show();
			}else if (msg.what == 1001 || msg.what == 1003) {
				// Codes 1001 and 1003 carry an ICCTransactionResponse; its reference number is
				// used to fetch the full transaction details, whose reply goes to
				// transactionhandler, while a toast shows code:message right away.
				Log.v("CHECK", "SWIP APPROVE");

				ICCTransactionResponse paymentResponse = null;
				paymentResponse = (ICCTransactionResponse) msg.obj;

				res_Response = paymentResponse.getResponseMessage();

				try {
					// A new PaymentInitialization is made for each lookup; only a RuntimeException
					// is caught, which leaves the activity open with the toast below.
					PaymentInitialization trans = new PaymentInitialization(PaymentTransactionActivity.this);
					trans.initiateTransactionDetails(transactionhandler,
							paymentResponse.getReferenceNumber(), null,
							paymentType, null,null);
				} catch (RuntimeException ex) {
					ex.printStackTrace();
				}
				Toast.makeText(
						PaymentTransactionActivity.this,
						paymentResponse.getResponseCode() + ":"
						+ paymentResponse.getResponseMessage(),
						Toast.LENGTH_LONG).show();

			} else if (msg.what == 1002 || msg.what == 1004) {
				// Codes 1002 and 1004 follow the same lookup path but leave res_Response
				// unchanged, so the final result carries its earlier value.
				Log.v("CHECK", "SWIP DECLINE");
				ICCTransactionResponse paymentResponse = null;
				paymentResponse = (ICCTransactionResponse) msg.obj;

				try {
					PaymentInitialization trans = new PaymentInitialization(PaymentTransactionActivity.this);
					trans.initiateTransactionDetails(transactionhandler,
							paymentResponse.getReferenceNumber(), null,
							paymentType, null,null);
				} catch (RuntimeException ex) {
					ex.printStackTrace();
				}
				Toast.makeText(
						PaymentTransactionActivity.this,
						"Transaction Status : "
								+ paymentResponse.getResponseCode() + ":"
								+ paymentResponse.getResponseMessage(),
								Toast.LENGTH_LONG).show();

			} else if (msg.what == 1032) {
				// Code 1032 fetches details when a card response is attached; any other payload is
				// returned at once as RESULT_CANCELED with the code and obj as text.
				Log.v("CHECK", "FAIL");
				if(msg.obj instanceof ICCTransactionResponse){
					ICCTransactionResponse paymentResponse = (ICCTransactionResponse) msg.obj;
					res_Response = paymentResponse.getResponseMessage();
					try {
						PaymentInitialization trans = new PaymentInitialization(PaymentTransactionActivity.this);
						trans.initiateTransactionDetails(transactionhandler,
								paymentResponse.getReferenceNumber(), null,
								paymentType, null,null);
					} catch (RuntimeException ex) {
						ex.printStackTrace();
					}
				}else{
					// When obj is not an ICCTransactionResponse, the message code and obj are
					// returned as the error.
					Intent data = new Intent();
					data.putExtra("paymenttype", paymentType);
					data.putExtra("payerrorcode", String.valueOf(msg.what));
					data.putExtra("payerrormsg", String.valueOf(msg.obj));
					setResult(RESULT_CANCELED, data);
					finish();
				}


			} else if (msg.what == 1033) {
				// 1033 shows obj in an alert whose button finishes without setResult, so the
				// caller gets RESULT_CANCELED with no data.
				Log.v("CHECK", "QPOS DEVICE");
				alertMessage((String)msg.obj);
			}else if (msg.what == 1012) {
				Log.v("CHECK", "TRANSACTION INTITAITAED");
				Toast.makeText(
						PaymentTransactionActivity.this,
						msg.obj.toString(),
						Toast.LENGTH_LONG).show();
			} else if (msg.what == -1 ) {
				// -1 with a card response returns its code and message as RESULT_CANCELED;
				// otherwise obj is shown in cancelAlertMessage, and if obj is not a String the
				// ClassCastException is swallowed and the activity stays open.
				Log.v("CHECK", "ERROR");
				if(msg.obj instanceof ICCTransactionResponse){
					ICCTransactionResponse paymentResponse = (ICCTransactionResponse) msg.obj;
					Intent data = new Intent();
					data.putExtra("paymenttype", paymentType);
					data.putExtra("payerrorcode", paymentResponse.getResponseCode());
					data.putExtra("payerrormsg", paymentResponse.getResponseMessage());
					setResult(RESULT_CANCELED, data);
					finish();
				}else{
					try{
						cancelAlertMessage((String) msg.obj);
					}catch(Exception ex){ }
				}

			}else if(msg.what == 1034){
				// Finishes without setResult, so the caller sees RESULT_CANCELED and no extras;
				// 2048 ends the same way.
				Toast.makeText(PaymentTransactionActivity.this, (String) msg.obj  +"Pending status",
						Toast.LENGTH_SHORT).show();
				finish();
			}else if (msg.what == -2) {
				Log.v("CHECK", "DISPLAY STATUS");
				Toast.makeText(PaymentTransactionActivity.this, (String) msg.obj,
						Toast.LENGTH_SHORT).show();
			}else if(msg.what == 2048){
				Log.v("CHECK", "EMV MULTIPLE");
				Toast.makeText(PaymentTransactionActivity.this, "Please Unpair Multiple EMV Device",
						Toast.LENGTH_SHORT).show();
				finish();
			}else if(msg.what == 1018){
				// 1018 toasts and shows an alert, then calls finish without waiting for a tap on
				// the alert and without setting a result.
				Log.v("CHECK", "SUCESS");
				Toast.makeText(PaymentTransactionActivity.this, (String) msg.obj,
						Toast.LENGTH_SHORT).show();
				alertMessage((String)msg.obj);
				finish();
			}
		}
	};
	/**
	 * Only shows the confirmation dialog; the connection itself starts from its yes button.
	 */
	private void initiateConnection() {
		isDeviceON("Please check card reader is ON?");
	}

	/**
	 * Sets checkFlag first so no lifecycle callback starts another connection. A paymentType of
	 * "devicestatus" in any case only checks reader availability; "MICROATM" sends that literal
	 * type and null for the last two arguments; every other type sends paymentType and empty
	 * strings, with merchantRefNo filling two slots.
	 */
	public void deviceConnection(String devicemacaddress) {
		checkFlag = true;
		if(paymentType.equalsIgnoreCase("devicestatus") ){

			try {
				initialization = new PaymentInitialization(PaymentTransactionActivity.this);
				initialization.isQPOSCardReaderAvailable(handler,deviceCommMode, devicemacaddress);
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
		}else{
			if(paymentType.equalsIgnoreCase("MICROATM")){// for MICROATM
				initialization = new PaymentInitialization(PaymentTransactionActivity.this);
				initialization.initiateTransaction(handler, deviceName,	devicemacaddress, amount, "MICROATM", "POS", null,
						null, 71.000001, 17.000001, merchantRefNo,
						null, deviceCommMode, merchantRefNo, null,null);
			}else{
				try {
					initialization = new PaymentInitialization(PaymentTransactionActivity.this);
					initialization.initiateTransaction(handler, deviceName,	devicemacaddress, amount, paymentType, "POS", null,
							null, 71.000001, 17.000001, merchantRefNo,
							null, deviceCommMode, merchantRefNo, "", "");
				} catch (RuntimeException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Receives the reply to initiateTransactionDetails started from handler; 1018 ends with
	 * RESULT_OK, while 1019 and -1 toast obj and finish with no result.
	 */
	@SuppressLint("HandlerLeak") private final Handler transactionhandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1018) {
				// Only the List cast is checked at run time; the element type is erased, so
				// Jackson serializes whatever objects the list holds.
				List<TransactionDetailsVO> list = (List<TransactionDetailsVO>) msg.obj;

				try {
					String jsonReport = null;
					ObjectMapper mapper = new ObjectMapper();
					// Each list element becomes a JSON object whose keys come from its getters,
					// spread over several lines by the pretty printer.
					jsonReport = mapper.writerWithDefaultPrettyPrinter()
							.writeValueAsString(list);

					Log.v("CHECK","SUUUUCESS  " + jsonReport);

					Intent data = new Intent();
					data.putExtra("paymenttype", paymentType);
					data.putExtra("data", jsonReport);
					data.putExtra("responseMsg", res_Response);
					setResult(RESULT_OK, data);
					finish();
				} catch (JsonGenerationException e) {
					// On any Jackson or IO failure the stack trace is printed and the activity
					// stays open with no result set.
					e.printStackTrace();
				} catch (JsonMappingException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			} if (msg.what == 1019) {
				Log.v("CHECK","SUUUUCESS  " + msg.obj);
				Toast.makeText(PaymentTransactionActivity.this,(String) msg.obj, Toast.LENGTH_LONG).show();
				finish();
			} else if (msg.what == -1) {
				Log.v("CHECK","SUUUUCESS  " +  msg.obj);
				Toast.makeText(PaymentTransactionActivity.this,(String) msg.obj, Toast.LENGTH_LONG).show();
				finish();
			}
		}
	};

	/**
	 * Shared by codes 1008, 1033 and 1018; its single button finishes without setting a result,
	 * and setCancelable(false) stops back from dismissing it.
	 */
	public void alertMessage(String message) {

		AlertDialog.Builder alertbox = null;
		// Theme_Material_Dialog_Alert exists only from API 21, so older devices use the default
		// dialog theme.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			alertbox = new AlertDialog.Builder(this,
					android.R.style.Theme_Material_Dialog_Alert);
		} else {
			alertbox = new AlertDialog.Builder(this);
		}
		alertbox.setTitle("Alert");
		alertbox.setMessage(message);
		alertbox.setCancelable(false);

		// Set the positive button which will return back to our previous page
		alertbox.setPositiveButton(android.R.string.yes,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface arg0, int arg1) {
						arg0.dismiss();
						finish();
					}
				});
		// display box
		alertbox.show();

	}
	/**
	 * Unlike alertMessage, the button sets RESULT_CANCELED with payerrorcode "101010" and the
	 * shown text as payerrormsg before finishing; message is final because the listener reads it.
	 */
	public void cancelAlertMessage(final String message) {

		AlertDialog.Builder alertbox = null;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			alertbox = new AlertDialog.Builder(this,
					android.R.style.Theme_Material_Dialog_Alert);
		} else {
			alertbox = new AlertDialog.Builder(this);
		}
		alertbox.setTitle("Alert");
		alertbox.setMessage(message);
		alertbox.setCancelable(false);

		// Set the positive button which will return back to our previous page
		alertbox.setPositiveButton(android.R.string.yes,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface arg0, int arg1) {
						Intent data = new Intent();
						data.putExtra("paymenttype", paymentType);
						data.putExtra("payerrorcode", "101010");
						data.putExtra("payerrormsg", message);
						setResult(RESULT_CANCELED, data);
						arg0.dismiss();
						finish();
					}
				});
		// display box
		alertbox.show();

	}

	/**
	 * No finishes with no result; Yes calls deviceConnection with the MAC address from the intent,
	 * which is null if the caller sent none.
	 */
	public void isDeviceON(String message) {

		AlertDialog.Builder alertbox = null;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			alertbox = new AlertDialog.Builder(this,
					android.R.style.Theme_Material_Dialog_Alert);
		} else {
			alertbox = new AlertDialog.Builder(this);
		}
		alertbox.setTitle("Alert");
		alertbox.setMessage(message);
		alertbox.setCancelable(false);

		alertbox.setNegativeButton(android.R.string.no,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface arg0, int arg1) {
						finish();
					}
				});

		alertbox.setPositiveButton(android.R.string.yes,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface arg0, int arg1) {
						deviceConnection(deviceMACAddress);
					}
				});
		// display box
		alertbox.show();

	}
	/**
	 * super.onBackPressed is not called, so back neither closes the activity nor stops the
	 * transaction; it only clears isActive.
	 */
	@Override
	public void onBackPressed() {
		isActive = false;
	};
}
