// Stand-in for com.facebook.FacebookCallback of the Facebook SDK (facebook-core; Facebook can't be
// reached from this machine).
package com.facebook;

public interface FacebookCallback<RESULT> {
    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
