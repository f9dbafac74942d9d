/*
 * Handles the OK button of the receipt alert by posting a ResetFieldsRunnable that carries this
 * listener to the UI thread and then cancelling the dialog; the runnable reads both fields.
 */
package com.syvidor.app.mainfragments.Receipt;

import android.content.DialogInterface;

class ExitDialogListener implements DialogInterface.OnClickListener {
    final ReceiptActivity activity;
    final boolean exitOnDismiss;
    ExitDialogListener(ReceiptActivity activity, boolean exitOnDismiss) {
        this.activity = activity;
        this.exitOnDismiss = exitOnDismiss;
    }
    @Override
    public void onClick(DialogInterface dialog, int which) {

        activity.runOnUiThread(new ResetFieldsRunnable(this));
        dialog.cancel();
    }
}
