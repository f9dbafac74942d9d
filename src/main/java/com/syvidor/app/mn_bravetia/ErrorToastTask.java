/*
 * Runnable that VoucherCallback posts to show the server's message in a long toast on the UI
 * thread; any exception is swallowed.
 */
package com.syvidor.app.mn_bravetia;

import android.widget.Toast;

class ErrorToastTask implements Runnable {
    final VoucherCallback callback;
    final String message;

    ErrorToastTask(VoucherCallback callback, String message) {
        this.callback = callback;
        this.message = message;
    }

    @Override
    public void run() {
        try {
            Toast.makeText(callback.activity.getApplicationContext(), "" + message, Toast.LENGTH_LONG).show();
        } catch (Exception ignored) {
        }
    }
}
