/*
 * Shows the server's message from a failed card deletion as a long toast, using the application
 * context.
 */
package com.syvidor.app.mn_checkout_addon;

import android.widget.Toast;

class ShowErrorToastRunnable implements Runnable {
    final DeleteCardResponseCallback callback;
    final String message;
    ShowErrorToastRunnable(DeleteCardResponseCallback deleteCardResponseCallback, String msg) {
        callback=deleteCardResponseCallback;
        message=msg;
    }

    @Override
    public void run() {
        Toast.makeText(callback.confirm.dialog.radioClick.activity.getApplicationContext(),message, Toast.LENGTH_LONG).show();
    }
}
