// Stand-in for com.google.firebase.analytics.FirebaseAnalytics of Firebase Analytics
// (not served to this machine, nor Firebase's servers). The app only takes the instance.
package com.google.firebase.analytics;

import android.content.Context;

public final class FirebaseAnalytics {
    private static final FirebaseAnalytics INSTANCE = new FirebaseAnalytics();

    private FirebaseAnalytics() {
    }

    public static FirebaseAnalytics getInstance(Context context) {
        return INSTANCE;
    }
}
