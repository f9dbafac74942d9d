// Stand-in for com.google.android.gms.auth.api.phone.SmsRetriever of the SMS Retriever API
// (play-services-auth-api-phone, whose dependency tree is not all served to this machine).
package com.google.android.gms.auth.api.phone;

import android.app.Activity;

public final class SmsRetriever {
    private SmsRetriever() {
    }

    public static SmsRetrieverClient getClient(Activity activity) {
        return new SmsRetrieverClient();
    }
}
