// Stand-in for com.google.android.gms.auth.api.signin.GoogleSignInApi of Google Sign-In
// (play-services-auth, whose dependency tree is not all served to this machine; nor is there a
// Google account to pick). The sign-in intent names the real sign-in action; whatever result comes
// back, the sign-in ends with the account that a test has set through GoogleSignIn.setAccount,
// and cancelled when none is set.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Status;

public final class GoogleSignInApi {
    public Intent getSignInIntent(GoogleApiClient client) {
        return new Intent("com.google.android.gms.auth.GOOGLE_SIGN_IN");
    }

    public GoogleSignInResult getSignInResultFromIntent(Intent data) {
        GoogleSignInAccount account = GoogleSignIn.account;
        return new GoogleSignInResult(account, account != null ? Status.RESULT_SUCCESS : Status.RESULT_CANCELED);
    }
}
