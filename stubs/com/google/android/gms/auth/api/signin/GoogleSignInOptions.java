// Stand-in for com.google.android.gms.auth.api.signin.GoogleSignInOptions of Google Sign-In
// (play-services-auth, whose dependency tree is not all served to this machine): the scopes a
// sign-in asks for.
package com.google.android.gms.auth.api.signin;

import com.google.android.gms.common.api.Scope;

import java.util.ArrayList;
import java.util.List;

public final class GoogleSignInOptions {
    public static final GoogleSignInOptions DEFAULT_SIGN_IN =
            new GoogleSignInOptions(List.of(new Scope("openid"), new Scope("profile")));

    private final List<Scope> scopes;

    private GoogleSignInOptions(List<Scope> scopes) {
        this.scopes = scopes;
    }

    public Scope[] getScopeArray() {
        return scopes.toArray(new Scope[0]);
    }

    public static final class Builder {
        private final List<Scope> scopes;

        public Builder(GoogleSignInOptions options) {
            scopes = new ArrayList<>(options.scopes);
        }

        public Builder requestEmail() {
            scopes.add(new Scope("email"));
            return this;
        }

        public GoogleSignInOptions build() {
            return new GoogleSignInOptions(scopes);
        }
    }
}
