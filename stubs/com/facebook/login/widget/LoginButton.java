// Stand-in for com.facebook.login.widget.LoginButton of the Facebook SDK (facebook-login; Facebook
// can't be reached from this machine, so no login screen opens). A click logs in with the account
// a test has signed in through AccessToken.setCurrentAccessToken: the registered callback gets
// that token on the main thread, and a cancel when there is none. Permissions only shape the real
// login screen.
package com.facebook.login.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.Button;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.login.LoginResult;

import java.util.List;

public class LoginButton extends Button {
    private FacebookCallback<LoginResult> callback;

    public LoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(view -> logIn());
    }

    public void setReadPermissions(List<String> permissions) {
    }

    public void setPermissions(List<String> permissions) {
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    private void logIn() {
        AccessToken token = AccessToken.getCurrentAccessToken();
        FacebookCallback<LoginResult> receiver = callback;
        if (receiver == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(() -> {
            if (token != null) {
                receiver.onSuccess(new LoginResult(token));
            } else {
                receiver.onCancel();
            }
        });
    }
}
