package sms;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.syvidor.app.mn_customer.VerifyPhoneNumberActivity;

/**
 * Receives the SMS Retriever's broadcast (registered by the phone verification screens for
 * "com.google.android.gms.auth.api.phone.SMS_RETRIEVED") and hands the four-digit code of the
 * message to the screen's listener, which fills the code boxes. When the retriever times out the
 * broadcast carries no message and nothing is handed on.
 */
public class SmsReceiver extends BroadcastReceiver {
    static final String SMS_RETRIEVED_ACTION = "com.google.android.gms.auth.api.phone.SMS_RETRIEVED";
    static final String EXTRA_SMS_MESSAGE = "com.google.android.gms.auth.api.phone.EXTRA_SMS_MESSAGE";

    public interface OTPReceiveListener {
        void onOTPReceived(String otp);
    }

    public interface SmsListener {
        void onSmsReceived(String code);
    }

    private OTPReceiveListener otpListener;
    private SmsListener smsListener;

    public void setOTPListener(OTPReceiveListener otpListener) {
        this.otpListener = otpListener;
    }

    public void setListener(SmsListener smsListener) {
        this.smsListener = smsListener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!SMS_RETRIEVED_ACTION.equals(intent.getAction())) {
            return;
        }
        Bundle extras = intent.getExtras();
        String message = extras == null ? null : extras.getString(EXTRA_SMS_MESSAGE);
        if (message == null) {
            return;
        }
        // The code is the last standalone four-digit number of the message.
        String code = VerifyPhoneNumberActivity.extractOtp(message);
        if (code.isEmpty()) {
            return;
        }
        if (otpListener != null) {
            otpListener.onOTPReceived(code);
        }
        if (smsListener != null) {
            smsListener.onSmsReceived(code);
        }
    }
}
