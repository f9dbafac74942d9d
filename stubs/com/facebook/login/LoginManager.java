// Stand-in for com.facebook.login.LoginManager of the Facebook SDK (facebook-login; Facebook can't
// be reached from this machine).
package com.facebook.login;

import com.facebook.AccessToken;

public class LoginManager {
    private static final LoginManager INSTANCE = new LoginManager();

    private LoginManager() {
    }

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }
}
