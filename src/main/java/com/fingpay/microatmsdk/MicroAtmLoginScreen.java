package com.fingpay.microatmsdk;

// Stand-in for the outside micro-ATM SDK's login/transaction screen, as RnfimatmPlugin starts it.
// There is no card reader or bank host: the merchant's account is a setting (setMerchant) and the
// screen answers from that and the extras it was given.

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import garteto.MessageDialog;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * TYPE 2 withdraws AMOUNT from the merchant's balance, TYPE 4 reports it. After READ_TIME_MS (the
 * card read) it finishes RESULT_OK with TRANS_STATUS true, TRANS_AMOUNT, BALANCE_AMOUNT, TYPE,
 * MESSAGE, RRN, TRANS_TYPE, FP_TRANS_ID, TXN_ID, CARD_NAME, CARD_TYPE, TERMINAL_ID and BANK_NAME;
 * leaving the screen before that gives RESULT_CANCELED. A refused request (missing
 * MERCHANT_USERID, MERCHANT_PASSWORD or IMEI, unknown merchant or wrong password, an AMOUNT that
 * is not a positive number or exceeds the balance, another TYPE) is shown in garteto's
 * MessageDialog, whose OK finishes the screen with TRANS_STATUS false, MESSAGE and TXN_ID.
 */
public class MicroAtmLoginScreen extends Activity {
    public static final long READ_TIME_MS = 3000;
    private static final String PREFS = "fingpay_microatm_host";

    public String txnId;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private Runnable reply;

    /** Setting: a merchant of the stand-in host, its password, its balance and the card its account is drawn on with. */
    public static void setMerchant(Context context, String userId, String password, double balance,
                                   String cardNumber, String cardType, String bankName) {
        host(context).edit().putString(userId + ".password", password)
                .putString(userId + ".balance", BigDecimal.valueOf(balance).toPlainString())
                .putString(userId + ".card", cardNumber).putString(userId + ".cardType", cardType)
                .putString(userId + ".bank", bankName).apply();
    }

    private static SharedPreferences host(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.txnId = getIntent().getStringExtra("TXN_ID");
        Intent request = getIntent();
        String userId = request.getStringExtra("MERCHANT_USERID");
        String imei = request.getStringExtra("IMEI");
        int type = request.getIntExtra("TYPE", 0);
        SharedPreferences host = host(this);
        BigDecimal amount = BigDecimal.ZERO;
        String refusal = null;
        if (isEmpty(userId) || isEmpty(request.getStringExtra("MERCHANT_PASSWORD")) || isEmpty(imei)) {
            refusal = "MERCHANT_USERID, MERCHANT_PASSWORD and IMEI are required";
        } else if (!request.getStringExtra("MERCHANT_PASSWORD").equals(host.getString(userId + ".password", null))) {
            refusal = "Invalid merchant login";
        } else if (type != 2 && type != 4) {
            refusal = "Transaction type " + type + " is not supported";
        } else if (type == 2) {
            amount = parseAmount(request.getStringExtra("AMOUNT"));
            if (amount == null) {
                refusal = "Invalid amount";
            } else if (amount.compareTo(new BigDecimal(host.getString(userId + ".balance", "0"))) > 0) {
                refusal = "Insufficient balance";
            }
        }
        if (refusal != null) {
            new MessageDialog(this, refusal, true, false, false).show();
            return;
        }
        final BigDecimal balance = new BigDecimal(host.getString(userId + ".balance", "0")).subtract(amount);
        final int seq = host.getInt("seq", 0) + 1;
        final Intent answer = answer(host, userId, imei, type, amount, balance, seq);
        reply = new Runnable() {
            @Override
            public void run() {
                host(MicroAtmLoginScreen.this).edit().putString(userId + ".balance", balance.toPlainString())
                        .putInt("seq", seq).apply();
                setResult(RESULT_OK, answer);
                finish();
            }
        };
        handler.postDelayed(reply, READ_TIME_MS);
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacks(reply);
        super.onDestroy();
    }

    /** The result of an accepted request. */
    private Intent answer(SharedPreferences host, String userId, String imei, int type, BigDecimal amount,
                          BigDecimal balance, int seq) {
        String card = host.getString(userId + ".card", "");
        String masked = card.length() > 4 ? card.substring(0, card.length() - 4).replaceAll(".", "X")
                + card.substring(card.length() - 4) : card;
        Intent answer = new Intent();
        answer.putExtra("TRANS_STATUS", true);
        answer.putExtra("TRANS_AMOUNT", amount.doubleValue());
        answer.putExtra("BALANCE_AMOUNT", balance.doubleValue());
        answer.putExtra("TYPE", type);
        answer.putExtra("MESSAGE", type == 2 ? "Withdrawal successful" : "Balance enquiry successful");
        answer.putExtra("RRN", new SimpleDateFormat("yyMMdd", Locale.US).format(new Date())
                + String.format(Locale.US, "%06d", seq));
        answer.putExtra("TRANS_TYPE", type == 2 ? "CASH WITHDRAWAL" : "BALANCE ENQUIRY");
        answer.putExtra("FP_TRANS_ID", String.format(Locale.US, "FPM%09d", seq));
        answer.putExtra("TXN_ID", txnId);
        answer.putExtra("CARD_NAME", masked);
        answer.putExtra("CARD_TYPE", host.getString(userId + ".cardType", ""));
        answer.putExtra("TERMINAL_ID", imei.length() > 8 ? imei.substring(imei.length() - 8) : imei);
        answer.putExtra("BANK_NAME", host.getString(userId + ".bank", ""));
        return answer;
    }

    /** AMOUNT as a positive number, else null. */
    private static BigDecimal parseAmount(String amount) {
        try {
            BigDecimal value = new BigDecimal(amount.trim());
            return value.signum() > 0 ? value : null;
        } catch (NumberFormatException | NullPointerException e) {
            return null;
        }
    }

    private static boolean isEmpty(String s) {
        return s == null || s.trim().isEmpty();
    }
}
