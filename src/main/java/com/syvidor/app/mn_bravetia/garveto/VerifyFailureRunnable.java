/*
 * Runs on the UI thread after a verification request fails at the network level, closing the
 * loading dialog and showing a communication-error toast; VerifyTokenCallback posts it only when
 * that dialog is showing.
 */
package com.syvidor.app.mn_bravetia.garveto;

import android.widget.Toast;

import com.facebook.FacebookSdk;

class VerifyFailureRunnable implements Runnable {
    final VerifyTokenCallback tokenCallback;

    VerifyFailureRunnable(VerifyTokenCallback tokenCallback) {
        this.tokenCallback = tokenCallback;
    }

    public void run() {
        tokenCallback.fragment.progressDialog.dismiss();
        Toast.makeText(FacebookSdk.getApplicationContext(), "Communication Error!!", Toast.LENGTH_LONG).show();
    }
}
