/*
 * Builds the whole reply in onCreate from the intent and the keys FinoApplication holds at that
 * moment; only its delivery waits, and a missing ReturnTime extra reads as 0. The header is
 * checked first, so when both parts fail the code is 101; a body with every field but an Amount
 * that is not a number gives 103.
 */
package com.finopaytech.finosdk.activity;

// Stand-in for the outside Fino SDK's transaction screen, as FinoPlugin starts it. There is no
// reader or server: it answers from the request it was given.

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.finopaytech.finosdk.encryption.AES_BC;
import com.finopaytech.finosdk.helpers.FinoApplication;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads RequestData with the client's body key and HeaderData with its header key (set through
 * FinoApplication.setClientKeys). After ReturnTime seconds it answers RESULT_OK with either
 * ClientResponse, the request's ClientId, MerchantId, SERVICEID, ClientRefID and Amount as JSON
 * encrypted with the body key, or ErrorDtls "code|message" when a field is missing, the data does
 * not decrypt or the amount is not a number. Leaving the screen before that gives RESULT_CANCELED.
 */
public class MainTransactionActivity extends Activity {
    private static final String[] BODY_FIELDS = {"MerchantId", "SERVICEID", "RETURNURL", "Version", "Amount", "ClientRefID"};
    private static final String[] HEADER_FIELDS = {"AuthKey", "ClientId"};

    private final Handler handler = new Handler(Looper.getMainLooper());
    private Runnable reply;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Intent answer = answer(getIntent().getStringExtra("RequestData"), getIntent().getStringExtra("HeaderData"));
        reply = new Runnable() {
            @Override
            public void run() {
                setResult(RESULT_OK, answer);
                finish();
            }
        };
        handler.postDelayed(reply, getIntent().getIntExtra("ReturnTime", 0) * 1000L);
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacks(reply);
        super.onDestroy();
    }

    private Intent answer(String requestData, String headerData) {
        Intent answer = new Intent();
        JSONObject body = read(requestData, FinoApplication.getBodyKey(), BODY_FIELDS);
        JSONObject header = read(headerData, FinoApplication.getHeaderKey(), HEADER_FIELDS);
        if (header == null) {
            return answer.putExtra("ErrorDtls", "101|HeaderData is missing a field or does not decrypt");
        }
        if (body == null) {
            return answer.putExtra("ErrorDtls", "102|RequestData is missing a field or does not decrypt");
        }
        try {
            double amount = Double.parseDouble(body.getString("Amount"));
            JSONObject response = new JSONObject();
            response.put("ClientId", header.getString("ClientId"));
            response.put("MerchantId", body.getString("MerchantId"));
            response.put("SERVICEID", body.getString("SERVICEID"));
            response.put("ClientRefID", body.getString("ClientRefID"));
            response.put("Amount", amount);
            return answer.putExtra("ClientResponse", AES_BC.getInstance().encryptEncode(response.toString(), FinoApplication.getBodyKey()));
        } catch (NumberFormatException e) {
            return answer.putExtra("ErrorDtls", "103|Amount is not a number");
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The decrypted JSON when every field is there, else null. */
    private static JSONObject read(String data, String key, String[] fields) {
        if (data == null || data.isEmpty() || key == null) {
            return null;
        }
        try {
            JSONObject json = new JSONObject(AES_BC.getInstance().decryptDecode(data, key));
            for (String field : fields) {
                if (!json.has(field)) {
                    return null;
                }
            }
            return json;
        } catch (IllegalArgumentException | JSONException e) {
            return null;
        }
    }
}
