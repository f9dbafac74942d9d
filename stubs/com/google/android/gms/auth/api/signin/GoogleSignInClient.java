// Stand-in for com.google.android.gms.auth.api.signin.GoogleSignInClient of Google Sign-In
// (play-services-auth, whose dependency tree is not all served to this machine). The app keeps
// one but calls nothing on it.
package com.google.android.gms.auth.api.signin;

public final class GoogleSignInClient {
    GoogleSignInClient() {
    }
}
