// Stand-in for com.facebook.AccessToken of the Facebook SDK (facebook-core; Facebook can't be
// reached from this machine). setCurrentAccessToken is the tests' own call that signs a Facebook
// account in: the token's profile holds what Facebook's Graph API would answer for "me" (id,
// email, first_name, last_name, gender). Without it every Facebook login ends cancelled.
package com.facebook;

import org.json.JSONObject;

public final class AccessToken {
    private static AccessToken current;

    private final String token;
    final JSONObject profile;

    public AccessToken(String token, JSONObject profile) {
        this.token = token;
        this.profile = profile;
    }

    public static synchronized AccessToken getCurrentAccessToken() {
        return current;
    }

    public static void setCurrentAccessToken(AccessToken accessToken) {
        AccessToken old;
        synchronized (AccessToken.class) {
            old = current;
            current = accessToken;
        }
        AccessTokenTracker.currentChanged(old, accessToken);
    }

    public String getToken() {
        return token;
    }

    /** The stand-in's tokens don't expire. */
    public boolean isExpired() {
        return false;
    }
}
