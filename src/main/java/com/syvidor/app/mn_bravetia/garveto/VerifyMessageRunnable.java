/*
 * Shows the server's StatusMsg, held by the VerifyResultRunnable that posted it, when verification
 * returns a nonzero status; the empty-string prefix turns the value into text, and toast failures
 * are swallowed.
 */
package com.syvidor.app.mn_bravetia.garveto;

import android.widget.Toast;

import com.facebook.FacebookSdk;

class VerifyMessageRunnable implements Runnable {
    final VerifyResultRunnable resultRunnable;

    VerifyMessageRunnable(VerifyResultRunnable resultRunnable) {
        this.resultRunnable = resultRunnable;
    }

    public void run() {
        try {
            Toast.makeText(FacebookSdk.getApplicationContext(), "" + resultRunnable.statusMsg, Toast.LENGTH_LONG).show();
        } catch (Exception exception) {
        }
    }
}
