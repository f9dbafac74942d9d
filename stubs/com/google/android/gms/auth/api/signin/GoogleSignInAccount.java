// Stand-in for com.google.android.gms.auth.api.signin.GoogleSignInAccount of Google Sign-In
// (play-services-auth, whose dependency tree is not all served to this machine): the account a
// sign-in hands back. Only tests make one, for GoogleSignIn.setAccount.
package com.google.android.gms.auth.api.signin;

public final class GoogleSignInAccount {
    private final String id;
    private final String email;
    private final String givenName;
    private final String familyName;

    public GoogleSignInAccount(String id, String email, String givenName, String familyName) {
        this.id = id;
        this.email = email;
        this.givenName = givenName;
        this.familyName = familyName;
    }

    public String getId() {
        return id;
    }

    public String getEmail() {
        return email;
    }

    public String getGivenName() {
        return givenName;
    }

    public String getFamilyName() {
        return familyName;
    }
}
