/*
 * Shows a one-button message dialog over a given activity and routes the OK press by three
 * constructor flags. With callbackEnabled off, pressing OK only closes the dialog. Otherwise,
 * keyInjection passes the message to a key-injection screen, and finishOnly just finishes the
 * activity. In the remaining case, a login screen gets a result intent carrying the message and
 * its transaction id, and is then finished.
 */
package garteto;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.fingpay.microatmsdk.MATMKeyInjectionScreen;
import com.fingpay.microatmsdk.MicroAtmLoginScreen;
import com.fingpay.microatmsdk.R;
import com.fingpay.microatmsdk.utils.Utils;

public final class MessageDialog extends Dialog {
    Activity activity;
    private String message;
    private TextView messageView;
    private boolean callbackEnabled;
    private boolean keyInjection;
    private boolean finishOnly;
    private Button okButton;

    /**
     * The activity must be a MATMKeyInjectionScreen when callbackEnabled and keyInjection are set.
     * It must be a MicroAtmLoginScreen when callbackEnabled is set and both other flags are off,
     * or the click handler's cast throws ClassCastException.
     */
    public MessageDialog(Activity activity, String message, boolean callbackEnabled, boolean keyInjection, boolean finishOnly) {
        super(activity, R.style.CustomAlertDialog);
        this.activity = activity;
        this.message = message;

        this.callbackEnabled = callbackEnabled;
        this.keyInjection = keyInjection;
        this.finishOnly = finishOnly;
    }

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView. The layout must contain tv_message_fingpay and
        // btn_ok_fingpay, or the lookups below return null.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.fingpay_custom_dialog);
        this.messageView = this.findViewById(R.id.tv_message_fingpay);
        this.messageView.setText(this.message);
        this.okButton = this.findViewById(R.id.btn_ok_fingpay);
        this.okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // Dismissed before any callback, so the dialog is closed even when the activity
                // finishes next.
                MessageDialog.this.dismiss();
                if (MessageDialog.this.callbackEnabled) {
                    // keyInjection takes precedence over finishOnly when both are set.
                    if (MessageDialog.this.keyInjection) {
                        MATMKeyInjectionScreen keyScreen = (MATMKeyInjectionScreen) MessageDialog.this.activity;
                        if (keyScreen != null) {
                            keyScreen.onMessageDismissed(MessageDialog.this.message);
                        }
                    } else {
                        if (MessageDialog.this.finishOnly) {
                            MessageDialog.this.activity.finish();
                        } else {
                            MicroAtmLoginScreen loginScreen = (MicroAtmLoginScreen) MessageDialog.this.activity;
                            if (loginScreen != null) {
                                String resultMessage = MessageDialog.this.message;
                                Utils.logDebug();
                                Intent intent = new Intent();
                                // TRANS_STATUS is false on this path whichever result code is
                                // chosen.
                                intent.putExtra("TRANS_STATUS", false);
                                Utils.logDebug();
                                intent.putExtra("MESSAGE", resultMessage);
                                Utils.logDebug();
                                intent.putExtra("TXN_ID", loginScreen.txnId);
                                new StringBuilder("TXN ID :").append(loginScreen.txnId);
                                Utils.logDebug();

                                // A message Utils.isNotEmpty accepts gives RESULT_OK, otherwise
                                // RESULT_CANCELED. The intent carries the same extras either way.
                                if (Utils.isNotEmpty(resultMessage)) {
                                    loginScreen.setResult(Activity.RESULT_OK, intent);
                                } else {
                                    loginScreen.setResult(Activity.RESULT_CANCELED, intent);
                                }
                                loginScreen.finish();
                            }
                        }
                    }
                }

            }
        });
    }
}
