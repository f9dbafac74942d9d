// Stand-in for com.facebook.login.LoginResult of the Facebook SDK (facebook-login; Facebook can't
// be reached from this machine).
package com.facebook.login;

import com.facebook.AccessToken;

public final class LoginResult {
    private final AccessToken accessToken;

    public LoginResult(AccessToken accessToken) {
        this.accessToken = accessToken;
    }

    public AccessToken getAccessToken() {
        return accessToken;
    }
}
