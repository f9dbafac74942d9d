// Stand-in for com.google.android.gms.auth.api.signin.GoogleSignIn of Google Sign-In
// (play-services-auth, whose dependency tree is not all served to this machine; nor is there a
// Google account to pick). setAccount is the tests' own call: it sets the account the next
// sign-ins end with (see GoogleSignInApi); without it every sign-in ends cancelled.
package com.google.android.gms.auth.api.signin;

import android.content.Context;

public final class GoogleSignIn {
    static volatile GoogleSignInAccount account;

    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options) {
        return new GoogleSignInClient();
    }

    /** For tests: the account that sign-ins end with; null makes them end cancelled. */
    public static void setAccount(GoogleSignInAccount signedInAccount) {
        account = signedInAccount;
    }
}
