/*
 * Closes the fragment's loading dialog on the UI thread, after VerifyTokenCallback has found it
 * non-null and showing.
 */
package com.syvidor.app.mn_bravetia.garveto;

class VerifyDismissRunnable implements Runnable {
    final VerifyTokenCallback tokenCallback;

    VerifyDismissRunnable(VerifyTokenCallback tokenCallback) {
        this.tokenCallback = tokenCallback;
    }

    public void run() {
        tokenCallback.fragment.progressDialog.dismiss();
    }
}
