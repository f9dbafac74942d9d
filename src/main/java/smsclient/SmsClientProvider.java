package smsclient;

import android.app.Activity;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.auth.api.phone.SmsRetrieverClient;

/**
 * Starts the SMS Retriever for a screen: for five minutes the verification SMS meant for this app
 * is delivered as the SMS_RETRIEVED broadcast that sms.SmsReceiver handles.
 */
public class SmsClientProvider {
    private final SmsRetrieverClient client;

    private SmsClientProvider(SmsRetrieverClient client) {
        this.client = client;
    }

    public static SmsClientProvider getClient(Activity activity) {
        return new SmsClientProvider(SmsRetriever.getClient(activity));
    }

    public void startRetriever() {
        client.startSmsRetriever();
    }
}
