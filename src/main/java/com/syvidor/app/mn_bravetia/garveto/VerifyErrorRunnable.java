/*
 * Shows the generic communication-error toast for a verification reply that lacked its wrapper
 * object or could not be parsed, and swallows any exception the toast raises.
 */
package com.syvidor.app.mn_bravetia.garveto;

import android.widget.Toast;

import com.facebook.FacebookSdk;

class VerifyErrorRunnable implements Runnable {
    final VerifyTokenCallback tokenCallback;

    VerifyErrorRunnable(VerifyTokenCallback tokenCallback) {
        this.tokenCallback = tokenCallback;
    }

    public void run() {
        try {
            Toast.makeText(FacebookSdk.getApplicationContext(), "Communication Error!!", Toast.LENGTH_LONG).show();
        } catch (Exception exception) {
        }
    }
}
