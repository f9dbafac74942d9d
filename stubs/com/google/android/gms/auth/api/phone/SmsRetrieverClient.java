// Stand-in for com.google.android.gms.auth.api.phone.SmsRetrieverClient of the SMS Retriever API
// (play-services-auth-api-phone, whose dependency tree is not all served to this machine). The
// start succeeds; with no SIM here no SMS_RETRIEVED broadcast follows unless a test sends one.
package com.google.android.gms.auth.api.phone;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class SmsRetrieverClient {
    SmsRetrieverClient() {
    }

    public Task<Void> startSmsRetriever() {
        return Tasks.forResult(null);
    }
}
