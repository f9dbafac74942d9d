// Stand-in for com.facebook.FacebookSdk of the Facebook SDK (facebook-core; the app's Facebook
// login can't reach Facebook from this machine, so the SDK stands in here as a whole). It keeps
// the application context. The real SDK is also set up by its own content provider when the app
// starts, so its context is there before any sdkInitialize; the stand-in takes the running
// application then.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
    private static volatile Context applicationContext;

    private FacebookSdk() {
    }

    public static void sdkInitialize(Context context) {
        applicationContext = context.getApplicationContext();
    }

    public static Context getApplicationContext() {
        if (applicationContext == null) {
            try {
                applicationContext = (Context) Class.forName("android.app.ActivityThread")
                        .getMethod("currentApplication").invoke(null);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("The SDK has not been initialized.", e);
            }
        }
        return applicationContext;
    }
}
