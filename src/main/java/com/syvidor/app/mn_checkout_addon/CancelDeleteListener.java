/*
 * Handles the Cancel button of the delete-card confirmation dialog: it only cancels the dialog, so
 * no request is sent and the card stays.
 */
package com.syvidor.app.mn_checkout_addon;

import android.content.DialogInterface;

class CancelDeleteListener implements DialogInterface.OnClickListener {

    final DeleteConfirmDialogRunnable dialogRunnable;

    CancelDeleteListener(
            DeleteConfirmDialogRunnable dialogRunnable
    ) {
        this.dialogRunnable = dialogRunnable;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        dialog.cancel();
    }
}
